/*
 * Refreshes the local twenty_pro_product table. inseart deletes every existing row and writes the
 * given products in one transaction, binding six columns per product, then closes the helper.
 */
package share.popular.dataBaseSqlite.base;

import android.content.Context;
import android.database.sqlite.SQLiteStatement;

import share.popular.bean.base.ProProduct;
import share.popular.cache.GlobalVariable;
import share.popular.dataBaseSqlite.DataBaseHelper;

public class ProProductImpl extends DataBaseHelper {
    private static final String FS_SQL_DELETE = "delete from twenty_pro_product";
    private static final String FS_SQL_INSERT = "INSERT INTO twenty_pro_product" + "(id,client_id,region_id,name,orderby,actflag)" + "VALUES(?,?,?,?,?,?)";

    public ProProductImpl(Context context) {
        // Uses the same database name and version as the other table helpers, so this class works
        // on the shared database file.
        super(context, "sharePopular.db", GlobalVariable.VersionCode);
        super.db = this.getWritableDatabase();
    }

    public void inseart(ProProduct[] obj) {
        SQLiteStatement statement = null;
        try {
            db.beginTransaction();
            // Clearing before inserting makes the array the table's full content; an empty array
            // leaves the table empty once committed.
            db.execSQL(FS_SQL_DELETE);
            statement = db.compileStatement(FS_SQL_INSERT);

            for (ProProduct model : obj) {
                statement.bindLong(1, model.getId());
                statement.bindLong(2, model.getClientId());
                statement.bindLong(3, model.getRegionId());
                statement.bindString(4, model.getName());
                statement.bindLong(5, model.getOrderby());
                statement.bindLong(6, model.getActflag());
                statement.execute();
                statement.clearBindings();
            }
            // Reached only if every row was written; without it, endTransaction rolls back the
            // delete as well.
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            // 写入失败时事务回滚,静默返回
        } finally {
            db.endTransaction();
            statement.close();
            close();
        }
    }
}
