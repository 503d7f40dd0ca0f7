/*
 * Holds track records in twenty_log_track. The single-record inseart adds one row with a
 * database-generated id, and the array inseart replaces all rows in one transaction.
 * serachTrackList drains the table by reading every row through putEntity and then deleting them.
 * Each public method ends with the inherited close().
 */
package share.popular.dataBaseSqlite.base;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import share.popular.bean.base.TrackType;
import share.popular.bean.vo.base.TrackVO;
import share.popular.cache.GlobalVariable;
import share.popular.dataBaseSqlite.DataBaseHelper;
import share.popular.tools.LogM;

/**
 * 保存日志
 */
public class LogTrackImpl extends DataBaseHelper{
	
	private static final String FS_SQL_DELETE ="delete from twenty_log_track";
	private static final String FS_SQL_INSERT = "INSERT INTO twenty_log_track(id,type_id,user_id,client_id,operate_time,value,region_id,name)" +
					"VALUES(?,?,?,?,?,?,?,?)";
	
	public LogTrackImpl(Context context) {
		super(context, "sharePopular.db", GlobalVariable.VersionCode);
		this.db = this.getWritableDatabase();
	}
	
	/**
	 * 插入更新列表
	 * @param list 列表
	 */
	public void inseart(TrackVO[] list){
		SQLiteStatement stmt=null;  
		TrackVO model = null;
		try{     
			db.beginTransaction();
			db.execSQL(FS_SQL_DELETE);
			stmt=db.compileStatement(FS_SQL_INSERT);
			for(int i = 0,count = list.length; i<count;i++){
				model = list[i];
				stmt.bindLong(1, model.getId());
				stmt.bindString(2, model.getTypeId());
				stmt.bindLong(3,model.getUserId());
				stmt.bindLong(4,model.getClientId());
				stmt.bindString(5, model.getOperateTime());
				stmt.bindString(6, model.getValue());
				stmt.bindLong(7, model.getRegionId());
				// The name comes from the nested TrackType, so every element needs a non-null
				// TrackType or the whole batch rolls back.
				stmt.bindString(8, model.getTrackType().getName());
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
	 * 插入数据
	 * @param model 记录日志实体
	 */
	public void inseart(TrackVO model){
		try {
			// id 为空，由数据库生成
			db.execSQL(FS_SQL_INSERT,new Object[] { 
					null,
					model.getTypeId(), 
					model.getUserId(),
					model.getClientId(),
					model.getOperateTime(),
					model.getValue(),
					model.getRegionId(),
					model.getTrackType().getName() 
			});   
		} catch (Exception e) {
			// A failed insert, for example a model without a TrackType, is only logged, and the
			// record is dropped.
			LogM.writeE("InseartLog", e);
		}finally{
			close();
		}

	}
	
	/**
	 * 获取记录的日志，读取后清空日志表
	 */
	public List<TrackVO> serachTrackList(){
		String sql = "select type_id,user_id,client_id,operate_time,value,region_id,name from twenty_log_track";
		Cursor c = this.db.rawQuery(sql, null);
		List<TrackVO> logTrackList = putEntity(c);
		// This runs after putEntity has read every row and closed the cursor, so the rows deleted
		// are the ones just returned.
		db.execSQL(FS_SQL_DELETE);
		close();
		return logTrackList;		
	}
	
	private List<TrackVO> putEntity(Cursor c){
		List<TrackVO> result = new ArrayList<TrackVO>();
		TrackVO model = null;
		try {
			while(c.moveToNext()){
				model = new TrackVO();
				// Indexes 0 to 6 follow the column order of the select in serachTrackList, so
				// changing that column list means changing these indexes.
				model.setTypeId(c.getString(0));
				model.setUserId(c.getInt(1));
				model.setClientId(c.getInt(2));
				model.setOperateTime(c.getString(3));
				model.setValue(c.getString(4));
				model.setRegionId(c.getInt(5));
				
				TrackType tModel = new TrackType();
				// The TrackType gets its id from type_id and its name from the name column,
				// rebuilding the pair that inseart stored as two columns.
				tModel.setId(model.getTypeId());
				tModel.setName(c.getString(6));
				model.setTrackType(tModel);
				result.add(model);
			}
		} catch (Exception e) {
			// On an error, the rows read so far are still returned.
			LogM.writeE("", e);
		}finally{
			c.close();
		}
		return result;
	}

}
