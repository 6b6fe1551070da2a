/*
 * Search result row for a contact; a tap opens that contact's history track through
 * WorkTrackNavigator, keyed by the contact's serverId.
 */
package com.garsadex.pocket.worktrack.adapter;

import android.app.Activity;
import android.view.View;

import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.search.viewholders.ContactSearchViewHolder;
import com.garsadex.pocket.search.vo.SearchRosterLineVo;
import com.garsadex.pocket.worktrack.WorkTrackNavigator;

/**
 * 轨迹中搜索员工的结果行：点击打开该员工的历史轨迹。
 */
public class WorkTrackSearchViewHolder extends ContactSearchViewHolder {

    public WorkTrackSearchViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onItemClick(SearchRosterLineVo vo, String keyword) {
        // Taps on a row without a contact are logged and ignored.
        if (vo == null || vo.contact == null) {
            AppLogger.info("WorkTrackSearchViewHolder", "search staff contact is null:" + vo + " keyWord:" + keyword);
            return;
        }
        // Opening needs an Activity context; with any other context the tap does nothing.
        if (itemView.getContext() instanceof Activity) {
            // mode 0: history
            WorkTrackNavigator.openHistory((Activity) itemView.getContext(), 0, vo.contact.serverId);
        }
    }
}
