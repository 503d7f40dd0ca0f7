/*
 * Keeps the local twenty_base_area table. inseart replaces the table's whole contents with the
 * given array, and serachAreaList reads every row back as Area beans through ConvertM. The
 * constructor opens a writable database, and each method ends by calling the inherited close(), so
 * one instance serves one operation.
 */
package share.popular.dataBaseSqlite.base;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import share.popular.bean.base.Area;
import share.popular.cache.GlobalVariable;
import share.popular.dataBaseSqlite.DataBaseHelper;
import share.popular.tools.ConvertM;

/**
 * 地区信息
 */
public class AreaImpl extends DataBaseHelper{
	
	private static final String FS_SQL_DELETE ="delete from twenty_base_area";
	private static final String FS_SQL_INSERT = "INSERT INTO twenty_base_area(id,city_id,name,code,orderby,actflag,regex)" +
					"VALUES(?,?,?,?,?,?,?)";
	public AreaImpl(Context context) {
		super(context, "sharePopular.db", GlobalVariable.VersionCode);
		this.db = this.getWritableDatabase();
	}
	/**
	 * 插入数据列表
	 * @param list
	 */
	public void inseart(Area[] list){
		SQLiteStatement stmt=null;  
		Area model = null;
		try{     
			// The delete and all the inserts share one transaction. If any row fails, for example
			// a null name that bindString rejects, setTransactionSuccessful is skipped and
			// endTransaction rolls back, so the old rows remain.
			db.beginTransaction();
			db.execSQL(FS_SQL_DELETE);
			stmt=db.compileStatement(FS_SQL_INSERT);
			for(int i = 0,count = list.length; i<count;i++){
				model = list[i];
				stmt.bindLong(1, model.getId());
				stmt.bindLong(2,model.getCityId());
				stmt.bindString(3,model.getName());
				stmt.bindString(4,model.getCode());
				stmt.bindLong(5, model.getOrderby());
				stmt.bindLong(6, model.getActflag());
				stmt.bindString(7,model.getRegex());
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
	 * 查询地区列表
	 * @return 地区列表
	 */
	public List<Area> serachAreaList(int regionId){
		List<Area> list = new ArrayList<Area>();
		// There is no where clause, so all rows are returned.
		String sql = "select  * from twenty_base_area";
		Cursor c = this.db.rawQuery(sql, null);
		list = ConvertM.parseList(c,Area.class);
		c.close();
		close();
		return list;
	}
}
