/*
 * Stores client data sync records in twenty_sys_manager_client_data_sync. inseart replaces the
 * whole table with the given array in a single transaction, and serachClientDataSync returns every
 * stored row as ClientDataSync beans through ConvertM. Both methods finish with the inherited
 * close() on the writable database opened by the constructor.
 */
package share.popular.dataBaseSqlite.base;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import share.popular.bean.base.ClientDataSync;
import share.popular.cache.GlobalVariable;
import share.popular.dataBaseSqlite.DataBaseHelper;
import share.popular.tools.ConvertM;

/**
 * 客户端数据结构版本
 */
public class ClientDataSyncImpl extends DataBaseHelper{
	
	private static final String FS_SQL_DELETE ="delete from twenty_sys_manager_client_data_sync";
	
	private static final String FS_SQL_INSERT = "INSERT INTO twenty_sys_manager_client_data_sync(id,client_id,tname,version_id,remark)" +
					"VALUES(?,?,?,?,?)";

	public ClientDataSyncImpl(Context context) {
		super(context, "sharePopular.db", GlobalVariable.VersionCode);
		this.db = this.getWritableDatabase();
	}
	
	public void inseart(ClientDataSync[] list){
		SQLiteStatement stmt=null;  
		ClientDataSync model = null;
		try{     
			db.beginTransaction();
			db.execSQL(FS_SQL_DELETE);
			stmt=db.compileStatement(FS_SQL_INSERT);
			// An empty array still runs the delete, so the table ends up empty.
			for(int i = 0,count = list.length; i<count;i++){
				model = list[i];
				stmt.bindLong(1, model.getId());
				stmt.bindLong(2,model.getClientId());
				stmt.bindString(3,model.getTname());
				stmt.bindString(4,model.getVersionId());
				stmt.bindString(5, model.getRemark());
				stmt.execute();  
				stmt.clearBindings();    
			}    
			// This is skipped when any bind or execute throws. endTransaction then rolls back the
			// delete and every insert, and because the catch below absorbs the exception, the
			// method returns normally either way.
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
	 * 查询客户端数据
	 * @return 客户端数据列表
	 */
	public List<ClientDataSync> serachClientDataSync(){
		
		List<ClientDataSync> list = new ArrayList<ClientDataSync>();
		
		String sql = "select  * from twenty_sys_manager_client_data_sync";
		Cursor c = this.db.rawQuery(sql, null);
		list = ConvertM.parseList(c,ClientDataSync.class);
		c.close();
		close();
		return list;
	}

}
