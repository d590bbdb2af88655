/*
 * Stores and reads public account info and menus by rid through two DAOs, returning rows as JSON.
 * saveInfo writes an info object and its menu list inside one transaction that it begins and ends
 * through infoDao. Menu rows are wrapped in Menu objects and grouped by ComposedMenu into a JSON
 * array. The follow state lives in a column of the info table; setFollowed writes it with raw SQL
 * and isFollowed reads it back as an int.
 */
package com.xy.bizport.sdk.publicinfo;

import android.util.Log;

import com.xy.bizport.androidcommon.db.QueryBuilder;
import com.xy.bizport.androidcommon.db.criteria.Criteria;
import com.xy.bizport.androidcommon.util.LogManager;
import com.xy.bizport.sdk.publicinfo.dao.PublicInfoDao;
import com.xy.bizport.sdk.publicinfo.dao.PublicMenuDao;
import com.xy.bizport.sdk.publicinfo.entity.ComposedMenu;
import com.xy.bizport.sdk.publicinfo.entity.Menu;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublicInfoRepository {

    /**
     * Holds one info record per rid, and saveInfo begins, marks and ends its transaction through
     * this DAO.
     */
    private PublicInfoDao infoDao;

    private PublicMenuDao menuDao;

    public PublicInfoRepository() {
        infoDao = new PublicInfoDao();
        menuDao = new PublicMenuDao();
    }

    public JSONObject queryInfo(String rid) {
        return infoDao.findById(rid);
    }

    public JSONArray queryMenu(String rid) {
        // Rows come back sorted by menuCode ascending, so ComposedMenu receives them in code
        // order.
        QueryBuilder builder = new QueryBuilder()
                .ascWith("menuCode")
                .where(Criteria.equals("rId", rid));
        return groupMenu(menuDao.query(builder));
    }

    /**
     * Expects an object with an "info" object and a "menuList" array. Returns true only when both
     * writes finish; any exception is logged and false is returned.
     */
    public boolean saveInfo(JSONObject publicInfo) {
        try {
            infoDao.beginTransaction();
            infoDao.insertOrUpdate(publicInfo.optJSONObject("info"));
            // The rId and menuCode pair, written with "?" placeholders, is the match key passed
            // along with the menu rows.
            menuDao.insertOrUpdate(publicInfo.optJSONArray("menuList"),
                    Criteria.equals("rId", "?")
                            .and(Criteria.equals("menuCode", "?")));
            // Must run before endTransaction in the finally block; on the exception path it is
            // skipped, so the transaction ends unmarked.
            infoDao.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            LogManager.e("BIZPORT",
                    "PublicInfoRepository.saveInfo exception: %s", Log.getStackTraceString(e));
        } finally {
            infoDao.endTransaction();
        }
        return false;
    }

    /**
     * Selects records whose updated_at is older than now minus cycle; with cycle 86,400,000 at
     * time T, rows with updated_at below T-86,400,000 match. rid is returned under the alias
     * pubId, together with versionCode.
     */
    public List<JSONObject> queryOutdatedInfo(long cycle) {
        QueryBuilder builder = new QueryBuilder()
                .select("rid AS pubId", "versionCode")
                .where(Criteria.less("updated_at", System.currentTimeMillis() - cycle));
        return infoDao.query(builder);
    }

    /**
     * Accepts null and then returns the JSON of an empty ComposedMenu.
     */
    public JSONArray groupMenu(JSONArray records) {
        ComposedMenu composedMenu = new ComposedMenu();
        if (records != null) {
            for (int i = 0; i < records.length(); i++) {
                composedMenu.addMenu(new Menu(records.optJSONObject(i)));
            }
        }
        return composedMenu.toJSON();
    }

    /**
     * List variant used by queryMenu; unlike the JSONArray overload it has no null check.
     */
    private JSONArray groupMenu(List<JSONObject> records) {
        ComposedMenu composedMenu = new ComposedMenu();
        for (JSONObject record : records) {
            composedMenu.addMenu(new Menu(record));
        }
        return composedMenu.toJSON();
    }

    /**
     * Writes STATE_FOLLOWED (1) or STATE_UNFOLLOW (0), both values bound as parameters. Errors are
     * logged and swallowed, so the caller gets no failure signal.
     */
    public void setFollowed(String rid, boolean followed) {
        try {
            String sql = "UPDATE " + infoDao.getTableName() +
                    " SET " + PublicInfoDao.IS_FOLLOWED + "=? WHERE " + PublicInfoDao.RID + "=?";
            infoDao.execute(sql, followed ? PublicInfoService.STATE_FOLLOWED : PublicInfoService.STATE_UNFOLLOW, rid);
        } catch (Exception e) {
            LogManager.e("BIZPORT",
                    "PublicInfoRepository.setFollowed exception: %s", Log.getStackTraceString(e));
        }
    }

    /**
     * No record gives STATE_UNKNOWN (-1); a record without the column gives optInt's default 0,
     * which equals STATE_UNFOLLOW.
     */
    public int isFollowed(String rid) {
        JSONObject record = queryInfo(rid);
        return record == null ? PublicInfoService.STATE_UNKNOWN : record.optInt(PublicInfoDao.IS_FOLLOWED);
    }

}
