/*
 * Keeps a local SQLite table of message types. inseart replaces the whole table with a given
 * array, and serachMessageTypeListByRegionId reads back the rows for one region as MessageType
 * objects. Both methods use the database handle the constructor opens, and both close the helper
 * when they finish.
 */
package share.popular.dataBaseSqlite.base;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import share.popular.bean.base.MessageType;
import share.popular.cache.GlobalVariable;
import share.popular.dataBaseSqlite.DataBaseHelper;
import share.popular.tools.ConvertM;

public class MessageTypeImpl extends DataBaseHelper {

	private static final String FS_SQL_DELETE = "delete from twenty_base_message_type";

	private static final String FS_SQL_INSERT = "INSERT INTO twenty_base_message_type"
			+ "(id,region_id,name,word,not_word,screen_orderby,message_extend,content_format,append_hours)" + "VALUES(?,?,?,?,?,?,?,?,?)";

	public MessageTypeImpl(Context context) {
		// Every table helper in this package opens the same database file with the same version,
		// so they all work on one shared schema.
		super(context, "sharePopular.db", GlobalVariable.VersionCode);
		super.db = this.getWritableDatabase();
	}

	public void inseart(MessageType[] messageTypes) {
		SQLiteStatement statement = null;
		try {
			// The delete and all the inserts share one transaction, so a failure partway leaves
			// the previous rows in place instead of a half-filled table.
			db.beginTransaction();
			db.execSQL(FS_SQL_DELETE);
			// Compiled once and reused for each row; clearBindings resets the nine parameters
			// between rows.
			statement = db.compileStatement(FS_SQL_INSERT);

			for (MessageType messageType : messageTypes) {
				statement.bindLong(1, messageType.getId());
				statement.bindLong(2, messageType.getRegionId());
				statement.bindString(3, messageType.getName());
				statement.bindString(4, messageType.getWord());
				statement.bindString(5, messageType.getNotWord());
				statement.bindLong(6, messageType.getScreenOrderby());
				statement.bindLong(7, messageType.getMessageExtend());
				statement.bindLong(8, messageType.getContentFormat());
				statement.bindLong(9, messageType.getAppendHours());
				statement.execute();
				statement.clearBindings();
			}
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			// 写入失败时事务回滚,静默返回
		} finally {
			db.endTransaction();
			statement.close();
			close();
		}
	}

	/**
	 * 查询开放城市下所有的消息类型列表
	 *
	 * @param regionId 开放城市Id
	 * @return 消息类型列表
	 */
	public List<MessageType> serachMessageTypeListByRegionId(int regionId) {
		String sql = "select * from twenty_base_message_type where region_id = ?";
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(regionId)});
		// Passes the cursor and the target class to ConvertM.parseList; the cursor is closed only
		// after parsing has finished with it.
		List<MessageType> messageTypes = ConvertM.parseList(cursor, MessageType.class);
		cursor.close();
		close();
		return messageTypes;
	}
}
