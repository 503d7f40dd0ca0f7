/*
 * Stores towns in twenty_base_town and builds region-wide town lists from it. inseart replaces all
 * town rows with the given array in one transaction. searchTownVOListByRegion joins the area, town
 * and city tables, so each result row carries the ids and names of a town, its area and its city,
 * for cities whose region_id matches. Both methods close the helper afterwards.
 */
package share.popular.dataBaseSqlite.base;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import share.popular.bean.base.Town;
import share.popular.bean.vo.base.TownVO;
import share.popular.cache.GlobalVariable;
import share.popular.dataBaseSqlite.DataBaseHelper;
import share.popular.tools.ConvertM;

public class TownImpl extends DataBaseHelper {
    private static final String FS_SQL_DELETE = "delete from twenty_base_town";
    private static final String FS_SQL_INSERT = "INSERT INTO twenty_base_town" + "(id,area_id,name,code,orderby,actflag,regex)" + "VALUES(?,?,?,?,?,?,?)";

    public TownImpl(Context context) {
        super(context, "sharePopular.db", GlobalVariable.VersionCode);
        super.db = this.getWritableDatabase();
    }

    public void inseart(Town[] obj) {
        SQLiteStatement statement = null;
        try {
            db.beginTransaction();
            // Runs inside the transaction, so the old towns survive if any insert fails.
            db.execSQL(FS_SQL_DELETE);
            statement = db.compileStatement(FS_SQL_INSERT);

            for (Town model : obj) {
                statement.bindLong(1, model.getId());
                statement.bindLong(2, model.getAreaId());
                statement.bindString(3, model.getName());
                statement.bindString(4, model.getCode());
                statement.bindLong(5, model.getOrderby());
                statement.bindLong(6, model.getActflag());
                statement.bindString(7, model.getRegex());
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
     * 查询开放城市下所有的街道VO列表
     *
     * @param regionId 开放城市Id
     * @return 街道VO列表
     */
    public List<TownVO> searchTownVOListByRegion(int regionId) {
        List<TownVO> towns = new ArrayList<>();
        // Town rows link to areas by area_id, and areas link to cities by city_id; a town whose
        // area or city is missing drops out of the inner joins. actflag is always 0 in the result,
        // whatever is stored.
        String sql = "SELECT city_id,twenty_base_area.id as area_id,twenty_base_town.id as town_id, " +
                "twenty_base_city.name as city_name,twenty_base_area.name as area_name," +
                "twenty_base_town.name as town_name, 0 as actflag FROM twenty_base_area" +
                " JOIN twenty_base_town ON twenty_base_area.id=twenty_base_town.area_id" +
                " JOIN twenty_base_city ON twenty_base_area.city_id = twenty_base_city.id " +
                "WHERE twenty_base_city.region_id=" + regionId;
        Cursor cursor = db.rawQuery(sql, null);
        towns = ConvertM.parseList(cursor, TownVO.class);
        cursor.close();
        close();
        return towns;
    }

}
