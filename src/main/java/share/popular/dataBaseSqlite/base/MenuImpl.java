/*
 * Stores the function menu in twenty_func_menu and selects the menus available in a region.
 * inseart replaces the table with the given array in one transaction. serachMenuListByRegionId
 * joins each menu to its product in twenty_pro_product to filter by the product's region and the
 * menu version. Each method ends with the inherited close() on the database the constructor
 * opened.
 */
package share.popular.dataBaseSqlite.base;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import share.popular.bean.base.Menu;
import share.popular.cache.GlobalVariable;
import share.popular.dataBaseSqlite.DataBaseHelper;
import share.popular.tools.ConvertM;

/**
 * 功能菜单
 */
public class MenuImpl extends DataBaseHelper{
	
	private static final String FS_SQL_DELETE ="delete from twenty_func_menu";
	private static final String FS_SQL_INSERT = "INSERT INTO twenty_func_menu(id,product_id,parent_id,name,icon,url,visitor_state,orderby,version)" +
					"VALUES(?,?,?,?,?,?,?,?,?)";
	/**
	 * A menu is returned only when its product row exists with the given region_id and its version
	 * is at most the limit. For example, regionId 2 with version 5 returns region 2's menus of
	 * versions up to 5, sorted by orderby.
	 */
	private static final String FS_SQL_SELECT_BY_REGION_ID = "select  twenty_func_menu.* from twenty_func_menu join twenty_pro_product on twenty_func_menu.product_id = twenty_pro_product.id where twenty_pro_product.region_id = ? and twenty_func_menu.version <= ? order by twenty_func_menu.orderby";
	
	public MenuImpl(Context context) {
		super(context, "sharePopular.db", GlobalVariable.VersionCode);
		this.db = this.getWritableDatabase();
	}
	/**
	 * 添加列表
	 * @param list
	 */
	public void inseart(Menu[] list){
		SQLiteStatement stmt=null;  
		Menu model = null;
		try{     
			db.beginTransaction();
			db.execSQL(FS_SQL_DELETE);
			stmt=db.compileStatement(FS_SQL_INSERT);
			// All rows are inserted after the delete in the same transaction, so a failure
			// restores the previous menu.
			for(int i = 0,count = list.length; i<count;i++){
				model = list[i];
				stmt.bindLong(1, model.getId());
				stmt.bindLong(2,model.getProducId());
				stmt.bindLong(3,model.getParentId());
				stmt.bindString(4,model.getName());
				stmt.bindString(5, model.getIcon());
				stmt.bindString(6, model.getUrl());
				stmt.bindLong(7, model.getVisitorState());
				stmt.bindLong(8,model.getOrderby());
				stmt.bindLong(9, model.getVersion());
				stmt.execute();  
				stmt.clearBindings();    
			}    
			db.setTransactionSuccessful();    
		} catch(Exception e){    
			// 插入失败时事务回滚
		} finally {    
			db.endTransaction();    
			stmt.close();
			close();
		} 	
	}
	
	/**
	 * 查询菜单列表
	 * @param regionId 地区id
	 * @param version 菜单版本上限
	 * @return 菜单列表
	 */
	public List<Menu> serachMenuListByRegionId(int regionId,int version){
		List<Menu> menuList;
		Cursor c = db.rawQuery(FS_SQL_SELECT_BY_REGION_ID,new String[] {String.valueOf(regionId),String.valueOf(version)});
		menuList = ConvertM.parseList(c,Menu.class);
		c.close();
		close();
		return menuList;
	}
}
