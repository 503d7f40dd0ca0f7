/*
 * Keeps the city list in twenty_base_city. inseart replaces the table's contents with the given
 * array inside one transaction, and serachCityByRegion reads back the cities of one region as City
 * beans via ConvertM. Every method ends with the inherited close() on the database the constructor
 * opened for writing.
 */
package share.popular.dataBaseSqlite.base;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import share.popular.bean.base.City;
import share.popular.cache.GlobalVariable;
import share.popular.dataBaseSqlite.DataBaseHelper;
import share.popular.tools.ConvertM;

/**
 * 系统所拥有的城市信息列表
 */
public class CityImpl extends DataBaseHelper{
	
	private static final String FS_SQL_DELETE ="delete from twenty_base_city";
	private static final String FS_SQL_INSERT = "INSERT INTO twenty_base_city(id,region_id,name,code,orderby,regex)" +
					"VALUES(?,?,?,?,?,?)";

	public CityImpl(Context context) {
		super(context, "sharePopular.db", GlobalVariable.VersionCode);
		this.db = this.getWritableDatabase();
	}
	/**
	 * 插入数据列表
	 * @param list
	 */
	public void inseart(City[] list){
		SQLiteStatement stmt=null;  
		City model = null;
		try{     
			db.beginTransaction();
			db.execSQL(FS_SQL_DELETE);
			stmt=db.compileStatement(FS_SQL_INSERT);
			// Each City is bound by position in the column order of FS_SQL_INSERT and executed.
			// Its bindings are then cleared before the next row reuses the compiled statement.
			for(int i = 0,count = list.length; i<count;i++){
				model = list[i];
				stmt.bindLong(1, model.getId());
				stmt.bindLong(2,model.getRegionId());
				stmt.bindString(3,model.getName());
				stmt.bindString(4,model.getCode());
				stmt.bindLong(5, model.getOrderby());
				stmt.bindString(6,model.getRegex());
				stmt.execute();  
				stmt.clearBindings();    
			}    
			// This is reached only after every row has executed; without it, endTransaction would
			// discard the delete as well.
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
	 * 查询城市列表
	 * @param regionId 省会区域ID
	 * @return 城市列表
	 */
	public List<City> serachCityByRegion(int regionId){
		List<City> list = new ArrayList<City>();
		// The int argument is appended to the SQL text, so 7 gives where region_id =7.
		String sql = "select  * from twenty_base_city where region_id =" + regionId;
		Cursor c = this.db.rawQuery(sql, null);
		list = ConvertM.parseList(c,City.class);
		c.close();
		close();
		return list;
	}
}
