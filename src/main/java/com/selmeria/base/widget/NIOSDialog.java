/*
 * Builds a styled alert through a fluent Builder whose setters only store values. create()
 * inflates the layout, fills and hides the title and message, and decides which of the two
 * buttons, the divider between them and the single-button background appear. show() runs create()
 * and then shows the result. The click lambdas read the Builder's listener fields at click time,
 * not at create() time.
 */
package com.selmeria.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selmeria.base.R;

/**
 * iOS-style alert on layout ios_dialog. An empty title or message is hidden, and a single button spans the
 * dialog. Buttons call their listener with the dialog; the listener decides whether to dismiss it.
 */
public class NIOSDialog extends Dialog {

    public NIOSDialog(Context context) {
        super(context, R.style.ios_dialog_style);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        /**
         * Applied to the message text only; the title keeps the gravity set in the layout.
         */
        private int contentGravity = Gravity.CENTER;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setContentGravity(int gravity) {
            this.contentGravity = gravity;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public NIOSDialog create() {
            // Declared final so the click lambdas below can hand this instance to the listeners.
            final NIOSDialog dialog = new NIOSDialog(context);
            View view = LayoutInflater.from(context).inflate(R.layout.ios_dialog, null);
            TextView titleView = view.findViewById(R.id.title);
            TextView messageView = view.findViewById(R.id.message);
            titleView.setText(title);
            // TextUtils.isEmpty treats null and zero-length text alike, so a title that was never
            // set hides the view.
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            messageView.setText(message);
            messageView.setGravity(contentGravity);
            // An empty message hides the whole message_layout container, not just the text view.
            view.findViewById(R.id.message_layout).setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
            TextView confirm = view.findViewById(R.id.confirm_btn);
            TextView cancel = view.findViewById(R.id.cancel_btn);
            // The confirm button shows when it has a listener or when neither button has one, so
            // the dialog always has a button. For example, setting only a negative listener leaves
            // cancel as the lone button.
            boolean hasPositive = positiveListener != null || negativeListener == null;
            boolean hasNegative = negativeListener != null;
            // Empty positive text falls back to the ios_dialog_default_ok string.
            confirm.setText(TextUtils.isEmpty(positiveText) ? context.getString(R.string.ios_dialog_default_ok) : positiveText);
            confirm.setVisibility(hasPositive ? View.VISIBLE : View.GONE);
            // Without a positive listener, which includes the case with no listeners at all, a
            // click only dismisses the dialog.
            confirm.setOnClickListener(v -> {
                if (positiveListener != null) {
                    positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                } else {
                    dialog.dismiss();
                }
            });
            // Negative text set without a listener is kept, but the button stays hidden, because
            // its visibility depends only on the listener.
            cancel.setText(negativeText);
            cancel.setVisibility(hasNegative ? View.VISIBLE : View.GONE);
            // This is reachable only while the button is visible, and that requires
            // negativeListener to be non-null.
            cancel.setOnClickListener(v -> negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE));
            // The divider shows only when both buttons do.
            view.findViewById(R.id.vertical_line).setVisibility(hasPositive && hasNegative ? View.VISIBLE : View.GONE);
            // A lone button, whichever one it is, gets the single-button selector as its
            // background.
            if (!(hasPositive && hasNegative)) {
                (hasPositive ? confirm : cancel).setBackgroundResource(R.drawable.iosdialog_sigle_btn_selector);
            }
            dialog.setContentView(view);
            dialog.setCancelable(cancelable);
            return dialog;
        }

        /**
         * Builds through create() and shows the dialog at once, returning it so the caller can
         * dismiss it later.
         */
        public NIOSDialog show() {
            NIOSDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
