/*
 * Recomputes both field-work unhandled counters from the locally stored drafts. Drafts load
 * asynchronously, and when the callback delivers them each draft is sorted by its location mode.
 * The two totals are then written through LegWorkUntreatEvent and LegWorkDraftUntreatEvent.
 */
package com.garsadex.pocket.legwork.permission2;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.legwork.vo.LegWorkVo;
import com.garsadex.pocket.log.AppLogger;

import java.util.List;

/**
 * 按本地外勤草稿重算外勤的未处理数。
 */
public class LegWorkUntreatRefresher {

    /** 已签到待签退（定位一次）的草稿计入 LegWorkUntreatEvent，其余草稿计入 LegWorkDraftUntreatEvent */
    public static void refreshUntreatCounts() {
        LegWorkRepository.loadDrafts(new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                // On a load error neither counter is touched, so both keep their previous values.
                if (info.error) {
                    AppLogger.error("LegWorkUntreatRefresher", "load drafts error: " + info.errorCode);
                    return;
                }
                int signedIn = 0;
                int drafts = 0;
                List<T> list = info.dataList;
                if (list != null) {
                    for (T item : list) {
                        LegWorkVo vo = (LegWorkVo) item;
                        // A draft with no location mode counts as an ordinary draft. Example:
                        // three drafts with locationTime 1, 0 and a null mode give signedIn 1 and
                        // drafts 2.
                        if (vo.locationMode != null && vo.locationMode.locationTime == 1) {
                            signedIn++;
                        } else {
                            drafts++;
                        }
                    }
                }
                // Both counters are refreshed even when the list is null, which sets them to zero.
                new LegWorkUntreatEvent().refreshCount(signedIn);
                new LegWorkDraftUntreatEvent().refreshCount(drafts);
            }
        });
    }
}
