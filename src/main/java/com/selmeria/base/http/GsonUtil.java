package com.selmeria.base.http;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.Gson;

public class GsonUtil {

    /**
     * The same Gson the rest of the app uses through blankj GsonUtils, so request bodies and parsed data agree.
     */
    public static Gson buildGson() {
        return GsonUtils.getGson();
    }
}
