/*
 * Stores the region list in twenty_pro_region. inseart swaps the table's contents for the given
 * array inside one transaction, and serachRegionList returns every stored row parsed into
 * ProRegion objects. Each method ends by closing the helper, which releases the database the
 * constructor opened.
 */
package share.popular.dataBaseSqlite.base;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import share.popular.bean.base.ProRegion;
import share.popular.cache.GlobalVariable;
import share.popular.dataBaseSqlite.DataBaseHelper;
import share.popular.tools.ConvertM;

public class ProRegionImpl extends DataBaseHelper {
    private static final String FS_SQL_DELETE = "delete from twenty_pro_region";
    private static final String FS_SQL_INSERT = "INSERT INTO twenty_pro_region" + "(id,workspace,name,place,url,telephone,remark)" + "VALUES(?,?,?,?,?,?,?)";

    public ProRegionImpl(Context context) {
        super(context, "sharePopular.db", GlobalVariable.VersionCode);
        super.db = this.getWritableDatabase();
    }

    public void inseart(ProRegion[] obj) {
        SQLiteStatement statement = null;
        try {
            db.beginTransaction();
            db.execSQL(FS_SQL_DELETE);
            // The statement is compiled once; each row rebinds all seven parameters, six of them
            // strings.
            statement = db.compileStatement(FS_SQL_INSERT);

            for (ProRegion model : obj) {
                statement.bindLong(1, model.getId());
                // bindString does not accept null, so every text field of each region must be set;
                // otherwise the exception jumps to the catch and the transaction is rolled back.
                statement.bindString(2, model.getWorkspace());
                statement.bindString(3, model.getName());
                statement.bindString(4, model.getPlace());
                statement.bindString(5, model.getUrl());
                statement.bindString(6, model.getTelephone());
                statement.bindString(7, model.getRemark());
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

    public List<ProRegion> serachRegionList() {
        String sql = "select  * from twenty_pro_region";
        // There is no filter and no ORDER BY, so the list holds all regions in whatever order
        // SQLite returns them.
        Cursor cursor = db.rawQuery(sql, null);
        List<ProRegion> proRegionList = ConvertM.parseList(cursor, ProRegion.class);
        cursor.close();
        close();
        return proRegionList;
    }

}
