/*
 * Stand-in for EasyFloat (com.lzf.easyfloat.EasyFloat), a floating-view library not served by any
 * registry here. A float is the given view added over the activity's content (a child of the decor
 * view's android.R.id.content FrameLayout), placed at setLocation's x/y when set, otherwise at
 * setGravity's gravity moved by its offsets. One float per tag: showing a tag whose float already exists
 * in the same activity shows that one again; hide makes it GONE, dismiss removes it.
 */
package com.lzf.easyfloat;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.enums.SidePattern;
import com.lzf.easyfloat.interfaces.OnInvokeView;

import java.util.HashMap;
import java.util.Map;

public class EasyFloat {
    private static final Map<String, View> FLOATS = new HashMap<>();

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static void show(String tag) {
        View view = FLOATS.get(tag);
        if (view != null) view.setVisibility(View.VISIBLE);
    }

    public static void hide(String tag) {
        View view = FLOATS.get(tag);
        if (view != null) view.setVisibility(View.GONE);
    }

    public static void dismiss(String tag) {
        View view = FLOATS.remove(tag);
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public static class Builder {
        private final Activity activity;
        private View layout;
        private OnInvokeView invokeView;
        /**
         * The show and side patterns are stored but never read. The float always sits in this
         * activity's content view and, unlike the library, cannot be dragged, does not stick to a
         * side, and never appears over other activities or as a system window.
         */
        private ShowPattern showPattern = ShowPattern.CURRENT_ACTIVITY;
        private SidePattern sidePattern;
        private int gravity = Gravity.TOP | Gravity.START;
        private int offsetX;
        private int offsetY;
        private boolean hasLocation;
        private int x;
        private int y;
        private String tag;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setLayout(View view, OnInvokeView invokeView) {
            this.layout = view;
            this.invokeView = invokeView;
            return this;
        }

        public Builder setShowPattern(ShowPattern showPattern) {
            this.showPattern = showPattern;
            return this;
        }

        public Builder setSidePattern(SidePattern sidePattern) {
            this.sidePattern = sidePattern;
            return this;
        }

        public Builder setGravity(int gravity) {
            return setGravity(gravity, 0, 0);
        }

        public Builder setGravity(int gravity, int offsetX, int offsetY) {
            this.gravity = gravity;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            return this;
        }

        public Builder setLocation(int x, int y) {
            this.hasLocation = true;
            this.x = x;
            this.y = y;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public void show() {
            String key = tag != null ? tag : activity.getComponentName().getClassName();
            View existing = FLOATS.get(key);
            if (existing != null && existing.getContext() == activity && existing.getParent() != null) {
                existing.setVisibility(View.VISIBLE);
                return;
            }
            dismiss(key);
            FrameLayout content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    hasLocation ? Gravity.TOP | Gravity.START : gravity);
            layout.setTranslationX(hasLocation ? x : offsetX);
            layout.setTranslationY(hasLocation ? y : offsetY);
            content.addView(layout, params);
            FLOATS.put(key, layout);
            if (invokeView != null) invokeView.invoke(layout);
        }
    }
}
