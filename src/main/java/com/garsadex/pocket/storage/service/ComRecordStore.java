/*
 * Copies reply counts and viewer ids from stored records onto each line, choosing the table by
 * line type. Talk lines read ComRecord rows by server id, while leg work and draft lines read
 * LegWork rows.
 */
package com.garsadex.pocket.storage.service;

import com.garsadex.pocket.common.dao.BaseDao2;
import com.garsadex.pocket.legwork.permission2.ComRecordFetcher;
import com.garsadex.pocket.legwork.pojo.ComRecord;
import com.garsadex.pocket.legwork.pojo.LegWork;
import com.garsadex.pocket.legwork.vo.ComRecordLineVo;
import com.garsadex.pocket.log.AppLogger;

import java.sql.SQLException;
import java.util.List;

/**
 * Brings communication record lines up to date with the device's stored copies: the reply count
 * and the ids of who has looked at each record. Lines with no stored copy are left as they are.
 */
public class ComRecordStore {

    private static final String TAG = "ComRecordStore";

    /** Runs database reads: call off the main thread. */
    public static void loadLocal(List<ComRecordLineVo> lines) {
        if (lines == null) {
            return;
        }
        for (ComRecordLineVo line : lines) {
            if (line == null || line.lineType == null) {
                continue;
            }
            try {
                if (line.lineType == ComRecordFetcher.LineType.TALK) {
                    ComRecord record = line.serverId > 0
                            ? new BaseDao2<ComRecord>().queryByServerId(ComRecord.class, line.serverId) : null;
                    if (record != null) {
                        line.replyCount = record.replyCount;
                        // A stored null viewer list leaves the line's ids unchanged.
                        if (record.lookIdList != null) {
                            line.relatedIds = record.lookIdList;
                        }
                    }
                } else if (line.lineType == ComRecordFetcher.LineType.LEGWORK
                        || line.lineType == ComRecordFetcher.LineType.LEGWORK_DRAFT) {
                    BaseDao2<LegWork> dao = new BaseDao2<LegWork>();
                    // Drafts are found by their local record id; sent leg works are found by
                    // server id, and only when it is above zero.
                    LegWork work = line.lineType == ComRecordFetcher.LineType.LEGWORK_DRAFT
                            ? dao.findById(LegWork.class, line.recordId)
                            : line.serverId > 0 ? dao.queryByServerId(LegWork.class, line.serverId) : null;
                    if (work != null) {
                        line.replyCount = work.replyCount;
                        if (work.lookIdList != null) {
                            line.relatedIds = work.lookIdList;
                        }
                    }
                }
            } catch (SQLException e) {
                // A database error on one line is logged, and the loop moves on to the next line.
                AppLogger.error(TAG, e);
            }
        }
    }
}
