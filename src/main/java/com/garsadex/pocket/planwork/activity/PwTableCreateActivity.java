/*
 * Table screen for creating a new week or month plan from the PwFormEntity in the intent extra
 * "extra_pw_data". Nothing is loaded remotely, the range start and end are both 0, and the table
 * type comes from formEntity.status. Confirming runs checkFillUp, then passes
 * PlanworkFormApi.createForm a PwBaseVo built from status, position and contacts, together with
 * the current plan. On success, when checkMemberConflicts passes, it opens the create result with
 * the returned server id and type. Leaving with a non-empty table goes through PwActionUtils.c
 * first.
 */
package com.garsadex.pocket.planwork.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.planwork.PwNavigator;
import com.garsadex.pocket.planwork.activity.entity.PwFormEntity;
import com.garsadex.pocket.planwork.pojo.PwOperateResult;
import com.garsadex.pocket.planwork.service.PlanworkFormApi;
import com.garsadex.pocket.planwork.utils.PwActionUtils;
import com.garsadex.pocket.planwork.vo.PwBaseVo;
import com.garsadex.pocket.planwork.vo.PwTimesVo;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.util.List;

public class PwTableCreateActivity extends PwBaseTableActivity {

    /**
     * Must be non-null before the title and getters run; it comes from the "extra_pw_data" extra.
     */
    protected PwFormEntity formEntity;

    @Override
    public String getTitleText() {
        if (this.getTableType() == 0) {// 周计划
            // Type 0 shows the week's start and end dates, and type 1 shows the year and month;
            // any other status gets an empty title.
            return getString(R.string.planwork_core_week_table_title, TimeUtils.formatTime(getTimes().startTime, TimeUtils.DATE_PATTERN, TimeUtils.getTimeZone()), TimeUtils.formatTime(getTimes().endTime, TimeUtils.DATE_PATTERN, TimeUtils.getTimeZone()));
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
        formEntity = intent.getParcelableExtra("extra_pw_data");
        return super.parseIntentExtras(intent);
    }

    @Override
    protected void onViewsReady() {
        // Unlike the continue screen, this override does not call super.onViewsReady; it only
        // disables the right finish button.
        titleBar.setRightEnabled(false);
    }

    @Override
    protected void onLeftButtonClick() {
        finish();
    }

    @Override
    public void finish() {
        // An empty table closes at once. Otherwise super.finish is called only from the listener
        // passed to PwActionUtils.c, which avoids re-entering this override.
        if (isTableEmpty()) {
            super.finish();
        } else {
            PwActionUtils.c(this, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PwTableCreateActivity.super.finish();
                }
            });
        }
    }

    @Override
    protected void onConfirmClick() {
        initMemberTable();
    }

    private void initMemberTable() {
        if (checkFillUp()) {
            showProgress(R.string.submitting);
            // The base record is built from status, position and contacts, and the table contents
            // come from getCurrentPlan.
            PlanworkFormApi.createForm(PwBaseVo.create(formEntity.status, formEntity.position, formEntity.contacts), getCurrentPlan(),
                    new Callback() {

                        @Override
                        public <T> void deliver(final CallbackInfo<T> info) {
                            // Results are handled on the UI thread and dropped if the activity has
                            // already closed.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (CollectionUtils.isActivityAlive(PwTableCreateActivity.this)) {
                                        if (info.error) {
                                            new ErrorMessages().showError(PwTableCreateActivity.this, info.errorCode);
                                        } else {
                                            PwTableCreateActivity.this.onRefresh();
                                            PwOperateResult result = (PwOperateResult) info.data;
                                            if (checkMemberConflicts(result)) {
                                                // result.value is read as a PwBaseVo, and its
                                                // serverId and type identify the new plan for the
                                                // result screen.
                                                PwNavigator.openCreateResult(PwTableCreateActivity.this, ((PwBaseVo) result.value).serverId, ((PwBaseVo) result.value).type);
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
        // Create never loads remotely, which is why both range getters below return 0.
        return false;
    }

    @Override
    protected boolean shouldLoadShiftLinks() {
        return true;
    }

    @Override
    public long getRangeStart() {
        return 0;
    }

    @Override
    public long getRangeEnd() {
        return 0;
    }

    @Override
    public int getTableType() {
        // The status field serves as the table type: 0 is weekly and 1 is monthly, as getTitleText
        // shows.
        return formEntity.status;
    }

    @Override
    public List<Contact> getContacts() {
        return formEntity.contacts;
    }

    @Override
    public PwTimesVo getTimes() {
        return formEntity.times;
    }

}
