/*
 * Shows a paged list of one staff member's track lines, loaded 15 at a time from the repository,
 * and opens a line's detail screen on tap. Static fields keep the list, scroll position and paging
 * cursor across instances: onPause saves them, onResume restores them, and the back button clears
 * them, so a later visit resumes where it stopped. The intent's STAFFID selects the staff member
 * and MODE picks the detail mode used on tap.
 */
package com.garsadex.pocket.worktrack.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.garsadex.pocket.common.callback.CancelableResult;
import com.garsadex.pocket.common.util.FastClickUtils;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseListTemplateNetActivity;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.worktrack.WorkTrackNavigator;
import com.garsadex.pocket.worktrack.sync.RealTimeDataRepository;
import com.garsadex.pocket.worktrack.util.WorkTrackViewUtils;
import com.garsadex.pocket.worktrack.vo.WtTrackLineVo;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public
class WorkTrackStaffHistoryActivity extends BaseListTemplateNetActivity {

    public long staffId = 0;//员工id
    public boolean historyMode = true; // MODE 为 0 时为 true
    /**
     * Shared by every instance of this activity; filled in onPause and read in onResume and
     * shouldShowLoading.
     */
    private static List<WtTrackLineVo> cachedLines = new ArrayList<>();
    public static int cachedPosition = 0;
    /**
     * Network cursor for the next page; reset to 0 when the first page is requested and advanced
     * only after a successful load.
     */
    private static Long cachedNextId = 0L;

    /**
     * Called from the back button, so leaving by back makes the next visit start from scratch.
     */
    public static void clearCache() {
        cachedLines.clear();
        cachedPosition = 0;
        cachedNextId = 0L;
    }

    @Override
    public int getBackgroundColor() {
        return getResources().getColor(com.jalnenix.pullrefresh.R.color.white);
    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        // MODE defaults to 0, which means history mode, and STAFFID defaults to 0 when missing.
        int mode = intent.getIntExtra("MODE", 0);
        staffId = intent.getLongExtra("STAFFID", 0);
        historyMode = (mode == 0);
        return super.parseIntentExtras(intent);
    }

    @Override
    protected boolean isDuplicate(@NonNull Object item1, @NonNull Object item2) {
        return isDuplicate((WtTrackLineVo) item1, (WtTrackLineVo) item2);
    }

    @Override
    protected Object getItemKey(@NonNull Object item) {
        return getItemKey((WtTrackLineVo) item);
    }
    /**
     * The loading view is skipped when cached lines exist, because onResume shows them straight
     * away.
     */
    @Override
    protected boolean shouldShowLoading() {
        return cachedLines==null||!CollectionUtils.isNotEmpty(cachedLines);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("StaffHistoryActivity", "onCreate");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the lines and scroll position saved by the last onPause.
        if (cachedLines != null && CollectionUtils.isNotEmpty(cachedLines)) {
            setData(cachedLines);
            getPullListView().getRefreshableView().setSelection(cachedPosition);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The cache is cleared before copying so the lines are not doubled, and the first visible
        // row is kept for onResume.
        if (cachedLines != null) {
            cachedLines.clear();
        }
        cachedLines.addAll(getDataList());
        cachedPosition = getPullListView().getRefreshableView().getFirstVisiblePosition();
    }

    @Override
    public String getTitleText() {
        return getString(R.string.work_track_staff_history_title);
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[]{ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER};
    }

    @Override
    protected void onLeftButtonClick() {
        clearCache();
        finish();
    }

    @Override
    public long getItemId2(int position) {
        return position;
    }

    @Override
    protected View createItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        return WorkTrackViewUtils.WorkTrackDetailListController.getView(this, getDataList(), position, convertView, parent, inflater, imageCache, 1);
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        if (FastClickUtils.isFastClick()) return;
        // The row index is taken by subtracting getListHeaderCount() from the click position.
        // Negative or out-of-range results are ignored.
        int realIndex = position - this.getListHeaderCount();
        if (realIndex >= 0 && CollectionUtils.isValidIndex(getDataList(), realIndex)) {
            WtTrackLineVo wtTrackLineVo = (WtTrackLineVo) getItem2(realIndex);
            if (wtTrackLineVo == null) {
                AppLogger.info("StaffHistoryActivity", "wtTrackLineVo == null, intent refused");
                return;
            }
            // History mode opens the detail with mode 0, and any other mode opens it with mode 1.
            if (historyMode) {
                WorkTrackNavigator.startDetailActivityWithMode(this, wtTrackLineVo, 0, true);
            } else {
                WorkTrackNavigator.startDetailActivityWithMode(this, wtTrackLineVo, 1, true);
            }
        } else {
            AppLogger.info("StaffHistoryActivity", "postition or getDatas error");
        }

    }

    @Override
    protected boolean isLocalEnabled() {
        return true;
    }

    @Override
    protected boolean isNetEnabled() {
        return true;
    }


    protected Object getItemKey(@NonNull WtTrackLineVo wtTrackLineVo) {
        return wtTrackLineVo;
    }

    @Override
    protected BaseListTemplateNetActivity<WtTrackLineVo>.TaskResult newPageResult( @Nullable Object nextPageId) {
        // A null page id means the first page, so the cursor restarts at 0. On failure the cursor
        // is kept, so a retry asks for the same page.
        if (nextPageId == null) {
            cachedNextId = 0L;
        }
        CancelableResult result = RealTimeDataRepository.loadStaffLines(staffId, cachedNextId, 15);
        if (!result.error) {
            cachedNextId = result.nextParam;
        }
        return new TaskResult(result.error, result.errorCode, result.data);
    }



    /**
     * Two lines count as duplicates when equals says so, and getItemKey above uses the line itself
     * as its key.
     */
    protected boolean isDuplicate(@NonNull WtTrackLineVo left, @NonNull WtTrackLineVo right) {
        return left.equals(right);
    }

    @Override
    protected String getEmptyListText() {
        return getString(R.string.work_track_staff_history_null_tips);
    }


}
