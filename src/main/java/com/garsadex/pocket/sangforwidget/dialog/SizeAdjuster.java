package com.garsadex.pocket.sangforwidget.dialog;

import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Gives a dialog window a fixed share of the screen height, e.g. 0.6f for 60%.
 */
public class SizeAdjuster {

    private final float heightRatio;

    public SizeAdjuster(float heightRatio) {
        this.heightRatio = heightRatio;
    }

    public void apply(WindowManager.LayoutParams windowParams, DisplayMetrics metrics) {
        windowParams.height = (int) (metrics.heightPixels * heightRatio);
    }
}
