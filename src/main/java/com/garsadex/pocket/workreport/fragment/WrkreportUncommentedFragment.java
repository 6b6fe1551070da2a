/*
 * Keeps the received-reports list for receive type 0 in step with replies. When a reply is posted
 * for a report, the first entry with that server id is dropped from the in-memory list, and its
 * receive flag is updated in the database on a background task. The list is redrawn only if an
 * entry was actually removed, so replies to reports not in this list cost nothing beyond the base
 * class handling.
 */
package com.garsadex.pocket.workreport.fragment;

import android.util.Log;

import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.BackgroundTask;
import com.garsadex.pocket.workreport.service.WrkReportService;
import com.garsadex.pocket.workreport.vo.WrkReportVo;

import java.sql.SQLException;
import java.util.ListIterator;

/**
 * 未评论的报告页面
 */
public class WrkreportUncommentedFragment extends WrkreportRecvedBaseFragment {

	/**
	 * 接收类型为未回复
	 */
	@Override
	protected int getRecvType() {
		return 0;
	}

    @Override
    protected void onSubReplied(long wrkreportId) {
        // The base class handling runs before the entry is removed here, so it still sees the
        // report in the list.
        super.onSubReplied(wrkreportId);
        boolean removed = false;
        // 遍历报告列表
        for (ListIterator<WrkReportVo> it = getReports().listIterator(); it.hasNext(); ) {
            WrkReportVo tmpReport = it.next();
            // 如果是本条报告
            if (tmpReport.serverId == wrkreportId) {
                // 从缓存中删除
                it.remove();
                // 修改数据库标志位
                new BackgroundTask<Long, Void, Integer>() {
                    @Override
                    protected Integer doInBackground(Long... id) {
                        int ret = -1;
                        try {
                            // This runs off the UI thread. ret stays -1 if the update throws
                            // SQLException, which is only logged.
                            ret = WrkReportService.updateRecvedFlag(id[0], 0, false);
                        } catch (SQLException e) {
                            AppLogger.info("WrkreportUncommentedFragment", Log.getStackTraceString(e));
                        }
                        return ret;
                    }
                }.execute(wrkreportId);
                removed = true;
                // Only the first report with a matching serverId is removed. Duplicates after it
                // stay in the list.
                break;
            }
        }
        // Redrawing is skipped when nothing matched, for example when the replied report is not in
        // this list.
        if (removed) {
            refreshList();
        }
    }
}
