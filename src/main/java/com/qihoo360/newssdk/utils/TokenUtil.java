/*
 * Builds a token of the form "<seconds>|<hash>" by hashing the WID, a fixed salt and the same
 * seconds value with Md5Util.
 */
package com.qihoo360.newssdk.utils;

import android.content.Context;

public class TokenUtil {
    public static String getToken(Context context) {
        String wid = WID.getWid(context);
        long time = System.currentTimeMillis() / 1000;
        String str = wid + "YOUR_TOKEN_SALT" + time;
        str = Md5Util.md5(str);

        return time + "|" + str;
    }

}
