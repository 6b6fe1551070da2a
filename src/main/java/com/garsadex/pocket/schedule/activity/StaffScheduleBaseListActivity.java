/*
 * Supplies the shared list behaviour of the staff schedule screens, with subclasses choosing the
 * list type. Every refresh path (load finished, refreshData, pull-down) dispatches
 * TASK_ID_LOAD_LIST as LOAD_REFRESH with zero cursor values and no ids. Pull-up dispatches
 * LOAD_MORE with the last item's id and time and the ids of every invalid item shown. runTask
 * makes the network call in the background and, for list type 1, keeps only schedules whose stored
 * copy names the current user as creator. onTaskResultWithArgs then stops the pull indicator and
 * replaces or appends the rows, and updateBackgroundColors runs after appends and item changes.
 */
package com.garsadex.pocket.schedule.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.callback.ListResult;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.schedule.ScheduleNavigator;
import com.garsadex.pocket.schedule.dao.ScheduleDaoImpl;
import com.garsadex.pocket.schedule.pojo.Schedule;
import com.garsadex.pocket.schedule.remote.ScheduleNetService;
import com.garsadex.pocket.schedule.vo.ScheduleVo;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.procuratorate.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 员工日程列表的基类: 下拉刷新走网络, 上拉按最后一条无效日程分页从本地加载
 */
public abstract class StaffScheduleBaseListActivity extends ScheduleBaseListActivity {

    /**
     * One task id serves both loads; the action id below tells runTask which network call to make
     * and tells onTaskResultWithArgs whether to replace or append the rows.
     */
    private static final int TASK_ID_LOAD_LIST = 202;
    private static final int LOAD_REFRESH = 1;
    private static final int LOAD_MORE = 2;
    /** 我发布的, whose results come back tagged with extra_from_create. */
    protected static final int MINE_RELEASE_CODE = 10401;

    /**
     * 列表类型: 1 我发布的, 2 员工日程主列表
     */
    public abstract int getListType();

    /**
     * 返回与新建日程
     */
    @Override
    public Object[] getTitleArgs() {
        // The back button entries come before TitleBar.LEFT_MARKER and the add button entries
        // after it.
        return new Object[] { ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER, ImageButton.class,
                R.drawable.title_add };
    }

    /**
     * 员工日程的创建入口类型
     */
    @Override
    protected int getScheduleType() {
        return 2;
    }

