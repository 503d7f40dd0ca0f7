/*
 * Replaces the contents of twenty_base_town_round, which holds town pairs with a distance and a
 * duration, with the given array. All old rows are deleted and the new ones inserted in one
 * transaction, after which the helper is closed.
 */
package share.popular.dataBaseSqlite.base;

import android.content.Context;
import android.database.sqlite.SQLiteStatement;

import share.popular.bean.base.TownRound;
import share.popular.cache.GlobalVariable;
import share.popular.dataBaseSqlite.DataBaseHelper;

public class TownRoundImpl extends DataBaseHelper {
    private static final String FS_SQL_DELETE = "delete from twenty_base_town_round";
    private static final String FS_SQL_INSERT = "INSERT INTO twenty_base_town_round" + "(town_id,other_town_id,distance,duration)" + "VALUES(?,?,?,?)";

    public TownRoundImpl(Context context) {
        super(context, "sharePopular.db", GlobalVariable.VersionCode);
        super.db = this.getWritableDatabase();
    }

    public void inseart(TownRound[] obj) {
        SQLiteStatement statement = null;
        try {
            db.beginTransaction();
            db.execSQL(FS_SQL_DELETE);
            statement = db.compileStatement(FS_SQL_INSERT);

            for (TownRound model : obj) {
                statement.bindLong(1, model.getTownId());
                statement.bindLong(2, model.getOtherTownId());
                // Distance and duration are bound as text, exactly as the model's getters return
                // them.
                statement.bindString(3, model.getDistance());
                statement.bindString(4, model.getDuration());
                statement.execute();
                statement.clearBindings();
            }
            // Success is marked only after the loop; any exception skips this line, so
            // endTransaction undoes the delete as well.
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
