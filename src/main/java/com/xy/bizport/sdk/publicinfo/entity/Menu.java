/*
 * Wraps one menu record as a Model and derives its action data from the record's fields. The menu
 * code decides whether it is a top-level entry or a submenu of the entry named by the code's first
 * two characters. buildActionIfNeeded turns the menu type and related fields into an action string
 * and encodes it with CipherUtils and a fixed key. It stores the result, wrapped in a small JSON
 * object, under actionData. Getters and setters use the PublicMenuDao column names as record keys.
 */
package com.xy.bizport.sdk.publicinfo.entity;

import com.xy.bizport.androidcommon.db.Model;
import com.xy.bizport.androidcommon.util.TextUtils;
import com.xy.bizport.androidcommon.util.cipher.CipherUtils;
import com.xy.bizport.sdk.publicinfo.dao.PublicMenuDao;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Menu extends Model {

    /**
     * This key is passed to CipherUtils.encodeString for every action string.
     */
    private static final String ENCODE_KEY = "0123456789ABCDEF";

    /**
     * The record goes to Model; the methods below read it through the inherited record field.
     */
    public Menu(JSONObject record) {
        super(record);
    }

    /**
     * optString yields an empty string when menuCode is missing, so callers never get null.
     */
    public String getCode() {
        return record.optString(PublicMenuDao.MENU_CODE);
    }

    public String getParentCode() {
        // Example: code "0102" yields parent "01". Codes shorter than two characters make
        // substring throw, and ComposedMenu calls this only for submenus, whose codes have length
        // 4.
        return getCode().substring(0, 2);
    }

    public boolean isSubmenu() {
        // Exactly four characters marks a submenu; any other length, including an empty code,
        // counts as top-level.
        return getCode().length() == 4;
    }

    /**
     * Always rebuilds and overwrites actionData. It reads rid and pubId from the record, so those
     * must be set first, as processMenus does.
     */
    public void buildActionIfNeeded() {
        String actionData = makeActionData();
        // The stored shape is {"uiType":"MENU","rid":<rid>,"menu_item_action_data":<encoded
        // string>}; a JSONException would leave the later keys out.
        JSONObject jo = new JSONObject();
        try {
            jo.put("uiType", "MENU");
            jo.put("rid", getRId());
            jo.put("menu_item_action_data", actionData);
        } catch (JSONException ignored) {
        }
        // The wrapper is stored as a JSON string, not as a nested object.
        this.put(PublicMenuDao.ACTION_DATA, jo.toString());
    }

    public void setRId(String rId) {
        // Written under rId, the menu table's spelling; processMenus takes the value from the info
        // object's rid key.
        put(PublicMenuDao.RID, rId);
    }

    public String getRId() {
        return record.optString(PublicMenuDao.RID);
    }

    public void setPubId(String pubId) {
        put(PublicMenuDao.PUB_ID, pubId);
    }

    public boolean hasPubId() {
        // Only checks that the key is present, so an empty pubId still counts and the rid fallback
        // is skipped for it.
        return record.has(PublicMenuDao.PUB_ID);
    }

    /**
     * Creates the secondmenu array on first use and appends the child's JSON; later children go
     * into the same array.
     */
    public void addSubmenu(Menu menu) {
        JSONArray submenus = record.optJSONArray("secondmenu");
        if (submenus == null) {
            submenus = new JSONArray();
            put("secondmenu", submenus);
        }
        submenus.put(menu.toJSON());
    }

    /**
     * Relies on JSONObject.quote for escaping and strips the surrounding quotes, so the value can
     * sit inside a hand-built JSON string. Example: a"b becomes a\"b, and an empty value stays
     * empty.
     */
    private static String escape(String value) {
        String quoted = JSONObject.quote(value);
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Builds the action JSON by hand. Every value passes through escape, and optString turns
     * missing fields into empty strings, so each branch emits all of its keys.
     */
    private String makeActionData() {
        String menuType = record.optString(PublicMenuDao.MENU_TYPE);
        StringBuilder action = new StringBuilder();
        // An empty or missing menuType leaves the builder empty, so an empty string is encoded.
        if (!TextUtils.isEmpty(menuType)) {
            // Types not starting with an uppercase WEB_ are lowercased and emitted that way, while
            // WEB_ types keep their case. Example: REPLY_SMS is emitted as reply_sms.
            // web_traffic_order is lowercased yet still matches the WEB_TRAFFIC_ORDER branch,
            // because the comparisons ignore case.
            if (!menuType.startsWith("WEB_")) {
                menuType = menuType.toLowerCase();
            }
            // reply_sms and send_sms emit the same keys: send_code from sms and phone from sendTo,
            // plus menuName, publicId and extendVal.
            if ("reply_sms".equalsIgnoreCase(menuType)) {
                action.append("{");
                action.append("\"type\":\"").append(escape(menuType)).append("\",");
                action.append("\"send_code\":\"").append(escape(record.optString(PublicMenuDao.SMS))).append("\",");
                action.append("\"phone\":\"").append(escape(record.optString(PublicMenuDao.SEND_TO))).append("\",");
                action.append("\"menuName\":\"").append(escape(record.optString(PublicMenuDao.MENU_NAME))).append("\",");
                action.append("\"publicId\":\"").append(escape(record.optString(PublicMenuDao.PUB_ID))).append("\",");
                action.append("\"extendVal\":\"").append(escape(record.optString(PublicMenuDao.EXTEND_VAL))).append("\"");
                action.append("}");
            } else if ("send_sms".equalsIgnoreCase(menuType)) {
                action.append("{");
                action.append("\"type\":\"").append(escape(menuType)).append("\",");
                action.append("\"send_code\":\"").append(escape(record.optString(PublicMenuDao.SMS))).append("\",");
                action.append("\"phone\":\"").append(escape(record.optString(PublicMenuDao.SEND_TO))).append("\",");
                action.append("\"menuName\":\"").append(escape(record.optString(PublicMenuDao.MENU_NAME))).append("\",");
                action.append("\"publicId\":\"").append(escape(record.optString(PublicMenuDao.PUB_ID))).append("\",");
                action.append("\"extendVal\":\"").append(escape(record.optString(PublicMenuDao.EXTEND_VAL))).append("\"");
                action.append("}");
            } else if ("access_url".equalsIgnoreCase(menuType) || "open_url".equalsIgnoreCase(menuType)) {
                action.append("{");
                action.append("\"type\":\"").append(escape(menuType)).append("\",");
                action.append("\"url\":\"").append(escape(record.optString(PublicMenuDao.URL))).append("\",");
                action.append("\"menuName\":\"").append(escape(record.optString(PublicMenuDao.MENU_NAME))).append("\",");
                action.append("\"publicId\":\"").append(escape(record.optString(PublicMenuDao.PUB_ID))).append("\",");
                action.append("\"extendVal\":\"").append(escape(record.optString(PublicMenuDao.EXTEND_VAL))).append("\"");
                action.append("}");
            } else if ("down_url".equalsIgnoreCase(menuType)) {
                action.append("{");
                action.append("\"type\":\"").append(escape(menuType)).append("\",");
                action.append("\"url\":\"").append(escape(record.optString(PublicMenuDao.URL))).append("\",");
                action.append("\"menuName\":\"").append(escape(record.optString(PublicMenuDao.MENU_NAME))).append("\",");
                action.append("\"publicId\":\"").append(escape(record.optString(PublicMenuDao.PUB_ID))).append("\",");
                action.append("\"extendVal\":\"").append(escape(record.optString(PublicMenuDao.EXTEND_VAL))).append("\"");
                action.append("}");
            } else if ("download".equalsIgnoreCase(menuType)) {
                action.append("{");
                action.append("\"type\":\"").append(escape(menuType)).append("\",");
                action.append("\"url\":\"").append(escape(record.optString(PublicMenuDao.URL))).append("\",");
                action.append("\"appName\":\"").append(escape(record.optString("appName"))).append("\",");
                action.append("\"menuName\":\"").append(escape(record.optString(PublicMenuDao.MENU_NAME))).append("\",");
                action.append("\"extend\":\"").append(escape(record.optString(PublicMenuDao.EXTEND))).append("\",");
                action.append("\"publicId\":\"").append(escape(record.optString(PublicMenuDao.PUB_ID))).append("\",");
                action.append("\"extendVal\":\"").append(escape(record.optString(PublicMenuDao.EXTEND_VAL))).append("\"");
                action.append("}");
            } else if ("weibo_url".equalsIgnoreCase(menuType)) {
                action.append("{");
                action.append("\"type\":\"" + escape(menuType) + "\",");
                action.append("\"url\":\"" + escape(record.optString(PublicMenuDao.URL)) + "\",");
                action.append("\"menuName\":\"" + escape(record.optString(PublicMenuDao.MENU_NAME)) + "\",");
                action.append("\"publicId\":\"" + escape(record.optString(PublicMenuDao.PUB_ID)) + "\",");
                action.append("\"extendVal\":\"" + escape(record.optString(PublicMenuDao.EXTEND_VAL)) + "\"");
                action.append("}");
            } else if ("call_phone".equalsIgnoreCase(menuType) || "call".equalsIgnoreCase(menuType)) {
                action.append("{");
                action.append("\"type\":\"" + escape(menuType) + "\",");
                action.append("\"phoneNum\":\"" + escape(record.optString(PublicMenuDao.PHONE_NUM)) + "\",");
                action.append("\"menuName\":\"" + escape(record.optString(PublicMenuDao.MENU_NAME)) + "\",");
                action.append("\"publicId\":\"" + escape(record.optString(PublicMenuDao.PUB_ID)) + "\",");
                action.append("\"extendVal\":\"" + escape(record.optString(PublicMenuDao.EXTEND_VAL)) + "\"");
                action.append("}");
            } else if ("map_site".equalsIgnoreCase(menuType) || "open_map".equalsIgnoreCase(menuType)) {
                action.append("{");
                action.append("\"type\":\"" + escape(menuType) + "\",");
                action.append("\"address\":\"" + escape(record.optString(PublicMenuDao.EXTEND)) + "\",");
                action.append("\"menuName\":\"" + escape(record.optString(PublicMenuDao.MENU_NAME)) + "\",");
                action.append("\"publicId\":\"" + escape(record.optString(PublicMenuDao.PUB_ID)) + "\",");
                action.append("\"extendVal\":\"" + escape(record.optString(PublicMenuDao.EXTEND_VAL)) + "\"");
                action.append("}");
            } else if ("open_map_list".equalsIgnoreCase(menuType)) {
                action.append("{");
                action.append("\"type\":\"" + escape(menuType) + "\",");
                action.append("\"address\":\"" + escape(record.optString(PublicMenuDao.EXTEND)) + "\",");
                action.append("\"menuName\":\"" + escape(record.optString(PublicMenuDao.MENU_NAME)) + "\",");
                action.append("\"publicId\":\"" + escape(record.optString(PublicMenuDao.PUB_ID)) + "\",");
                action.append("\"extendVal\":\"" + escape(record.optString(PublicMenuDao.EXTEND_VAL)) + "\"");
                action.append("}");
            } else if ("repayment".equalsIgnoreCase(menuType) || "zfb_repayment".equalsIgnoreCase(menuType)) {
                action.append("{");
                action.append("\"type\":\"" + escape(menuType) + "\",");
                action.append("\"appName\":\"" + escape(record.optString(PublicMenuDao.EXTEND)) + "\",");
                action.append("\"appDownUrl\":\"" + escape(record.optString(PublicMenuDao.URL)) + "\",");
                action.append("\"menuName\":\"" + escape(record.optString(PublicMenuDao.MENU_NAME)) + "\",");
                action.append("\"publicId\":\"" + escape(record.optString(PublicMenuDao.PUB_ID)) + "\",");
                action.append("\"extendVal\":\"" + escape(record.optString(PublicMenuDao.EXTEND_VAL)) + "\"");
                action.append("}");
            } else if ("recharge".equalsIgnoreCase(menuType) || "zfb_recharge".equalsIgnoreCase(menuType)) {
                action.append("{");
                action.append("\"type\":\"" + escape(menuType) + "\",");
                action.append("\"sp\":\"" + escape(record.optString(PublicMenuDao.SP)) + "\",");
                action.append("\"appName\":\"" + escape(record.optString(PublicMenuDao.EXTEND)) + "\",");
                action.append("\"appDownUrl\":\"" + escape(record.optString(PublicMenuDao.URL)) + "\",");
                action.append("\"menuName\":\"" + escape(record.optString(PublicMenuDao.MENU_NAME)) + "\",");
                action.append("\"publicId\":\"" + escape(record.optString(PublicMenuDao.PUB_ID)) + "\",");
                action.append("\"extendVal\":\"" + escape(record.optString(PublicMenuDao.EXTEND_VAL)) + "\"");
                action.append("}");
            } else if ("open_app".equalsIgnoreCase(menuType)) {
                action.append("{");
                action.append("\"type\":\"" + escape(menuType) + "\",");
                action.append("\"appName\":\"" + escape(record.optString(PublicMenuDao.EXTEND)) + "\",");
                action.append("\"appDownUrl\":\"" + escape(record.optString(PublicMenuDao.URL)) + "\",");
                action.append("\"menuName\":\"" + escape(record.optString(PublicMenuDao.MENU_NAME)) + "\",");
                action.append("\"publicId\":\"" + escape(record.optString(PublicMenuDao.PUB_ID)) + "\",");
                action.append("\"extendVal\":\"" + escape(record.optString(PublicMenuDao.EXTEND_VAL)) + "\"");
                action.append("}");
            } else if ("open_app_url".equalsIgnoreCase(menuType)) {
                action.append("{");
                action.append("\"type\":\"" + escape(menuType) + "\",");
                action.append("\"appName\":\"" + escape(record.optString(PublicMenuDao.EXTEND)) + "\",");
                action.append("\"appDownUrl\":\"" + escape(record.optString(PublicMenuDao.URL)) + "\",");
                action.append("\"menuName\":\"" + escape(record.optString(PublicMenuDao.MENU_NAME)) + "\",");
                action.append("\"publicId\":\"" + escape(record.optString(PublicMenuDao.PUB_ID)) + "\",");
                action.append("\"extendVal\":\"" + escape(record.optString(PublicMenuDao.EXTEND_VAL)) + "\"");
                action.append("}");
            } else if ("WEB_TRAFFIC_ORDER".equalsIgnoreCase(menuType)) {
                action.append("{");
                action.append("\"type\":\"" + escape(menuType) + "\",");
                action.append("\"sp\":\"" + escape(record.optString(PublicMenuDao.SP)) + "\",");
                action.append("\"appName\":\"" + escape(record.optString(PublicMenuDao.EXTEND)) + "\",");
                action.append("\"appDownUrl\":\"" + escape(record.optString(PublicMenuDao.URL)) + "\",");
                action.append("\"menuName\":\"" + escape(record.optString(PublicMenuDao.MENU_NAME)) + "\",");
                action.append("\"publicId\":\"" + escape(record.optString(PublicMenuDao.PUB_ID)) + "\",");
                action.append("\"extendVal\":\"" + escape(record.optString(PublicMenuDao.EXTEND_VAL)) + "\"");
                action.append("}");
            } else {
                action.append("{");
                action.append("\"type\":\"" + escape(menuType) + "\",");
                action.append("\"extend\":\"" + escape(record.optString(PublicMenuDao.EXTEND)) + "\",");
                action.append("\"url\":\"" + escape(record.optString(PublicMenuDao.URL)) + "\",");
                action.append("\"menuName\":\"" + escape(record.optString(PublicMenuDao.MENU_NAME)) + "\",");
                action.append("\"publicId\":\"" + escape(record.optString(PublicMenuDao.PUB_ID)) + "\",");
                action.append("\"extendVal\":\"" + escape(record.optString(PublicMenuDao.EXTEND_VAL)) + "\"");
                action.append("}");
            }
        }
        // Encodes the JSON text, or the empty string, with CipherUtils and ENCODE_KEY;
        // buildActionIfNeeded stores the result under menu_item_action_data.
        return CipherUtils.encodeString(action.toString(), ENCODE_KEY);
    }
}
