/*
 * Stand-in for the Qiniu Android SDK's UpCompletionHandler (com.qiniu.android.storage): the served SDK
 * looks its upload host up at Qiniu, which can't be reached from here. Told the outcome of a put.
 */
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {
    void complete(String key, ResponseInfo info, JSONObject response);
}
