/*
 * Keeps a newest-first list of completed events as JSON in a cache file, read and written through
 * StorageUtils2 under the complete-event key. Each recorder and remover loads the whole list with
 * loadEvents, edits it in memory and writes it all back with saveEvents, so the file is the only
 * shared state. Inserts go to index 0 and trim from the tail so the list stays at 30 entries or
 * fewer; duplicate checks rely on CompleteEventVo's equals.
 */
package com.garsadex.pocket.IM.activity.untreatevent;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.IM.activity.message.MsgItemVo;
import com.garsadex.pocket.IM.vo.CompleteEventVo;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.protobuf.PB_WaType;
import com.garsadex.pocket.utils.StorageUtils2;
import com.garsadex.procuratorate.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CompleteEventStore {
    /**
     * Serializes the full list and overwrites the cached file, so callers must pass every entry
     * they want kept, not just the new ones.
     */
    static void saveEvents(Context c, List<CompleteEventVo> events) {
        String json = new Gson().toJson(events);
        StorageUtils2.writeCacheFile(c, StorageUtils2.getCompleteEventKey(), json);
    }

    /**
     * Never returns null: a missing or empty file, malformed JSON, or a parse that yields null all
     * give an empty ArrayList, so callers can add and remove without checks.
     */
    static List<CompleteEventVo> loadEvents(Context c) {
        String json = StorageUtils2.readCacheFile(c, StorageUtils2.getCompleteEventKey());
        List<CompleteEventVo> events = null;
        if (TextUtils.isEmpty(json)) {
            events = new ArrayList<CompleteEventVo>();
        } else {
            try {
                // The anonymous TypeToken subclass keeps the generic element type at runtime, so
                // Gson builds CompleteEventVo objects instead of generic maps.
                Type type = new TypeToken<List<CompleteEventVo>>() {
                }.getType();
                events = new Gson().fromJson(json, type);
            } catch (JsonSyntaxException e) {
                events = new ArrayList<CompleteEventVo>();
            }
            if (events == null) {
                events = new ArrayList<CompleteEventVo>();
            }
        }
        return events;
    }

    /**
     * Stamps the event with the current time and skips it entirely if an equal entry is already
     * stored; otherwise trims, then prepends.
     */
    public static void recordEvent(Context c, long sid, MsgItemVo.MsgType type) {
        CompleteEventVo event = new CompleteEventVo();
        event.sid = sid;
        event.msgType = type;
        event.completeTime = System.currentTimeMillis();

        List<CompleteEventVo> events = loadEvents(c);
        if (!events.contains(event)) {
            int max = 30;
            // Drops the oldest entries until 29 remain so the prepend keeps the cap: with 30
            // stored, one is removed and the new event brings the count back to 30.
            while (events.size() >= max) {
                events.remove(events.size() - 1);
            }
            events.add(0, event);
            saveEvents(c, events);
        }
    }

    /**
     * Records a finished mission with the caller's completion time, content, finish id and
     * version.
     */
    public static void recordMissionEvent(Context c, long sid, String content, long completeTime, long finishId, int version) {

        CompleteEventVo event = new CompleteEventVo();
        event.sid = sid;
        event.msgType = MsgItemVo.MsgType.MISSION;
        event.completeTime = completeTime;
        event.content = content;
        event.finishId = finishId;
        event.version = version;

        List<CompleteEventVo> events = loadEvents(c);
        int max = 30;
        boolean needAdd;
        int newLength;
        if (events.contains(event)) {
            // 事件已存在，不重复添加
            needAdd = false;
            // An existing event leaves room for up to 30 entries; a new one keeps 29 at most so
            // the insert brings the total back to 30.
            newLength = events.size() > max ? max : events.size();
        } else {
            needAdd = true;
            newLength = events.size() > (max - 1) ? (max - 1) : events.size();
        }
        // The sub-list is a view over the first newLength entries, so the insert writes through
        // and saving it drops everything beyond it. Example: 35 stored plus a new event gives
        // newLength 29, the insert makes 30, and those 30 are saved.
        List<CompleteEventVo> insertTarget = events.subList(0, newLength);
        if (needAdd) {
            insertTarget.add(0, event);
        }
        saveEvents(c, insertTarget);
    }

    /**
     * Drops every mission entry with this sid and saves the list even when nothing matched.
     */
    public static void removeMissionEvent(Context c, long sid) {
        List<CompleteEventVo> events = loadEvents(c);
        Iterator<CompleteEventVo> iterator = events.iterator();
        while (iterator.hasNext()) {
            CompleteEventVo event = iterator.next();
            if (event.msgType == MsgItemVo.MsgType.MISSION && event.sid == sid) {
                iterator.remove();
            }
        }
        saveEvents(c, events);
    }

    static void removeMissionEvents(Context c, Set<Long> sids) {
        List<CompleteEventVo> events = loadEvents(c);

        Iterator<CompleteEventVo> iterator = events.iterator();
        while (iterator.hasNext()) {
            CompleteEventVo event = iterator.next();
            // Only mission entries match; other types with the same sid are kept.
            if (event.msgType == MsgItemVo.MsgType.MISSION && sids.contains(event.sid)) {
                iterator.remove();
            }
        }
        saveEvents(c, events);
    }

    /**
     * 记录一个WA事件
     *
     * @param isMorning 是否是上午的签到
     */
    public static void recordWaEvent(Context c, long time, PB_WaType type, long sid, boolean isMorning, boolean isSignWork) {
        // Without application resources the labels cannot be built, so nothing is recorded.
        Resources r = MoaApplication.getInstance2().getResources();
        if (r == null) {
            return;
        }
        CompleteEventVo event = new CompleteEventVo();
        event.sid = sid;
        event.msgType = MsgItemVo.MsgType.WA;
        event.completeTime = time;
        // The sign-work flag takes precedence over isMorning; in each branch WA_BEGIN_WORK picks
        // the on-work label and any other type the off-work label.
        if (isSignWork) {
            String contentSign = type == PB_WaType.WA_BEGIN_WORK ? r.getString(R.string.sign_on_work) : r
                    .getString(R.string.sign_off_work);
            event.content = contentSign;
        } else {
            if (isMorning) {
                String contentStr = type == PB_WaType.WA_BEGIN_WORK ? r.getString(R.string.morning_on_work) : r
                        .getString(R.string.morning_off_work);
                event.content = contentStr;
            } else {
                String contentStr = type == PB_WaType.WA_BEGIN_WORK ? r.getString(R.string.afternoon_on_work) : r
                        .getString(R.string.afternoon_off_work);
                event.content = contentStr;
            }
        }

        List<CompleteEventVo> events = loadEvents(c);
        if (!events.contains(event)) {
            int max = 30;
            while (events.size() >= max) {
                events.remove(events.size() - 1);
            }
            int index = events.indexOf(event);
            if (!events.contains(event)) {
                events.add(0, event);
            } else {
                events.set(index, event);
            }

            saveEvents(c, events);
        }
    }

    /**
     * 审批完成后要添加到完成列表数据
     *
     * @param uniquId 审批的ID
     */
    public static void recordExpensesEvent(Context context, String uniquId) {
        CompleteEventVo event = new CompleteEventVo();
        // Expense events are identified by uniquId rather than sid and are prepended without
        // checking for an equal entry.
        event.sid = 0;
        event.uniquId = uniquId;
        event.msgType = MsgItemVo.MsgType.EXPENSES;
        event.completeTime = ApplicationUtils.getCurrentTime();
        List<CompleteEventVo> events = loadEvents(context);
        int max = 30;
        while (events.size() >= max) {
            events.remove(events.size() - 1);
        }
        events.add(0, event);
        saveEvents(context, events);
    }

}
