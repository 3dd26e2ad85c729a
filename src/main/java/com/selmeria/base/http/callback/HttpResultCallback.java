/*
 * Turns Retrofit callbacks into three abstract outcomes for a subclass: a successful RxResult, an
 * error with a code and a message, or a transport failure. An optional progress dialog is shown
 * when the callback is built and dismissed before any outcome is delivered. Cancelling that dialog
 * cancels the Call. Session expiry is caught from both the HTTP status and the envelope code, and
 * it is posted on EventBus as a LogoutEvent.
 */
package com.selmeria.base.http.callback;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.blankj.utilcode.util.GsonUtils;
import com.selmeria.base.event.LogoutEvent;
import com.selmeria.base.http.RxResult;
import com.selmeria.base.widget.GLProgressBar;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class HttpResultCallback<T extends RxResult> implements Callback<T> {

    Context activity;
    private static final String TAG = "HttpResultCallback";
    private Call<T> call;

    /**
     * The dialog is shown only when the context is an Activity and showDialog is true. A plain
     * Context skips it without notice.
     */
    public HttpResultCallback(Context activity, Call<T> call, boolean showDialog) {
        this.activity = activity;
        this.call = call;
        if (activity != null && showDialog) {
            if (activity instanceof Activity) {
                showWaitDialog((Activity) activity);
            }
        }
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        try {
            // Dismissing first means the dialog also closes when an exception below leads to
            // onRxError.
            dismissDialog();

            RxResult result = response.body();
            // When there is no parsed body, for example on a non-2xx reply, the error body is read
            // as an RxResult so that its code and message can still be reported.
            if (result == null && response.errorBody() != null) {
                result = GsonUtils.fromJson(response.errorBody().string(), RxResult.class);
            }
            // The HTTP status checks run before the null check, so statuses 10401 and 402 are
            // reported even when no envelope could be read.
            if (response.code() == 10401) {
                Log.e(TAG, "登录失效");
                onRxError(call, response.code(), "登录失效，请重新登录");
                EventBus.getDefault().post(new LogoutEvent());
                return;
            } else if (response.code() == 402) {
                onRxError(call, response.code(), "验证失败，请重新登录");
                return;
            } else if (result == null) {
                Log.e(TAG, "网络错误111");
                onRxError(call, response.code(), "网络错误");
                return;
            }

            Log.e(TAG, "请求地址：" +
                    "\n" + response.raw().request().url()
                    + "\n result.getCode=" + result.getCode()
                    + "\n result.getMessage=" + result.getMessage()
                    + " " +
                    "\nresult.data = " + result.data
            );
            if (result.isSuccess()) {
                onRxResponse(call, (T) result);
            } else {
                // A failed envelope with code 10401 also triggers logout. Its error callback
                // carries the HTTP status, while other codes pass the envelope's own code and
                // message.
                if (result.getCode() == 10401) {
                    Log.e(TAG, "登录失效");
                    onRxError(call, response.code(), "登录失效，请重新登录");
                    EventBus.getDefault().post(new LogoutEvent());
                    return;
                }
                onRxError(call, result.getCode(), result.getMessage());
            }
        } catch (Exception e) {
            // Any exception, such as an unreadable error body, becomes an error that carries the
            // HTTP status and the exception message.
            e.printStackTrace();
            onRxError(call, response.code(), e.getMessage());
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable e) {
        // Runs when the request failed without an HTTP response, which includes cancellation by
        // the dialog.
        dismissDialog();
        onRxFailure(call, e);
        Log.e(TAG, "网络错误222---" + e.getMessage());
    }

    public abstract void onRxResponse(Call<T> call, T result);

    public abstract void onRxError(Call<T> call, int code, String message);

    public abstract void onRxFailure(Call<T> call, Throwable e);


    public void showWaitDialog(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            // The dialog is built once for each time it is shown. dismissDialog clears the field,
            // so the next show creates a new dialog for the given Activity.
            if (mWaitDialog == null) {
                mWaitDialog = new GLProgressBar(activity);
                mWaitDialog.setCanceledOnTouchOutside(false);
                mWaitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the dialog, for example with the back button, stops the
                        // pending Call. Retrofit then reports that through onFailure.
                        if (call != null && !call.isCanceled()) {
                            call.cancel();
                        }
                    }
                });
            }
            if (!mWaitDialog.isShowing()) {
                mWaitDialog.show();
            }
        }
    }

    private GLProgressBar mWaitDialog;

    public void dismissDialog() {
        if (mWaitDialog != null) {
            mWaitDialog.dismiss();
            mWaitDialog = null;
        }
    }
}
