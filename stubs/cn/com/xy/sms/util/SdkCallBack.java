/*
 * Stand-in for the number-lookup SDK (cn.com.xy.sms.util), which cannot be had here: it looks a
 * number up in the JSON file that the system property "publicinfo.numbers.file" names.
 */
package cn.com.xy.sms.util;

public interface SdkCallBack {

    void execute(Object... obj);
}
