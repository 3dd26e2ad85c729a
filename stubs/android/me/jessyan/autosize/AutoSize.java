// Stand-in for AndroidAutoSize's AutoSize; the library is not served here. On each activity created
// or started it sets the activity's (and the application's) DisplayMetrics density, scaledDensity and
// densityDpi so that the screen width is AutoSizeConfig's design width in dp; activities implementing
// CancelAdapt get the system values back. Only width-based adaptation is done (no design height is set).
package me.jessyan.autosize;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import me.jessyan.autosize.internal.CancelAdapt;

public final class AutoSize {
    private static float systemDensity, systemScaledDensity;
    private static int systemDensityDpi;

    public static void initCompatMultiProcess(Context context) {
        Application app = (Application) context.getApplicationContext();
        DisplayMetrics m = app.getResources().getDisplayMetrics();
        systemDensity = m.density;
        systemScaledDensity = m.scaledDensity;
        systemDensityDpi = m.densityDpi;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle state) { adapt(a); }
            @Override public void onActivityStarted(Activity a) { adapt(a); }
            @Override public void onActivityResumed(Activity a) { }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle state) { }
            @Override public void onActivityDestroyed(Activity a) { }
        });
    }

    private static void adapt(Activity activity) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        float density = systemDensity, scaledDensity = systemScaledDensity;
        int densityDpi = systemDensityDpi;
        if (!(activity instanceof CancelAdapt) && config.baseOnWidth && config.designWidthInDp > 0) {
            density = (float) activity.getResources().getDisplayMetrics().widthPixels / config.designWidthInDp;
            scaledDensity = density * (systemScaledDensity / systemDensity);
            densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
        }
        for (DisplayMetrics m : new DisplayMetrics[]{activity.getResources().getDisplayMetrics(),
                activity.getApplication().getResources().getDisplayMetrics()}) {
            m.density = density;
            m.scaledDensity = scaledDensity;
            m.densityDpi = densityDpi;
        }
    }
}
