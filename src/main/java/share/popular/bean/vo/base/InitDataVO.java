/*
 * Carries one array per kind of base data, such as cities, areas, towns, global types, variables,
 * menus and message types, so a single object can hand all of them to a caller at once. Every
 * array starts null, not empty, so a list that was never set reads as null. Getters return the
 * stored array itself and setters keep the passed reference. An element changed through one holder
 * of the array is therefore seen by every other holder.
 */
package share.popular.bean.vo.base;

import share.popular.bean.base.Area;
import share.popular.bean.base.City;
import share.popular.bean.base.ClientDataSync;
import share.popular.bean.base.GlobalType;
import share.popular.bean.base.GlobalVariables;
import share.popular.bean.base.GoldType;
import share.popular.bean.base.Menu;
import share.popular.bean.base.MessageType;
import share.popular.bean.base.ProProduct;
import share.popular.bean.base.ProRegion;
import share.popular.bean.base.Town;
import share.popular.bean.base.TownRound;

/**
 * The annotation only silences a serialization warning; the class declares no serialVersionUID and
 * adds no serialization logic of its own.
 */
@SuppressWarnings("serial")
public class InitDataVO {

	/**
	 * Null rather than the zero-length arrays used as defaults in other beans, so a length check
	 * or loop over any of these lists needs a null test first.
	 */
	private City[] cityList = null;
	private Area[] areaList = null;
	private Town[] townList = null;
	private TownRound[] townRoundList = null;
	private GlobalType[] globalTypeList = null;
	private GlobalVariables[] globalVariablesList = null;
	private ProRegion[] proRegionList = null;
	private ProProduct[] proProductList = null;
	private Menu[] menuList = null;
	private GoldType[] goldTypeList = null;
	private ClientDataSync[] clientDataSyncList = null;
	private MessageType[] messageTypeList = null;
	
	public City[] getCityList() { return cityList; }
	public void setCityList(City[] cityList) { this.cityList = cityList; }
	public Area[] getAreaList() { return areaList; }
	public void setAreaList(Area[] areaList) { this.areaList = areaList; }
	public Town[] getTownList() { return townList; }
	public void setTownList(Town[] townList) { this.townList = townList; }
	public TownRound[] getTownRoundList() { return townRoundList; }
	public void setTownRoundList(TownRound[] townRoundList) { this.townRoundList = townRoundList; }
	public GlobalType[] getGlobalTypeList() { return globalTypeList; }
	public void setGlobalTypeList(GlobalType[] globalTypeList) { this.globalTypeList = globalTypeList; }
	public GlobalVariables[] getGlobalVariablesList() { return globalVariablesList; }
	public void setGlobalVariablesList(GlobalVariables[] globalVariablesList) { this.globalVariablesList = globalVariablesList; }
	public ProRegion[] getProRegionList() { return proRegionList; }
	public void setProRegionList(ProRegion[] proRegionList) { this.proRegionList = proRegionList; }
	public ProProduct[] getProProductList() { return proProductList; }
	public void setProProductList(ProProduct[] proProductList) { this.proProductList = proProductList; }
	public Menu[] getMenuList() { return menuList; }
	public void setMenuList(Menu[] menuList) { this.menuList = menuList; }
	public GoldType[] getGoldTypeList() { return goldTypeList; }
	public void setGoldTypeList(GoldType[] goldTypeList) { this.goldTypeList = goldTypeList; }
	public ClientDataSync[] getClientDataSyncList() { return clientDataSyncList; }
	public void setClientDataSyncList(ClientDataSync[] clientDataSyncList) { this.clientDataSyncList = clientDataSyncList; }
	public MessageType[] getMessageTypeList() { return messageTypeList; }
	public void setMessageTypeList(MessageType[] messageTypeList) { this.messageTypeList = messageTypeList; }
}
