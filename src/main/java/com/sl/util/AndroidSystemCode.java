/*
 * Reports whether the device's API level is at least 18; instance only stores a Context, which
 * getPhoneSystem never reads.
 */
package com.sl.util;

import android.content.Context;
import android.os.Build;

public class AndroidSystemCode {
    private AndroidSystemCode() {
    }

    private static AndroidSystemCode util = new AndroidSystemCode();

    private static Context context;

    public static AndroidSystemCode instance(Context c) {
        context = c;
        return util;
    }


    public static boolean getPhoneSystem() {
        // 获取系统版本号
        String sysversion = Build.VERSION.SDK;
        // Build.VERSION.SDK holds the API level as a string; for example, "17" parses to 17, and
        // the method returns false.
        int sdk = Integer.parseInt(sysversion);
        if (sdk >= 18) {
            return true;
        }
        return false;
    }
}
