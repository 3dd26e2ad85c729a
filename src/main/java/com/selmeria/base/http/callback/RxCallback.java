/*
 * Base for callers that receive either a result or an error code with a message. It carries the
 * Context and a flag for whether a wait dialog is shown.
 */
package com.selmeria.base.http.callback;

import android.content.Context;

import com.selmeria.base.http.RxResult;

public abstract class RxCallback {

    public Context activity;
    public boolean showDialog;

    public RxCallback(Context activity, boolean showDialog) {
        this.activity = activity;
        this.showDialog = showDialog;
    }

    /**
     * showDialog defaults to true here.
     */
    public RxCallback(Context activity) {
        this.activity = activity;
        this.showDialog = true;
    }

    public abstract void onError(int code, String message);
    public abstract void onSuccess(RxResult data);
}
