/*
 * Replaces the contents of twenty_base_global_type with a GlobalType array. The delete and one
 * insert per element run in one transaction, using a single compiled statement reused for every
 * row, and the inherited close() follows.
 */
package share.popular.dataBaseSqlite.base;

import android.content.Context;
import android.database.sqlite.SQLiteStatement;

import share.popular.bean.base.GlobalType;
import share.popular.cache.GlobalVariable;
import share.popular.dataBaseSqlite.DataBaseHelper;

/**
 * 参数类型
 */
public class GlobalTypeImpl extends DataBaseHelper{
	
	private static final String FS_SQL_DELETE ="delete from twenty_base_global_type";
	
	/**
	 * There are twelve columns and twelve placeholders, and the bind calls in inseart use
	 * positions 1 to 12 in this order, so the busi_ and search_ values must stay in their matching
	 * slots.
	 */
	private static final String FS_SQL_INSERT = "INSERT INTO twenty_base_global_type(id,app_id,name,code,busi_remark,busi_orderby,busi_actflag,search_remark,search_orderby,search_actflag,percent,need_actflag)" +
					"VALUES(?,?,?,?,?,?,?,?,?,?,?,?)";
	
	public GlobalTypeImpl(Context context) {
		super(context, "sharePopular.db", GlobalVariable.VersionCode);
		this.db = this.getWritableDatabase();
	}
	
	/**
	 * 插入数据列表
	 * @param list
	 */
	public void inseart(GlobalType[] list){
		SQLiteStatement stmt=null;  
		GlobalType model = null;
		try{     
			db.beginTransaction();
			db.execSQL(FS_SQL_DELETE);
			stmt=db.compileStatement(FS_SQL_INSERT);
			for(int i = 0,count = list.length; i<count;i++){
				model = list[i];
				stmt.bindLong(1, model.getId());
				stmt.bindLong(2,model.getAppId());
				stmt.bindString(3,model.getName());
				stmt.bindString(4,model.getCode());
				stmt.bindString(5, model.getBusiRemark());
				stmt.bindLong(6, model.getBusiOrderby());
				stmt.bindLong(7, model.getBusiActflag());
				stmt.bindString(8,model.getSearchRemark());
				stmt.bindLong(9, model.getSearchOrderby());
				stmt.bindLong(10, model.getSearchActflag());
				stmt.bindLong(11, model.getPercent());
				stmt.bindLong(12, model.getNeedActflag());
				stmt.execute();  
				stmt.clearBindings();    
			}    
			// The transaction is committed only when all rows have executed. A failing row, such
			// as a null remark passed to bindString, leaves the table as it was before the call.
			db.setTransactionSuccessful();    
		} catch(Exception e){    
			// 插入失败时事务回滚
		} finally {    
			db.endTransaction();    
			stmt.close();
			close();
		} 	
	}
}
