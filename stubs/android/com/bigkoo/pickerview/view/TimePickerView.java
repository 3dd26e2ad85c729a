// Stand-in for Android-PickerView's TimePickerView (a wheel picker there); the library is not served
// here. show() opens the platform DatePickerDialog (when year/month/day are picked), then the
// TimePickerDialog (when hours/minutes are picked), starting from now; confirming the last one hands
// the chosen Date to the listener. Parts not picked keep the current time; seconds are 0 unless picked.
package com.bigkoo.pickerview.view;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import java.util.Calendar;

public class TimePickerView {
    private final Context context;
    private final OnTimeSelectListener listener;
    private final boolean[] type;
    private final Calendar calendar = Calendar.getInstance();
    private Dialog dialog;

    public TimePickerView(Context context, OnTimeSelectListener listener, boolean[] type) {
        this.context = context;
        this.listener = listener;
        this.type = type;
    }

    public void show() {
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.MILLISECOND, 0);
        if (!type[5]) calendar.set(Calendar.SECOND, 0);
        if (type[0] || type[1] || type[2]) showDate();
        else showTime();
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }

    private void showDate() {
        dialog = new DatePickerDialog(context, (view, year, month, day) -> {
            calendar.set(year, month, day);
            if (type[3] || type[4]) showTime();
            else done();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    private void showTime() {
        dialog = new TimePickerDialog(context, (view, hour, minute) -> {
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            done();
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
        dialog.show();
    }

    private void done() {
        dialog = null;
        if (listener != null) listener.onTimeSelect(calendar.getTime(), null);
    }
}
