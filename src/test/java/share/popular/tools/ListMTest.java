package share.popular.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import share.popular.bean.base.Menu;
import share.popular.bean.base.ProRegion;
import share.popular.bean.base.ServerConfig;

public class ListMTest {

	private static Menu menu(int id, int parentId, String url) {
		Menu m = new Menu();
		m.setId(id);
		m.setParentId(parentId);
		m.setUrl(url);
		return m;
	}

	private static ProRegion region(int id, String place) {
		ProRegion r = new ProRegion();
		r.setId(id);
		r.setPlace(place);
		return r;
	}

	@Test
	public void findMatchesByFieldTextAllConditionsOrNothing() {
		ServerConfig update = new ServerConfig();
		update.setId(4);
		ServerConfig version = new ServerConfig();
		version.setId(7);
		List<ServerConfig> configs = Arrays.asList(update, version);
		// an int field against an int value (MainActivity's update check)
		assertSame(version, ListM.find(configs, new FieldInfo("id", 7)));
		assertNull(ListM.find(configs, new FieldInfo("id", 5)));
		assertNull(ListM.find(null, new FieldInfo("id", 7)));

		// all conditions at once, a String and an int (MessageActivity's title)
		Menu load = menu(101, 1, "1");
		Menu unload = menu(102, 1, "2");
		Menu more = menu(401, 4, "1");
		List<Menu> menus = Arrays.asList(more, load, unload);
		List<FieldInfo> params = new ArrayList<FieldInfo>();
		params.add(new FieldInfo("url", String.valueOf(1)));
		params.add(new FieldInfo("parentId", 1));
		assertSame(load, ListM.find(menus, params));
		params.set(1, new FieldInfo("parentId", 9));
		assertNull(ListM.find(menus, params));
	}

	@Test
	public void findAllKeepsOrderFromTheIndexOn() {
		Menu a = menu(1, -1, "");
		Menu b = menu(2, 4, "");
		Menu c = menu(3, -1, "");
		Menu d = menu(4, -1, "");
		List<Menu> menus = Arrays.asList(a, b, c, d);
		// MainActivity's bottom menu: parentId -1 given as an Integer
		assertEquals(Arrays.asList(a, c, d), ListM.findAll(menus, new FieldInfo("parentId", Integer.valueOf(-1)), 0));
		assertEquals(Arrays.asList(c, d), ListM.findAll(menus, new FieldInfo("parentId", -1), 1));
		assertEquals(0, ListM.findAll(menus, new FieldInfo("parentId", 7), 0).size());
	}

	@Test
	public void findWithContainsFlagMatchesThePlaceHoldingTheCity() {
		ProRegion shenzhen = region(1, "深圳市");
		ProRegion dongguan = region(2, "东莞市");
		List<ProRegion> regions = Arrays.asList(shenzhen, dongguan);
		// MainActivity: ListM.find(proRegionList, new FieldInfo("place", cityName), true)
		assertSame(shenzhen, ListM.find(regions, new FieldInfo("place", "深圳市"), true));
		assertSame(dongguan, ListM.find(regions, new FieldInfo("place", "东莞市"), true));
		// the place only has to contain the name
		assertSame(dongguan, ListM.find(regions, new FieldInfo("place", "东莞"), true));
		assertNull(ListM.find(regions, new FieldInfo("place", "广州市"), true));
		// no position known: the city name is null and no region is chosen
		assertNull(ListM.find(regions, new FieldInfo("place", null), true));
	}

	@Test
	public void isNullOnlyForANullListIsNullOrNoDataAlsoForAnEmptyOne() {
		// MessageSearchActivity: an empty history replaces the rows, a null one leaves them
		assertTrue(ListM.isNull(null));
		assertFalse(ListM.isNull(new ArrayList<Menu>()));
		assertTrue(ListM.isNullOrNoData(new ArrayList<Menu>()));
		assertFalse(ListM.isNullOrNoData(Arrays.asList(menu(1, -1, ""))));
	}
}
