/*
 * Builds the reminder-offset choices by pairing, position by position, labels from the remind_time
 * string array with a fixed table of millisecond offsets. loadOptions creates a fresh list on each
 * call and marks the first option as the default. findByMillis finds a stored offset's index in
 * the same table and returns that position from a freshly loaded list.
 */
package com.garsadex.pocket.schedule.pojo;

import android.content.Context;

import com.garsadex.procuratorate.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 待办提醒时间选项
 */
public class RemindTimeOption implements Serializable {

    /** 选项的标签 */
    public String label;
    /** 选项对应的毫秒数 */
    public long intervalMillis;
    /** 是否是默认选项 */
    public boolean isDefault;

    /**
     * Offsets by label position: 0, 60,000, 300,000, 900,000, 1,800,000, 3,600,000, 7,200,000 and
     * 18,000,000. The remind_time array must have at most these eight entries, or loadOptions
     * indexes past the end.
     */
    private static final long presetMillis[] = {0, 1 * 60 * 1000, 5 * 60 * 1000, 15 * 60 * 1000, 30 * 60 * 1000,
            1 * 60 * 60 * 1000, 2 * 60 * 60 * 1000, 5 * 60 * 60 * 1000};

    public RemindTimeOption(String label, long intervalMillis) {
        this.label = label;
        this.intervalMillis = intervalMillis;
    }

    public RemindTimeOption(String label, long intervalMillis, boolean isDefault) {
        this.label = label;
        this.intervalMillis = intervalMillis;
        this.isDefault = isDefault;
    }

    @Override
    public String toString() {
        return label;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof RemindTimeOption) {
            RemindTimeOption other = (RemindTimeOption) o;
            // Label is ignored, so options with the same offset and default flag are equal even if
            // their text differs.
            return intervalMillis == other.intervalMillis && isDefault == other.isDefault;
        }
        return false;
    }

    /**
     * 加载提醒选项列表
     *
     * @param context
     * @return RemindTimeOption List（提醒列表）
     */
    public static List<RemindTimeOption> loadOptions(Context context) {
        String[] labels = context.getResources().getStringArray(R.array.remind_time);
        List<RemindTimeOption> options = new ArrayList<RemindTimeOption>();
        for (int i = 0; i < labels.length; i++) {
            // Only position 0, the zero offset, becomes the default.
            if (i == 0) {
                options.add(new RemindTimeOption(labels[i], presetMillis[i], true));
            } else {
                options.add(new RemindTimeOption(labels[i], presetMillis[i]));
            }
        }
        return options;
    }

    /**
     * 把毫秒数转换成备忘提醒时间选项对象
     *
     * @param context
     * @param millis
     * @return 找到返回RemindTimeOption(无提醒/一分钟前/5分钟前/15分钟前之类对象)
     * 找不到返回null
     */
    public static RemindTimeOption findByMillis(Context context, long millis) {
        int foundIndex = -1;
        for (int i = 0; i < presetMillis.length; i++) {
            // The offsets are distinct, so at most one index matches; for example, 300,000 gives
            // index 2.
            if (presetMillis[i] == millis) {
                foundIndex = i;
            }
        }
        if (foundIndex != -1) {
            List<RemindTimeOption> options = loadOptions(context);
            // Null is returned when no preset matches or when the label array is too short for the
            // matched index.
            if (foundIndex < options.size()) {
                return options.get(foundIndex);
            }
        }
        return null;
    }
}
