/*
 * Produces a wheel option label: -1 shows the today string, -2 the next-day string, and any other
 * value its decimal digits. Day labels are read from the application's resources once per instance
 * and cached, while numbers are formatted on every call.
 */
package com.garsadex.pocket.planwork.widget.dialog;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.StringValue;
import com.garsadex.procuratorate.R;

/**
 * 班次选择轮
 */
public class ShiftWheelItem implements StringValue {

    private int value;

    public ShiftWheelItem(int value) {
        this.value = value;
    }

    /**
     * Holds only a day label. One field serves both -1 and -2 because value is set only in the
     * constructor.
     */
    private String cachedLabel;

    @Override
    public String string() {
        String label;
        // -1 表示当天，-2 表示次日，其余直接显示数值
        if (this.value == -1) {
            if (cachedLabel == null) {
                label = MoaApplication.getInstance2().getString(R.string.planwork_today);
                cachedLabel = label;
            } else {
                label = cachedLabel;
            }
        } else if (this.value == -2) {
            if (cachedLabel == null) {
                label = MoaApplication.getInstance2().getString(R.string.planwork_next_day);
                cachedLabel = label;
            } else {
                label = cachedLabel;
            }
        } else {
            // Numbers are not padded, so minute 5 shows as 5, not 05.
            label = this.value + "";
        }

        return label;
    }
}
