/*
 * Replaces the twenty_gold_type table with a GoldType array. Inside one transaction it deletes
 * every row, inserts each element through one compiled statement, and finally calls the inherited
 * close().
 */
package share.popular.dataBaseSqlite.base;

import android.content.Context;
import android.database.sqlite.SQLiteStatement;

import share.popular.bean.base.GoldType;
import share.popular.cache.GlobalVariable;
import share.popular.dataBaseSqlite.DataBaseHelper;

/**
 * 金币操作类型字典
 */

public class GoldTypeImpl extends DataBaseHelper{
	private static final String FS_SQL_DELETE ="delete from twenty_gold_type";
	private static final String FS_SQL_INSERT = "INSERT INTO twenty_gold_type(id,value,gold,remark,actflag,parent_id)" +
					"VALUES(?,?,?,?,?,?)";
	
	public GoldTypeImpl(Context context) {
		super(context, "sharePopular.db", GlobalVariable.VersionCode);
		this.db = this.getWritableDatabase();
	}
	
	/**
	 * 插入数据列表
	 * @param list
	 */
	public void inseart(GoldType[] list){
		SQLiteStatement stmt=null;  
		GoldType model = null;
		try{     
			db.beginTransaction();
			db.execSQL(FS_SQL_DELETE);
			stmt=db.compileStatement(FS_SQL_INSERT);
			// An empty array commits just the delete, leaving the table empty.
			for(int i = 0,count = list.length; i<count;i++){
				model = list[i];
				stmt.bindLong(1, model.getId());
				stmt.bindLong(2,model.getValue());
				stmt.bindLong(3,model.getGold());
				stmt.bindString(4, model.getRemark());
				stmt.bindLong(5,model.getActflag());
				stmt.bindLong(6, model.getParentId());
				stmt.execute();  
				stmt.clearBindings();    
			}    
			// The transaction is marked for commit only after the loop. An exception from any row
			// skips this step, so endTransaction rolls back and the old gold types remain.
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
