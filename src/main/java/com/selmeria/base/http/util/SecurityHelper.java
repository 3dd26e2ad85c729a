/*
 * Builds a short request signature from sorted or raw parameters, a timestamp, the app version
 * code and the fixed SK_CODE. The string is joined in a fixed layout, uppercased in its parameter
 * part, passed to MD5.md5, and only the first seven characters of that result are returned.
 */
package com.selmeria.base.http.util;

import android.text.TextUtils;

import com.selmeria.base.AppConfig;
import com.selmeria.base.http.MD5;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class SecurityHelper {
    private static final String SK_CODE = "YOUR_SK_CODE";

    public static String generateSecurityKey(Map map, String timeStamp) {
        String param = "";
        if (null != map && !map.isEmpty()) {
            // TreeMap sorts entries by key, so the same parameters always sign identically
            // whatever the caller's map order; keys must be mutually comparable. For {b=2, a=1}
            // the loop builds "a=1&b=2&", which becomes "A=1&B=2&" with its trailing ampersand.
            Iterator iterator = new TreeMap(map).entrySet().iterator();
            StringBuilder paramsStr = new StringBuilder();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                paramsStr.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
            }
            param = paramsStr.toString().toUpperCase();
        }
        String origin = param + timeStamp + "&" + AppConfig.getVersionCode() + "|" + SK_CODE;
        return MD5.md5(origin).substring(0, 7);
    }

    public static String generateSecurityKey(String param, String timeStamp) {
        // The "&" appended after a non-empty param matches the map form's trailing ampersand; a
        // null or empty param contributes nothing.
        String origin = (TextUtils.isEmpty(param) ? "" : (param.toUpperCase() + "&")) + timeStamp + "&" + AppConfig.getVersionCode()
                + "|" + SK_CODE;
        return MD5.md5(origin).substring(0, 7);
    }
}
