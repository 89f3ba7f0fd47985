package com.bthvi.uicalulatelibrary;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Stands in for the UI-scaling library (not served by any registry): the screen is laid out for a
 * design 360 dp wide, so the density becomes the screen's width in pixels / 360.
 */
public class UIUtils {

    private static final float DESIGN_WIDTH_DP = 360f;
    private static final UIUtils INSTANCE = new UIUtils();
    private float density;
    private float scaledDensity;

    /** Measures the screen. */
    public static void a(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        INSTANCE.density = Math.min(metrics.widthPixels, metrics.heightPixels) / DESIGN_WIDTH_DP;
        INSTANCE.scaledDensity = INSTANCE.density * metrics.scaledDensity / metrics.density;
    }

    public static UIUtils a() {
        return INSTANCE;
    }

    /** Applies the design density to the activity. */
    public void a(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        metrics.density = density;
        metrics.scaledDensity = scaledDensity;
        metrics.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
    }
}
