/*
 * Exercises the SQLite access classes on Robolectric's application context: each Impl's inseart
 * writes an array of beans, and its serach methods read them back filtered or joined. Region,
 * city, area and town rows link by parent id, so a town query returns names from every level, and
 * menus are chosen through their product's region. LocalService.saveLogTrack reads
 * UserCache.userModel, so that must be set before the call, and reading the track table empties
 * it.
 */
package share.popular.dataBaseSqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import share.popular.bean.base.Area;
import share.popular.bean.base.City;
import share.popular.bean.base.ClientDataSync;
import share.popular.bean.base.GlobalVariables;
import share.popular.bean.base.Menu;
import share.popular.bean.base.MessageType;
import share.popular.bean.base.ProProduct;
import share.popular.bean.base.ProRegion;
import share.popular.bean.base.Town;
import share.popular.bean.user.ClientUser;
import share.popular.bean.vo.base.TownVO;
import share.popular.bean.vo.base.TrackVO;
import share.popular.business.LocalService;
import share.popular.cache.UserCache;
import share.popular.dataBaseSqlite.base.AreaImpl;
import share.popular.dataBaseSqlite.base.CityImpl;
import share.popular.dataBaseSqlite.base.ClientDataSyncImpl;
import share.popular.dataBaseSqlite.base.GlobalVariablesImpl;
import share.popular.dataBaseSqlite.base.LogTrackImpl;
import share.popular.dataBaseSqlite.base.MenuImpl;
import share.popular.dataBaseSqlite.base.MessageTypeImpl;
import share.popular.dataBaseSqlite.base.ProProductImpl;
import share.popular.dataBaseSqlite.base.ProRegionImpl;
import share.popular.dataBaseSqlite.base.TownImpl;

@RunWith(RobolectricTestRunner.class)
public class DataBaseLayerTest {

	private Context context;

	@Before
	public void setUp() {
		// Every Impl is built from this context; a new instance per call still sees rows written
		// by earlier ones, so the data lives in the database, not in the object.
		context = RuntimeEnvironment.getApplication();
	}

	/**
	 * Builds a City whose code is c plus its id with an empty regex; area and town below follow
	 * the same pattern with their own parent id.
	 */
	private static City city(int id, int regionId, String name) {
		City c = new City();
		c.setId(id);
		c.setRegionId(regionId);
		c.setName(name);
		c.setCode("c" + id);
		c.setRegex("");
		return c;
	}

	private static Area area(int id, int cityId, String name) {
		Area a = new Area();
		a.setId(id);
		a.setCityId(cityId);
		a.setName(name);
		a.setCode("a" + id);
		a.setRegex("");
		return a;
	}

	private static Town town(int id, int areaId, String name) {
		Town t = new Town();
		t.setId(id);
		t.setAreaId(areaId);
		t.setName(name);
		t.setCode("t" + id);
		t.setRegex("");
		return t;
	}

	@Test
	public void regionsCitiesAreasAndTownsJoinByRegion() {
		ProRegion region = new ProRegion();
		region.setId(1);
		region.setWorkspace("sz");
		region.setName("Shenzhen");
		region.setPlace("深圳市");
		region.setUrl("");
		region.setTelephone("0755-1");
		region.setRemark("");
		new ProRegionImpl(context).inseart(new ProRegion[] { region });
		List<ProRegion> regions = new ProRegionImpl(context).serachRegionList();
		assertEquals(1, regions.size());
		assertEquals("深圳市", regions.get(0).getPlace());

		// City 10 is in region 1 and city 20 in region 2, so the region-1 query returns only A.
		new CityImpl(context).inseart(new City[] { city(10, 1, "A"), city(20, 2, "B") });
		List<City> cities = new CityImpl(context).serachCityByRegion(1);
		assertEquals(1, cities.size());
		assertEquals("A", cities.get(0).getName());

		new AreaImpl(context).inseart(new Area[] { area(100, 10, "A1"), area(200, 20, "B1") });
		// Both inserted areas, 100 under city 10 and 200 under city 20, are expected back for
		// argument 1.
		assertEquals(2, new AreaImpl(context).serachAreaList(1).size());

		new TownImpl(context).inseart(new Town[] { town(1000, 100, "A1x"), town(2000, 200, "B1x") });
		// Town 1000 chains to area 100, city 10 and region 1, and comes back with every level's
		// name; town 2000 chains to region 2 and is left out.
		List<TownVO> towns = new TownImpl(context).searchTownVOListByRegion(1);
		assertEquals(1, towns.size());
		assertEquals(1000, towns.get(0).getTownId());
		assertEquals("A", towns.get(0).getCityName());
		assertEquals("A1", towns.get(0).getAreaName());
		assertEquals("A1x", towns.get(0).getTownName());
	}

	@Test
	public void insertReplacesTheWholeTable() {
		ClientDataSync sync = new ClientDataSync();
		sync.setId(1);
		sync.setTname("twenty_base_city");
		sync.setVersionId("3");
		sync.setRemark("");
		new ClientDataSyncImpl(context).inseart(new ClientDataSync[] { sync });
		List<ClientDataSync> read = new ClientDataSyncImpl(context).serachClientDataSync();
		assertEquals(1, read.size());
		assertEquals("3", read.get(0).getVersionId());

		// A null remark makes this insert fail; afterwards the table still holds only the id 1
		// row, not id 2.
		ClientDataSync bad = new ClientDataSync();
		bad.setId(2);
		bad.setTname("twenty_base_town");
		bad.setVersionId("4");
		bad.setRemark(null);
		new ClientDataSyncImpl(context).inseart(new ClientDataSync[] { bad });
		assertEquals("a failed insert keeps the old rows", 1,
				new ClientDataSyncImpl(context).serachClientDataSync().size());

		// An empty array still replaces the table, leaving it with no rows.
		new ClientDataSyncImpl(context).inseart(new ClientDataSync[0]);
		assertTrue(new ClientDataSyncImpl(context).serachClientDataSync().isEmpty());
	}

