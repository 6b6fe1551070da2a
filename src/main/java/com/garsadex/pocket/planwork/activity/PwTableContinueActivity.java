/*
 * Table screen for continuing an existing week or month plan. The PwContinueEntity from the intent
 * supplies, through the getters, the range start (its id), the end time, the type, the contacts
 * and the times. A loaded plan is rebuilt by preprocessPlan onto a fresh PwDetailVo, and plan
 * caching is enabled. Confirming runs checkFillUp and then submits through
 * PlanworkFormApi.continueForm. The callback switches to the UI thread and, when
 * checkMemberConflicts passes, opens the continue result. Leaving with a non-empty table goes
 * through PwActionUtils.c first.
 */
package com.garsadex.pocket.planwork.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.planwork.PwNavigator;
import com.garsadex.pocket.planwork.activity.entity.PwContinueEntity;
import com.garsadex.pocket.planwork.pojo.PwOperateResult;
import com.garsadex.pocket.planwork.service.PlanworkFormApi;
import com.garsadex.pocket.planwork.utils.PwActionUtils;
import com.garsadex.pocket.planwork.utils.PwCellUtils;
import com.garsadex.pocket.planwork.vo.PwDetailVo;
import com.garsadex.pocket.planwork.vo.PwRecordVo;
import com.garsadex.pocket.planwork.vo.PwTimesVo;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.util.List;

public class PwTableContinueActivity extends PwBaseTableActivity {

    private PwContinueEntity entity;

    @Override
    public String getTitleText() {
        // Type 0 shows the week's start and end dates in DATE_PATTERN, and type 1 shows the year
        // and month; any other type gets an empty title.
        if (this.getTableType() == 0) {// 周计划
            return getString(R.string.planwork_core_week_table_title,
                    TimeUtils.formatTime(getTimes().startTime, TimeUtils.DATE_PATTERN, TimeUtils.getTimeZone()),
                    TimeUtils.formatTime(getTimes().endTime, TimeUtils.DATE_PATTERN, TimeUtils.getTimeZone()));
        } else if (this.getTableType() == 1) {// 月计划
            return getString(R.string.planwork_core_month_table_title, getTimes().year, getTimes().month);
        }
        return "";
    }

    @Override
    protected Object[] getTitleBarItems() {
        return new Object[]{TextView.class, R.string.title_cancel, TitleBar.LEFT_MARKER, TextView.class, R.string.title_finish};
    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        // Every getter below dereferences entity, so the intent must carry "extra_entity".
        entity = intent.getParcelableExtra("extra_entity");
        return super.parseIntentExtras(intent);
    }

    @Override
    protected void onLeftButtonClick() {
        finish();
    }

    @Override
    protected void onViewsReady() {
        super.onViewsReady();
        // A non-zero end time means the plan is fetched remotely, so the right button shows a
        // spinner. Otherwise the button is simply disabled.
        if (isRemoteLoad()) {
            titleBar.showRightLoading(0);
        } else {
            titleBar.setRightEnabled(false);
        }
    }

    @Override
    protected void showInitialLoading() {
        // The finish item is visible but stays disabled during the initial load.
        titleBar.showRightItem(0);
        titleBar.setRightEnabled(false);
    }

    @Override
    public void finish() {
        // An empty table closes at once. Otherwise the finish is handed to PwActionUtils.c with a
        // listener that calls super.finish directly, which bypasses this override and does not
        // re-enter it.
        if (isTableEmpty()) {
            super.finish();
        } else {
            PwActionUtils.c(this, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PwTableContinueActivity.super.finish();
                }
            });
        }
    }

    @Override
    protected void onConfirmClick() {
        initMemberTable();
    }

    private void initMemberTable() {
        // Nothing is sent unless checkFillUp passes, and the progress indicator is shown before
        // the request starts.
        if (checkFillUp()) {
            showProgress(R.string.submitting);
            PlanworkFormApi.continueForm(getRangeStart(), getCurrentPlan(), getTableType(),
                    new Callback() {

                        @Override
                        public <T> void deliver(final CallbackInfo<T> info) {
                            // deliver is not assumed to arrive on the UI thread, so all handling
                            // is posted with runOnUiThread.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // The activity may have closed while the request was running;
                                    // in that case the result is dropped.
                                    if (CollectionUtils.isActivityAlive(PwTableContinueActivity.this)) {
                                        if (info.error) {
                                            new ErrorMessages().showError(PwTableContinueActivity.this, info.errorCode);
                                        } else {
                                            // onRefresh runs on every success, before the conflict
                                            // check.
                                            PwTableContinueActivity.this.onRefresh();
                                            PwOperateResult result = (PwOperateResult) info.data;
                                            if (checkMemberConflicts(result)) {
                                                // Here result.value is cast to PwRecordVo, while the
                                                // create screen reads it as a PwBaseVo.
                                                PwNavigator.openContinueResult(PwTableContinueActivity.this, getRangeStart(), getTableType(), (PwRecordVo) result.value);
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    });
        }
    }

    @Override
    protected boolean isRemoteLoad() {
        // An end time of 0 means there is no existing range to load.
        return entity.endTime != 0L;
    }

    @Override
    protected boolean shouldLoadShiftLinks() {
        return true;
    }

    @Override
    public long getRangeStart() {
        return entity.id;
    }

    @Override
    public long getRangeEnd() {
        return entity.endTime;
    }

    @Override
    public int getTableType() {
        return entity.type;
    }

    @Override
    public List<Contact> getContacts() {
        return entity.contacts;
    }

    @Override
    public PwTimesVo getTimes() {
        return entity.times;
    }

    @Override
    protected PwDetailVo preprocessPlan(PwDetailVo loaded) {
        // The contacts and times come from the entity, not from the loaded plan; only the cells
        // are copied over from the loaded plan.
        PwDetailVo plan = PwDetailVo.create(getContacts(), getTimes());
        PwCellUtils.copyCells(loaded, plan);
        return plan;
    }

    @Override
    protected boolean shouldCachePlan() {
        return true;
    }

}
