package com.dorsator.sdk.util.display;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.DisplayMetrics;

/**
 * Screen adaptation: once activated, the application's and every activity's display metrics get
 * the density that makes the screen's width designWidth units wide.
 */
public class DensityHelper {

    private final Application mApplication;
    private final float mDesignWidth;

    public DensityHelper(Application application, float designWidth) {
        mApplication = application;
        mDesignWidth = designWidth;
    }

    public void activate() {
        apply(mApplication.getResources().getDisplayMetrics());
        mApplication.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                apply(activity.getResources().getDisplayMetrics());
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // The activity that activated this was already created: it is adapted here.
                apply(activity.getResources().getDisplayMetrics());
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private void apply(DisplayMetrics metrics) {
        // The font scale is kept: scaledDensity moves in proportion to density.
        float density = metrics.widthPixels / mDesignWidth;
        metrics.scaledDensity = metrics.scaledDensity * density / metrics.density;
        metrics.density = density;
        metrics.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
    }
}