	@Test
	public void globalVariablesOnlyActiveOfTheType() {
		// Type 5 active, type 5 with actflag 0, type 6 active: only id 1 matches both typeId 5 and
		// actflag 1.
		GlobalVariables on = variable(1, 5, 1);
		GlobalVariables off = variable(2, 5, 0);
		GlobalVariables other = variable(3, 6, 1);
		new GlobalVariablesImpl(context).inseart(new GlobalVariables[] { on, off, other });
		List<GlobalVariables> read = new GlobalVariablesImpl(context).serachGlobalListByTypeId(5);
		assertEquals(1, read.size());
		assertEquals(1, read.get(0).getId());
	}

	/**
	 * Fills the text fields with non-null values and varies only id, type and actflag.
	 */
	private static GlobalVariables variable(int id, int typeId, int actflag) {
		GlobalVariables v = new GlobalVariables();
		v.setId(id);
		v.setTypeId(typeId);
		v.setName("v" + id);
		v.setCode("" + id);
		v.setBusiRemark("");
		v.setSearchRemark("");
		v.setRegex("");
		v.setActflag(actflag);
		return v;
	}

	/**
	 * Every test menu is top level with parentId -1 and the same icon; only product, version and
	 * orderby vary.
	 */
	private static Menu menu(int id, int productId, int version, int orderby) {
		Menu m = new Menu();
		m.setId(id);
		m.setProducId(productId);
		m.setParentId(-1);
		m.setName("m" + id);
		m.setIcon("icon_main");
		m.setUrl("");
		m.setOrderby(orderby);
		m.setVersion(version);
		return m;
	}

	@Test
	public void menusFilterByProductRegionAndVersionInOrder() {
		ProProduct sz = new ProProduct();
		sz.setId(1);
		sz.setRegionId(1);
		sz.setName("sz");
		ProProduct gz = new ProProduct();
		gz.setId(2);
		gz.setRegionId(2);
		gz.setName("gz");
		new ProProductImpl(context).inseart(new ProProduct[] { sz, gz });
		new MenuImpl(context).inseart(new Menu[] { menu(1, 1, 5, 2), menu(2, 1, 5, 1), menu(3, 1, 9, 0),
				menu(4, 2, 5, 0) });

		// Menus 1 and 2 are product 1 at version 5 with orderby 2 and 1, menu 3 is product 1 at
		// version 9, and menu 4 is region 2's product. Region 1 at version 5 returns ids 2 then 1
		// by orderby without menu 3. At version 9 all three product-1 menus come back, so versions
		// up to the given one count.
		List<Menu> menus = new MenuImpl(context).serachMenuListByRegionId(1, 5);
		assertEquals(2, menus.size());
		assertEquals(2, menus.get(0).getId());
		assertEquals(1, menus.get(1).getId());
		assertEquals(1, menus.get(0).getProducId());
		assertEquals(3, new MenuImpl(context).serachMenuListByRegionId(1, 9).size());
	}

	@Test
	public void messageTypesFilterByRegion() {
		new MessageTypeImpl(context).inseart(new MessageType[] { messageType(1, 1), messageType(2, 2),
				messageType(3, 1) });
		// Region 1 holds types 1 and 3, and type 1 is expected first with its notWord and
		// screenOrderby read back intact.
		List<MessageType> types = new MessageTypeImpl(context).serachMessageTypeListByRegionId(1);
		assertEquals(2, types.size());
		assertEquals("not1", types.get(0).getNotWord());
		assertEquals(1, types.get(0).getScreenOrderby());
	}

	private static MessageType messageType(int id, int regionId) {
		MessageType t = new MessageType();
		t.setId(id);
		t.setRegionId(regionId);
		t.setName("type" + id);
		t.setWord("w" + id);
		t.setNotWord("not" + id);
		t.setScreenOrderby(id);
		return t;
	}

	@Test
	public void saveLogTrackIsReadOnceThenCleared() {
		// saveLogTrack takes the user id from UserCache.userModel, so a user with id 42 is set
		// first.
		ClientUser user = new ClientUser();
		user.setUserId(42);
		UserCache.userModel = user;
		LocalService.CreateLocalService().saveLogTrack(context, "7", "open", 3, 99);
		// The second call uses the overload without the final number.
		LocalService.CreateLocalService().saveLogTrack(context, "8", "close", 3);

		List<TrackVO> tracks = new LogTrackImpl(context).serachTrackList();
		assertEquals(2, tracks.size());
		TrackVO first = tracks.get(0);
		// The first track carries type 7 named open and value 99 stored as text. The third
		// argument 3 appears as both clientId and regionId, and operateTime is filled on save.
		assertEquals("7", first.getTypeId());
		assertEquals(42, first.getUserId());
		assertEquals(3, first.getClientId());
		assertEquals("99", first.getValue());
		assertEquals(3, first.getRegionId());
		assertEquals("open", first.getTrackType().getName());
		assertEquals("7", first.getTrackType().getId());
		assertTrue(first.getOperateTime().length() > 0);
		// A second read returns nothing, so serachTrackList removes the rows it returns.
		assertTrue(new LogTrackImpl(context).serachTrackList().isEmpty());
	}
}
