/*
 * Keeps a private copy of one timing mode's four lists. save fills it from the caller's lists,
 * calling copy on each TwiceData and RepeatTimeItem, and restore writes it back, calling copy
 * again. Each restore therefore hands out new objects, and the same saved state can be restored
 * more than once. hasData reports whether save has run with at least one base item.
 */
package com.garsadex.pocket.workattendance.wedgit.commonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 考勤时间设置里一种打卡模式 (一天一次/两次) 的编辑状态: 切换模式时存下当前模式的内容,
 * 切回来时原样放回调用方的列表里.
 */
public class TimeState {

    private final ArrayList<TwiceData> repeatDays = new ArrayList<TwiceData>();
    private final ArrayList<TwiceData> defineDays = new ArrayList<TwiceData>();
    private final ArrayList<RepeatTimeItem> baseItems = new ArrayList<RepeatTimeItem>();
    /**
     * The dates are Long values, copied by reference, unlike the day and time items.
     */
    private final ArrayList<Long> excludeDates = new ArrayList<Long>();
    private boolean saved;

    public void save(List<TwiceData> repeat, List<TwiceData> define, List<RepeatTimeItem> base, List<Long> excludes) {
        copyDays(repeat, repeatDays);
        copyDays(define, defineDays);
        baseItems.clear();
        if (base != null) {
            for (RepeatTimeItem item : base) {
                baseItems.add(item == null ? null : item.copy());
            }
        }
        excludeDates.clear();
        if (excludes != null) {
            excludeDates.addAll(excludes);
        }
        // Set even when every input is null, so hasData then depends only on whether base had
        // items.
        saved = true;
    }

    /** 把存下的内容放回给定的列表; 没存过时列表被清空 */
    public void restore(List<TwiceData> repeat, List<TwiceData> define, List<RepeatTimeItem> base, List<Long> excludes) {
        copyDays(repeatDays, repeat);
        copyDays(defineDays, define);
        // A null target list is skipped, not cleared; copyDays does the same for the two day
        // lists.
        if (base != null) {
            base.clear();
            for (RepeatTimeItem item : baseItems) {
                base.add(item == null ? null : item.copy());
            }
        }
        if (excludes != null) {
            excludes.clear();
            excludes.addAll(excludeDates);
        }
    }

    /** 这种模式编辑过 (存过且有基础时间) */
    public boolean hasData() {
        return saved && !baseItems.isEmpty();
    }

    private static void copyDays(List<TwiceData> from, List<TwiceData> to) {
        // A null target is ignored, and a null source only empties the target.
        if (to == null) {
            return;
        }
        to.clear();
        if (from != null) {
            for (TwiceData d : from) {
                to.add(d == null ? null : d.copy());
            }
        }
    }
}
