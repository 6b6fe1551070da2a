/*
 * Loads one page of field-work statistics on a background thread and delivers it as a
 * LegWorkMemberVo. With offset 0 it requests fresh statistics from LegWorkStatisNet, and
 * StatisCallback then sorts the reply and calls back into buildStatisPage for the first page. With
 * a positive offset it pages through the ReplyQuery it was given, with no network call. Each page
 * preloads the contacts its keys refer to before the view object is built, and every error goes to
 * the same callback.
 */
package com.garsadex.pocket.legwork.permission2;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.legwork.dto.LegWorkStatisNet;
import com.garsadex.pocket.legwork.dto.ReplyQuery;
import com.garsadex.pocket.legwork.vo.LegWorkMemberVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.BackgroundTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class StatisLoadTask extends BackgroundTask {

    final int offset;
    final long userId;
    final long startTime;
    final long endTime;
    final List memberIds;
    final Callback callback;
    final int pageSize;
    /**
     * Reply from an earlier load; it is read only when offset is positive.
     */
    final ReplyQuery replyQuery;

    StatisLoadTask(int offset, long userId, long startTime, long endTime, List memberIds, Callback callback,
            int pageSize, ReplyQuery newReplyQuery) {
        this.offset = offset;
        this.userId = userId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.memberIds = memberIds;
        this.callback = callback;
        this.pageSize = pageSize;
        replyQuery = newReplyQuery;
    }

    @Override
    public void run() {
        // A later page reuses the stored reply, so replyQuery must be non-null whenever offset is
        // above 0.
        if (offset > 0) {
            buildStatisPage(replyQuery, offset, pageSize, callback);
            return;
        }

        long userId = this.userId;
        long startTime = this.startTime;
        long endTime = this.endTime;
        List memberIds = this.memberIds;
        // flag false, companyId 0 and targetRange 0 are sent unchanged on every request.
        boolean flag = false;
        long companyId = 0L;
        int targetRange = 0;
        try {
            // StatisCallback holds this task so it can read callback and pageSize and call
            // buildStatisPage for the first page.
            LegWorkStatisNet.getStatis(userId, startTime, endTime, memberIds, flag, companyId, targetRange, new StatisCallback(this));
        } catch (IOException ioException) {
            ioException.printStackTrace();
            AppLogger.error("[getLegWorkStatis]getStatis fail!!!", ioException);
            // Network failures and all other exceptions reach the callback through different error
            // callbacks.
            CallbackUtils.netErrorCallback(callback);
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error("[getLegWorkStatis]getStatis fail!!!", e);
            CallbackUtils.exceptionCallback(callback);
        }
    }

    final void buildStatisPage(ReplyQuery data, int _offset, int pageSize, Callback callback) {
        try {
            boolean isLastPage;
            List<ReplyQuery.QueryKey> keyList;
            // Stays false when keys are null or empty, which gives an empty page.
            isLastPage = false;
            keyList = new ArrayList<ReplyQuery.QueryKey>();
            // 截取当前页的keys
            if (CollectionUtils.isNotEmpty(data.keys)) {

                // A short final page is clipped to the keys that remain and marked as last; for
                // example, 25 keys at offset 20 with pageSize 10 gives keys 20 to 24 and
                // isLastPage true. A list that ends exactly on a page boundary is not marked last.
                if (data.keys.size() < _offset + pageSize) {
                    pageSize = data.keys.size() - _offset;
                    isLastPage = true;
                }
                // subList returns a view backed by data.keys, not a copy.
                keyList = data.keys.subList(_offset, _offset + pageSize);
            }

            // 预加载当前页涉及的成员
            Set<Long> contactsId = new HashSet<Long>();
            for (ReplyQuery.QueryKey key : keyList) {
                // Only positive subIds are collected, and the set drops repeats, so each contact
                // is loaded once per page.
                if (key.subId > 0) {
                    contactsId.add(key.subId);
                }
            }
            ContactService.loadContacts(contactsId);

            // The factory gets the page's absolute offset together with its keys and the last-page
            // flag.
            LegWorkMemberVo legWorkMemberVo = LegWorkMemberVo.Factory.create(data, _offset, keyList,
                    isLastPage);
            Callback.CallbackInfo<LegWorkMemberVo> ci = new Callback.CallbackInfo<LegWorkMemberVo>();
            ci.data = legWorkMemberVo;
            callback.deliver(ci);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including one in contact loading or in the callback itself, is logged
            // and reported through exceptionCallback.
            AppLogger.error("[getLegWorkStatis]deal data fail!!!", e);
            CallbackUtils.exceptionCallback(callback);
        }
    }

}
