/*
 * Stand-in for the Qiniu Android SDK's ResponseInfo (com.qiniu.android.http): the served SDK looks its
 * upload host up at Qiniu, which can't be reached from here. The outcome of one upload request.
 */
package com.qiniu.android.http;

import org.json.JSONObject;

public class ResponseInfo {
    /** HTTP status, or -1 when the request failed before an answer. */
    public final int statusCode;
    /** Why the upload failed, or null. */
    public final String error;
    /** The JSON body of a successful upload, or null. */
    public final JSONObject response;

    public ResponseInfo(int statusCode, String error, JSONObject response) {
        this.statusCode = statusCode;
        this.error = error;
        this.response = response;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null && response != null;
    }

    @Override
    public String toString() {
        return "{ResponseInfo: status:" + statusCode + ", error:" + error + ", response:" + response + "}";
    }
}
