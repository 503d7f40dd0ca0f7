/*
 * Creates and migrates a local SQLite schema of region, type, product, menu, gold, sync, message
 * and log tables through Android's SQLiteOpenHelper. The framework calls onCreate for a new
 * database file. That runs each CREATE statement and then the column migrations. It calls
 * onUpgrade when the requested version is higher than the stored one, and a migration is picked
 * there by the new version. Migrations add a column only when checkColumnExists finds no match,
 * and that check reads the protected db field rather than the connection passed to the callbacks.
 */
package share.popular.dataBaseSqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import share.popular.tools.LogM;

public class DataBaseHelper extends SQLiteOpenHelper {
	// Current Database version
	private static int version = 20150523;
	
	/**
	 * Starts null; checkColumnExists and close act only on this field, never on the connection
	 * handed to onCreate, onUpgrade or onOpen.
	 */
	protected SQLiteDatabase db = null;

	/**
	 * Opens the named database at the default version and without a cursor factory.
	 */
	public DataBaseHelper(Context context, String name){
		// use default version
		this(context, name, version);
	}
	
	public DataBaseHelper(Context context, String name, int version) {
		// factory always be null
	    this(context, name, null, version);
	}
	
	public DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		// A null factory gives the default cursors; the file itself is opened only when a readable
		// or writable database is first requested from the helper.
		super(context, name, factory, version);
	}

	private static final String CREATE_TABLE_CITY = "create table twenty_base_city " +
            "(id INTEGER PRIMARY KEY," +
            "region_id INTEGER," +
            "name TEXT," +
            "code TEXT," +
            "orderby INTEGER, " +
            "actflag INTEGER, " +
            "regex TEXT, " +
            "regex_orderby INTEGER);";
	private static final String CREATE_TABLE_AREA = "create table twenty_base_area " +
            "(id INTEGER PRIMARY KEY," +
            "city_id INTEGER," +
            "name TEXT," +
            "code TEXT," +
            "orderby INTEGER, " +
            "actflag INTEGER, " +
            "regex TEXT, " +
            "regex_orderby INTEGER);";
    private static final String CREATE_TABLE_TOWN = "create table twenty_base_town " +
            "(id INTEGER PRIMARY KEY," +
            "area_id INTEGER," +
            "name TEXT, " +
            "other_name TEXT," +
            "code TEXT," +
            "orderby INTEGER, " +
            "actflag INTEGER, " +
            "regex TEXT, " +
            "regex_orderby INTEGER, " +
            "regex_actflag INTEGER);";
    /**
     * Holds pairs of town ids with distance and duration kept as text; with no primary key, the
     * same pair can appear more than once.
     */
    private static final String CREATE_TABLE_TOWN_ROUND = "create table twenty_base_town_round " +
            "(town_id INTEGER, " +
            "other_town_id INTEGER, " +
            "distance TEXT, " +
            "duration TEXT);";
    private static final String CREATE_TABLE_GLOBAL_TYPE = "create table twenty_base_global_type " +
            "(id INTEGER PRIMARY KEY," +
            "app_id INTEGER," +
            "name TEXT," +
            "code TEXT, " +
            "busi_remark TEXT, " +
            "busi_orderby INTEGER, " +
            "busi_actflag INTEGER, " +
            "search_remark TEXT," +
            "search_orderby INTEGER, " +
            "search_actflag INTEGER, " +
            "actflag INTEGER, " +
            "percent INTEGER, " +
            "need_actflag INTEGER, " +
            "content_show INTEGER, " +
            "column_name TEXT);";
    private static final String CREATE_TABLE_GLOBALVARIABLES = "create table twenty_base_global_variables " +
            "(id INTEGER PRIMARY KEY," +
            "type_id INTEGER," +
            "name TEXT," +
            "code TEXT, " +
            "busi_remark TEXT, " +
            "search_remark TEXT, " +
            "type_bind INTEGER, " +
            "orderby INTEGER, " +
            "actflag INTEGER, " +
            "regex TEXT, " +
            "regex_orderby INTEGER, " +
            "share_flag INTEGER, " +
            "show_actflag INTEGER);";
    private static final String CREATE_TABLE_PRO_REGION = "create table twenty_pro_region " +
            "(id INTEGER PRIMARY KEY," +
            "workspace TEXT," +
            "name TEXT," +
            "place TEXT," +
            "url TEXT," +
            "telephone TEXT," +
            "remark TEXT);";
    private static final String CREATE_TABLE_PRO_PRODUCT = "create table twenty_pro_product " +
            "(id INTEGER PRIMARY KEY," +
            "client_id INTEGER," +
            "region_id INTEGER," +
            "name TEXT, " +
            "orderby INTEGER, " +
            "actflag INTEGER);";

	/**
	 * Unlike most tables here, id is not a primary key, and the version column is already
	 * declared, so update20150707 finds it present on new installs.
	 */
	private static final String CREATE_TABLE_MENU = "create table twenty_func_menu " +
            "(id INTEGER," +
            "product_id INTEGER," +
            "parent_id INTEGER," +
            "name TEXT," +
            "icon TEXT, " +
            "url TEXT, " +
            "visitor_state INTEGER, " +
            "orderby INTEGER, " +
            "version INTEGER);";

	private static final String CREATE_TABLE_GOLD_TYPE = "create table twenty_gold_type " +
            "(id INTEGER PRIMARY KEY," +
            "value INTEGER," +
            "gold INTEGER," +
            "remark TEXT," +
            "actflag INTEGER," +
            "parent_id INTEGER);";

	private static final String CREATE_TABLE_CLIENT_DATA_SYNC = "create table twenty_sys_manager_client_data_sync " +
            "(id INTEGER PRIMARY KEY," +
            "client_id INTEGER," +
            "tname TEXT," +
            "version_id TEXT," +
            "remark TEXT);";

	private static final String CREATE_TABLE_MESSAGE_TYPE = "create table twenty_base_message_type " +
            "(id INTEGER PRIMARY KEY," +
            "region_id INTEGER," +
            "name TEXT," +
            "word TEXT, " +
            "not_word TEXT," +
            "screen_orderby INTEGER," +
            "message_extend INTEGER," +
            "content_format INTEGER," +
            "append_hours INTEGER);";

	private static final String CREATE_TABLE_LOG_TRACK = "create table twenty_log_track " +
            "(id INTEGER PRIMARY KEY," +
            "type_id TEXT," +
            "user_id INTEGER," +
            "client_id INTEGER," +
            "operate_time TEXT," +
            "value TEXT);";

	/**
	 * Runs once for a new file, inside the helper's transaction; the closing migration call adds
	 * the log track columns so new installs end up with the same columns as upgraded ones.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_CITY);
		db.execSQL(CREATE_TABLE_AREA);
		db.execSQL(CREATE_TABLE_TOWN);
		db.execSQL(CREATE_TABLE_TOWN_ROUND);
		db.execSQL(CREATE_TABLE_GLOBAL_TYPE);
		db.execSQL(CREATE_TABLE_GLOBALVARIABLES);
		db.execSQL(CREATE_TABLE_PRO_REGION);
		db.execSQL(CREATE_TABLE_PRO_PRODUCT);
		db.execSQL(CREATE_TABLE_MENU);
		db.execSQL(CREATE_TABLE_GOLD_TYPE);
		db.execSQL(CREATE_TABLE_CLIENT_DATA_SYNC);
		db.execSQL(CREATE_TABLE_MESSAGE_TYPE);
		db.execSQL(CREATE_TABLE_LOG_TRACK);
		update20150707(db);
	}

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only newVersion is consulted. A move to 20150623 runs update20150623 alone. A move to
        // 20150630 runs update20150707, which repeats update20150623 first. Any other target,
        // including the default 20150523, changes nothing.
        switch (newVersion){
        	case 20150623:
        		update20150623(db);
        		break;
        	case 20150630:
        		update20150707(db);
        		break;
        	default:
        		break;
        }
    }
	
	/**
	 * Adds region_id and name to twenty_log_track when the check reports them absent; any failure
	 * is logged and swallowed, so opening the database carries on.
	 */
	public void update20150623(SQLiteDatabase db) {
	    try{
            if (!this.checkColumnExists("twenty_log_track", "region_id")) {
                db.execSQL("alter table twenty_log_track add region_id INTEGER");
            }
            if (!this.checkColumnExists("twenty_log_track", "name")) {
                db.execSQL("alter table twenty_log_track add name TEXT");
            }
	    }catch(Exception e){
	    	LogM.writeE("update20150623", e);
	    }
	}
	
	public void update20150707(SQLiteDatabase db) {
	    try{
	    	// Runs the earlier migration first; the column checks keep a second run from adding a
	    	// column twice.
	    	this.update20150623(db);
		    if (!this.checkColumnExists("twenty_func_menu", "version")) {
                db.execSQL("alter table twenty_func_menu add version INTEGER");
            }
	    }catch(Exception e){
	    	LogM.writeE("update20150630", e);
	    }
	}

	/**
	 *  启用外键约束
	 */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys = ON");
        }
    }

    @Override
    public synchronized void close() {
    	// The guard makes a second call, or a call while db is unset, do nothing; clearing db
    	// marks the field as released.
    	if(db != null && db.isOpen()){
    		db.close();
    		db = null;
    	}
    }
	
	/**
	 * Returns true when sqlite_master has an entry named tableName whose stored CREATE text
	 * contains columnName anywhere. The check is a LIKE pattern with percent signs on both sides,
	 * so the match is on text rather than on parsed column names.
	 */
	public boolean checkColumnExists(String tableName, String columnName){
		boolean result = false;
		Cursor cursor = null;
        try {
        	cursor = db.rawQuery( "select * from sqlite_master where name = ? and sql like ?" ,
            		new String[] {tableName , "%" + columnName + "%"});
            // One matching row is enough; moveToFirst returns false on an empty result.
            if (null != cursor && cursor.moveToFirst()) {
                result = true;
            }
        } catch (Exception e) {
        	// on error the column is reported as missing
        	return result;
        } finally {
	        // Closes the cursor both on success and on the early return from the catch block.
	        if(cursor != null && !cursor.isClosed()) {
	            cursor.close();
	        }
        }
        return result;
    }
}
