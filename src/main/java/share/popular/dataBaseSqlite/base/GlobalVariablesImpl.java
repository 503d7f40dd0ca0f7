/*
 * Holds the global variables in twenty_base_global_variables. inseart replaces the whole table
 * with the given array in one transaction, and serachGlobalListByTypeId returns the active
 * variables of one type as GlobalVariables beans via ConvertM. The constructor opens the writable
 * database, and each method closes it through the inherited close() when done.
 */
package share.popular.dataBaseSqlite.base;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import share.popular.bean.base.GlobalVariables;
import share.popular.cache.GlobalVariable;
import share.popular.dataBaseSqlite.DataBaseHelper;
import share.popular.tools.ConvertM;

/**
 * 参数
 */
public class GlobalVariablesImpl extends DataBaseHelper{
	
	private static final String FS_SQL_DELETE ="delete from twenty_base_global_variables";
	
	private static final String FS_SQL_INSERT = "INSERT INTO twenty_base_global_variables(id,type_id,name,code,busi_remark,search_remark,type_bind,orderby,regex,show_actflag,actflag)" +
					"VALUES(?,?,?,?,?,?,?,?,?,?,?)";
	
	public GlobalVariablesImpl(Context context) {
		super(context, "sharePopular.db", GlobalVariable.VersionCode);
		this.db = this.getWritableDatabase();
	}
	
	/**
	 * 插入更新列表
	 * @param list 列表
	 */
	public void inseart(GlobalVariables[] list){
		SQLiteStatement stmt=null;  
		GlobalVariables model = null;
		try{     
			db.beginTransaction();
			db.execSQL(FS_SQL_DELETE);
			stmt=db.compileStatement(FS_SQL_INSERT);
			for(int i = 0,count = list.length; i<count;i++){
				model = list[i];
				stmt.bindLong(1, model.getId());
				stmt.bindLong(2,model.getTypeId());
				stmt.bindString(3,model.getName());
				stmt.bindString(4,model.getCode());
				stmt.bindString(5, model.getBusiRemark());
				stmt.bindString(6, model.getSearchRemark());
				stmt.bindLong(7, model.getTypeBind());
				stmt.bindLong(8,model.getOrderby());
				stmt.bindString(9, model.getRegex());
				stmt.bindLong(10, model.getShowActflag());
				stmt.bindLong(11, model.getActflag());
				stmt.execute();  
				stmt.clearBindings();    
			}    
			// If any element fails, the commit is skipped and the previous variables stay in
			// place.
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
	 * Only rows with actflag = 1 are returned. typeId is passed as a string bind argument, so
	 * typeId 4 returns the active rows whose type_id is 4, with no order by applied.
	 */
	public List<GlobalVariables> serachGlobalListByTypeId(int typeId){
		List<GlobalVariables> list;
		
		String sql = "select  * from twenty_base_global_variables where actflag = 1 and type_id = ?";
		Cursor c = db.rawQuery(sql,new String[] {String.valueOf(typeId)});
		list = ConvertM.parseList(c,GlobalVariables.class);
		c.close();
		close();
		return list;
	} 
}
