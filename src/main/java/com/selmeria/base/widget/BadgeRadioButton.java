/*
 * A radio button that can draw a small filled red dot over its content as a badge. setShowBadge()
 * stores the flag and invalidates the view, so onDraw() repaints with or without the dot.
 */
package com.selmeria.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatRadioButton;

public class BadgeRadioButton extends AppCompatRadioButton {

    private boolean showBadge = false;

    private Paint mPaint;

    public BadgeRadioButton(Context context) {
        super(context);

        init();
    }

    public BadgeRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init(){
        mPaint = new Paint();
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(showBadge){
            // The dot's centre sits 10dp right of the horizontal middle and 5dp below the top
            // padding, with a 4dp radius. For example, at density 2 and a width of 100px, the
            // centre x is 50 + 20 = 70px.
            canvas.drawCircle(getWidth()/2f + dpToPx(10), getPaddingTop() + dpToPx(5),
                    dpToPx(4),mPaint);
        }
    }

    public boolean isShowBadge() {
        return showBadge;
    }

    public void setShowBadge(boolean flag){
        showBadge = flag;
        invalidate();
    }

    private float dpToPx(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
