package com.garsadex.pocket.ui.widget;

import android.content.Context;

import com.garsadex.pocket.sangforwidget.datetime.wheel.WheelView;

/**
 * A dialog to pick a number of minutes, 1 to 60, on one wheel (e.g. how early to remind); confirm
 * hands the number as text (and 0 as the time) to the listener.
 */
public class IntegerExpireDataDialog extends ExpireDateDialog {

    private static final int MAX = 60;

    private final WheelView wheel;

    public IntegerExpireDataDialog(Context context) {
        super(context);
        String[] values = new String[MAX];
        for (int i = 0; i < MAX; i++) {
            values[i] = String.valueOf(i + 1);
        }
        wheels.removeAllViews();
        wheel = addWheel(values, 1f);
    }

    /** Selects the value index + 1. */
    public void setSelection(int index) {
        wheel.setCurrentItem(Math.max(0, Math.min(MAX - 1, index)));
    }

    @Override
    protected void onConfirm() {
        String value = String.valueOf(wheel.getCurrentItem() + 1);
        if (listener != null) {
            listener.onClick(0L, value);
        } else {
            dismiss();
        }
    }
}
