/*
 * Reads and writes completed pending events through CompleteEventStore, and turns a null load into
 * a fresh empty list so callers can iterate without a null check.
 */
package com.garsadex.pocket.IM.activity.untreatevent;

import android.content.Context;

import com.garsadex.pocket.IM.vo.CompleteEventVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 已完成的待处理事件(考勤、通知、外勤等)的读写入口，数据保存在CompleteEventStore的缓存文件中。
 */
public class UntreatedEventManager {

    public static List<CompleteEventVo> loadCompleteEvents(Context context) {
        List<CompleteEventVo> events = CompleteEventStore.loadEvents(context);
        // The empty list is new and unsaved. Changes reach the store only through
        // saveCompleteEvents.
        return events != null ? events : new ArrayList<CompleteEventVo>();
    }

    public static void saveCompleteEvents(Context context, List<CompleteEventVo> events) {
        CompleteEventStore.saveEvents(context, events);
    }
}