    /**
     * The main list (type 2) starts with the row to 我发布的.
     */
    @Override
    public void initDetailBlock() {
        super.initDetailBlock();
        if (getListType() == 2) {
            View mine = LayoutInflater.from(this).inflate(R.layout.header_staff_schedule_mine_release, getListView(), false);
            mine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Started for a result with MINE_RELEASE_CODE, so what that screen returns
                    // comes back to this one.
                    startActivityForResult(new Intent(StaffScheduleBaseListActivity.this,
                            StaffScheduleMineReleaseActivity.class), MINE_RELEASE_CODE);
                }
            });
            addHeaderView(mine);
        }
    }

    @Override
    protected void openDetail(ScheduleVo schedule) {
        ScheduleNavigator.startStaffDetails(this, schedule.scheduleId, DETAIL_CODE);
    }

    @Override
    protected boolean isPullLoadEnabled() {
        return true;
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        // Once the base class has finished its own load, a network refresh of the list follows.
        loadNextPage();
    }

    @Override
    protected void loadNextPage() {
        // Dispatches LOAD_REFRESH with zero cursor values and a null id list, which runTask sends
        // to getScheduleList.
        dispatchAction(TASK_ID_LOAD_LIST, LOAD_REFRESH, 0L, 0L, null);
    }

    @Override
    protected void refreshData() {
        super.refreshData();
        loadNextPage();
    }

    @Override
    protected void onPullDownRefresh() {
        loadNextPage();
    }

    @Override
    protected void onPullUpRefresh() {
        // 以最后一条无效日程为游标, 同时带上已加载的无效日程id
        ScheduleVo last = getCount2() > 0 ? getItem2(getCount2() - 1) : null;
        // Paging only continues from an invalid item: with an empty list or a valid last row the
        // indicator is closed and nothing is loaded.
        if (last == null || last.valid) {
            completePullUp();
            return;
        }
        // Example: rows [valid, invalid A, invalid B] send B's id and time as the cursor with ids
        // [A, B].
        List<Long> invalidIds = new ArrayList<Long>();
        for (int i = 0; i < getCount2(); i++) {
            ScheduleVo vo = getItem2(i);
            if (vo != null && !vo.valid) {
                invalidIds.add(vo.scheduleId);
            }
        }
        dispatchAction(TASK_ID_LOAD_LIST, LOAD_MORE, last.scheduleId, last.lastTime, invalidIds);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object runTask(int taskId, int actionId, Object... params) {
        if (taskId == TASK_ID_LOAD_LIST) {
            // The casts rely on dispatchAction having passed two boxed Longs and a List<Long> in
            // this order; a refresh passes null for the list.
            long lastSid = (Long) params[0];
            long lastTime = (Long) params[1];
            List<Long> relateIds = (List<Long>) params[2];
            ListResult<ScheduleVo> result = actionId == LOAD_REFRESH
                    ? ScheduleNetService.getScheduleList(lastSid, lastTime, relateIds)
                    : ScheduleNetService.loadScheduleList(lastSid, lastTime, relateIds);
            // Type 1 filtering runs here on the worker thread because madeByMe reads the database.
            if (getListType() == 1 && result != null && result.list != null) {
                result.list = madeByMe(result.list);
            }
            return result;
        }
        return super.runTask(taskId, actionId, params);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onTaskResultWithArgs(int taskId, int actionId, Object retObj, Object... params) {
        if (taskId != TASK_ID_LOAD_LIST) {
            super.onTaskResultWithArgs(taskId, actionId, retObj, params);
            return;
        }
        ListResult<ScheduleVo> result = (ListResult<ScheduleVo>) retObj;
        if (actionId == LOAD_REFRESH) {
            // The pull indicator is closed before the result is checked, so a failed or empty load
            // still stops the spinner.
            completePullDown();
        } else {
            completePullUp();
        }
        // On failure the rows already shown stay as they were.
        if (result == null || result.failed || result.list == null) {
            return;
        }
        if (actionId == LOAD_REFRESH) {
            // A refresh replaces all rows; a further page is appended and the colours are
            // reapplied.
            setData(result.list);
        } else {
            addAllAndRefresh(result.list);
            updateBackgroundColors();
        }
    }

    /** 我发布的 (type 1): the schedules the user made, as the stored schedules name their creator. */
    private static List<ScheduleVo> madeByMe(List<ScheduleVo> list) {
        // The stored createdBy is matched with String.equals, so the user id is turned into its
        // decimal text first.
        String me = String.valueOf(MoaApplication.getInstance2().getCurrentUserId());
        List<Long> ids = new ArrayList<Long>();
        for (ScheduleVo vo : list) {
            if (vo != null) {
                ids.add(vo.scheduleId);
            }
        }
        // If the query fails, made stays empty and the whole page is dropped; ids with no stored
        // copy are dropped too. Example: page ids [5, 6, 7] whose stored creators are me, another
        // user and me give rows 5 and 7, in page order.
        Set<Long> made = new HashSet<Long>();
        try {
            for (Schedule schedule : ScheduleDaoImpl.instance.findByServerIds(ids)) {
                if (me.equals(schedule.createdBy)) {
                    made.add(schedule.serverId);
                }
            }
        } catch (SQLException e) {
            AppLogger.logException("StaffScheduleBaseListActivity", e);
        }
        List<ScheduleVo> mine = new ArrayList<ScheduleVo>();
        for (ScheduleVo vo : list) {
            if (vo != null && made.contains(vo.scheduleId)) {
                mine.add(vo);
            }
        }
        return mine;
    }

    @Override
    protected void onItemChanged(int newSize) {
        super.onItemChanged(newSize);
        // A change in the items can alter the rows shown, so the colours are recomputed.
        updateBackgroundColors();
    }

    /**
     * 创建页返回的结果
     */
    protected void onCreateResult(Intent intent) {
        // Calls the base class handler directly; an override that called handleCreateResult
        // instead would loop, because handleCreateResult below routes back here.
        super.handleCreateResult(intent);
    }

    /**
     * 详情页返回的结果(修改/删除/刷新)
     */
    protected void onDetailResult(Intent intent) {
        super.handleEditResult(intent);
    }

    /**
     * Routes the base class's create result through onCreateResult, so subclasses override that
     * method instead.
     */
    @Override
    protected void handleCreateResult(Intent data) {
        onCreateResult(data);
    }

    @Override
    protected void handleEditResult(Intent data) {
        onDetailResult(data);
    }

    /**
     * 按数据调整列表背景颜色, 默认不处理
     */
    protected void updateBackgroundColors() {
    }

    protected void setListBackgroundColor(int color) {
        if (getListView() != null) {
            getListView().setBackgroundColor(color);
        }
    }

    /**
     * The footer colour is only applied when the refresh view exists.
     */
    protected void setFooterBackgroundColor(int color) {
        if (getRefreshView() != null) {
            setFooterColor2(color);
        }
    }

    protected void setBottomBackgroundColor(int color) {
        if (getFooterLayout() != null) {
            getFooterLayout().setBackgroundColor(color);
        }
    }
}
