/*
 * Remembers which WrkReportVo, LegWorkVo and ComRecordLineVo items the current user has seen,
 * stored as comma-separated id lists in preferences, one per user and module. markRead sorts items
 * by type and hands each module's ids to save, which loads the stored set, moves each id to the
 * end, keeps the newest MAX_IDS and writes it back. The Activity overload then refreshes the
 * adapter on the UI thread; loadLookCounts just forwards to LookProto.
 */
package com.garsadex.pocket.report.read;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.comment.model.CommentData;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.legwork.vo.ComRecordLineVo;
import com.garsadex.pocket.legwork.vo.LegWorkVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.look.proto.LookProto;
import com.garsadex.pocket.protobuf.PB_LookModule;
import com.garsadex.pocket.utils.prefs.PreferenceStore;
import com.garsadex.pocket.workreport.vo.WrkReportVo;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 看过记录: 列表上显示过的日志、客户拜访、沟通记录记为当前用户看过 (按模块, PB_LookModule 的值),
 * 存在本地, 每个模块保留最近 MAX_IDS 条.
 * 看过的人由服务端给出 (LookProto, PB_LkGetLook).
 */
public class ReportReadMarker {

    private static final String TAG = "ReportReadMarker";
    private static final String PREFS_NAME = "report_looks";
    /**
     * Per module and user; the oldest ids are dropped first.
     */
    private static final int MAX_IDS = 500;

    private ReportReadMarker() {
    }

    /** 把列表中的条目记为已看过. */
    public static void markRead(List<?> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        List<Long> reports = new ArrayList<Long>();
        List<Long> legworks = new ArrayList<Long>();
        List<Long> talks = new ArrayList<Long>();
        // Items of any other type are ignored.
        for (Object item : items) {
            if (item instanceof WrkReportVo) {
                reports.add(((WrkReportVo) item).serverId);
            } else if (item instanceof LegWorkVo) {
                legworks.add(((LegWorkVo) item).serverId);
            } else if (item instanceof ComRecordLineVo) {
                talks.add(((ComRecordLineVo) item).serverId);
            }
        }
        save(PB_LookModule.LOOK_WORKREPORT, reports);
        save(PB_LookModule.LOOK_LEGWORK, legworks);
        save(PB_LookModule.LOOK_TALK, talks);
    }

    /** 记下新的一页 (page) 已看过, 然后在界面线程上刷新列表 (all 为列表的全部数据). */
    public static void markRead(Activity activity, List<?> page, List<?> all, final BaseAdapter adapter) {
        markRead(page);
        // The ids are saved even when the refresh is skipped for a finishing Activity or a missing
        // adapter.
        if (activity != null && adapter != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /** 看过的人 (targets 为 CommentData), 在调用线程上查询后回调; dataList 为 PersonLookInfo. */
    @SuppressWarnings("unchecked")
    public static void loadLookCounts(List<?> targets, Callback callback) {
        // Expects targets to hold CommentData; the cast is unchecked.
        LookProto.getLook((List<CommentData>) targets, callback);
    }

    /**
     * Synchronized so two saves can't load the same list and overwrite each other's ids.
     */
    private static synchronized void save(PB_LookModule module, List<Long> ids) {
        if (ids.isEmpty()) {
            return;
        }
        Set<Long> read = load(module);
        for (Long id : ids) {
            // Removing then re-adding moves a seen id to the end as newest; null and non-positive
            // ids are skipped.
            if (id != null && id > 0) {
                read.remove(id);
                read.add(id);
            }
        }
        List<Long> kept = new ArrayList<Long>(read);
        if (kept.size() > MAX_IDS) {
            // Keeps the newest tail: with 502 ids, indexes 2 to 501 remain.
            kept = kept.subList(kept.size() - MAX_IDS, kept.size());
        }
        prefs().putString(key(module), TextUtils.join(",", kept));
    }

    private static Set<Long> load(PB_LookModule module) {
        Set<Long> ids = new LinkedHashSet<Long>();
        String text = prefs().getString(key(module));
        // Missing or empty text gives an empty set; unparsable entries are logged and skipped.
        if (!TextUtils.isEmpty(text)) {
            for (String s : text.split(",")) {
                try {
                    ids.add(Long.valueOf(s));
                } catch (NumberFormatException e) {
                    AppLogger.warn(TAG, "bad look id: " + s);
                }
            }
        }
        return ids;
    }

    private static PreferenceStore prefs() {
        return new PreferenceStore(MoaApplication.getInstance2(), PREFS_NAME);
    }

    private static String key(PB_LookModule module) {
        // The key holds the current user id and the module name, so each user keeps a separate
        // history per module.
        return "looks_" + MoaApplication.getInstance2().getCurrentUserId() + "_" + module.name();
    }
}
