/*
 * Stand-in for the number-lookup SDK (cn.com.xy.sms.util), which cannot be had here: it looks a
 * number up in the JSON file that the system property "publicinfo.numbers.file" names.
 */
package cn.com.xy.sms.util;

import android.content.Context;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseManager {

    public static final String NUMBERS_FILE_PROPERTY = "publicinfo.numbers.file";

    public static final int STATUS_FOUND = 0;

    public static final int STATUS_NOT_FOUND = -1;

    /**
     * Answers obj[0] the status and, when found, obj[1] the account as JSON text in this SDK's own
     * field names (id, name, classifyName, weiboName, weiboUrl, weixin, logo, logoc, website).
     */
    public static void queryPublicInfoWithId(Context context, String number, int type, String areaCode,
                                             Map<String, String> extend, SdkCallBack callBack) {
        JSONObject account;
        try {
            String path = System.getProperty(NUMBERS_FILE_PROPERTY);
            if (path == null) {
                throw new IllegalStateException(NUMBERS_FILE_PROPERTY + " is not set");
            }
            String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
            account = new JSONObject(text).optJSONObject(number);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
        if (account != null) {
            callBack.execute(STATUS_FOUND, account.toString());
        } else {
            callBack.execute(STATUS_NOT_FOUND, null);
        }
    }
}
