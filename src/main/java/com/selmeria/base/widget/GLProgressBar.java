package com.selmeria.base.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.selmeria.base.R;

/**
 * Loading dialog that skips show and cancel once its host activity is finishing, and dismiss once
 * it is destroyed, and keeps one shared instance for the static helpers.
 */
public class GLProgressBar extends Dialog {

    private Activity mContext;

    public GLProgressBar(Activity context, int theme) {
        super(context, theme);
        this.mContext = context;
    }

    public GLProgressBar(Activity context) {
        this(context, R.style.loading_dialog_style);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_loading_dialog);
        loadingText = findViewById(R.id.id_tv_loading_dialog_text);
        // Text set before creation is kept in mMessage and applied here; null or empty gives the
        // default text.
        if (!TextUtils.isEmpty(mMessage)) {
            loadingText.setText(mMessage);
        } else {
            loadingText.setText("加载中…");
        }
    }

    @Override
    public void show() {
        // A finishing activity makes show and cancel no-ops; any other exception is printed, not
        // thrown.
        if (mContext == null || mContext.isFinishing()) {
            return;
        }
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        // A finishing activity still holds the window, so it is dismissed until it is destroyed.
        if (mContext == null || mContext.isDestroyed()) {
            return;
        }
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void cancel() {
        if (mContext == null || mContext.isFinishing()) {
            return;
        }
        try {
            super.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The shared dialog; showLoading replaces it and hideLoading clears it.
     */
    private static GLProgressBar mLoadingDialog;

    public static void showLoading(Activity mContext) {
        showLoading(mContext, "");
    }

    public static void showLoading(Activity mContext, String msg) {
        showLoading(mContext, msg, false);
    }

    public static void showLoading(Activity mContext, String msg, boolean cancelable) {
        try {
            // Closes any dialog still showing so only one is on screen at a time.
            hideLoading();
            mLoadingDialog = new GLProgressBar(mContext);
            mLoadingDialog.setCancelable(cancelable);
            mLoadingDialog.setLoadingText(msg);
            mLoadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void hideLoading() {
        // A dialog that is not showing is left alone, but the reference is dropped either way.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            try {
                mLoadingDialog.dismiss();
                mLoadingDialog.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mLoadingDialog = null;
    }

    private String mMessage;
    TextView loadingText;

    @Override
    protected void onStart() {
        super.onStart();
        if (loadingText == null) {
            loadingText = findViewById(R.id.id_tv_loading_dialog_text);
        }
    }

    public void setLoadingText(String text) {
        mMessage = text;
        // Null or empty text only updates mMessage; the visible text stays unchanged.
        if(!TextUtils.isEmpty(text)) {
            if (loadingText != null) {
                loadingText.setText(text);
                loadingText.setVisibility(View.VISIBLE);
            }
        }

    }
}
