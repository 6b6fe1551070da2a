/*
 * Lists earlier schedule records for one server id and period type so that one can be reused in
 * the continue form. newPageResult fetches the records with PlanworkFormApi.getRecords, using the
 * period from getPeriodType(). Tapping a record opens the continue form with that record's id.
 * Every other way of closing, the cancel button included, goes through finish(), which opens the
 * continue form without a record. The server id, members and times from the intent are passed on
 * unchanged either way.
 */
package com.garsadex.pocket.planwork.activity;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.planwork.PwNavigator;
import com.garsadex.pocket.planwork.activity.entity.PwContinueEntity;
import com.garsadex.pocket.planwork.service.PlanworkFormApi;
import com.garsadex.pocket.planwork.vo.PwRecordVo;
import com.garsadex.pocket.planwork.vo.PwTimesVo;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.uin.common.BaseListTemplateNetActivity;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;

/**
 * Record list for reusing an earlier schedule. Subclasses choose week (0) or month (1) through
 * getPeriodType().
 */
public abstract class PwReuseBaseTimeRankActivity extends BaseListTemplateNetActivity {

    /**
     * -1 when the extra is missing; used both for fetching and for the continue form.
     */
    private long serverId;
    private PwTimesVo times;
    private ArrayList<Contact> members;

    @Override
    protected Object getItemKey(@NonNull Object item) {
        return convertRecord((PwRecordVo) item);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.planwork_detail_continue_reuse_title);
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[]{TextView.class, R.string.title_cancel};
    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        serverId = intent.getLongExtra("extra_server_id", -1);
        members = intent.getParcelableArrayListExtra("extra_members");
        times = intent.getParcelableExtra("extra_times");
        return super.parseIntentExtras(intent);
    }

    @Override
    protected void onLeftButtonClick() {
        finish();
    }

    @Override
    public void finish() {
        // Every finish() call opens the continue form first, so cancelling still returns to it,
        // only with no record chosen.
        PwNavigator.toContinueForm(this, new PwContinueEntity(serverId,
                getPeriodType(),
                times, members));
        super.finish();
    }

    @Override
    protected boolean isLocalEnabled() {
        return false;
    }

    @Override
    protected boolean isNetEnabled() {
        return true;
    }

    protected Object convertRecord(@NonNull PwRecordVo item) {
        return null;
    }

    @Override
    protected TaskResult newPageResult(Object param) {
        CallbackInfo<ArrayList<PwRecordVo>> info = PlanworkFormApi.getRecords(serverId,
                getPeriodType(),
                0L, 0L, 9);
        return new TaskResult(info.error, info.errorCode, info.dataList);
    }

    @Override
    protected String getEmptyListText() {
        return null;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The list position is shifted by getListHeaderCount() to get the data index.
        PwRecordVo item = (PwRecordVo) getItem2(position - getListHeaderCount());

        // The chosen record's id is added to the same kind of entity the cancel path builds.
        PwNavigator.toContinueForm(PwReuseBaseTimeRankActivity.this, new PwContinueEntity(serverId,
                getPeriodType(),
                times, members, item.id));
        // The base finish is called so the override does not open the continue form a second time.
        super.finish();
    }

    @Override
    public int getBackgroundColor() {
        // The white color comes from the pull-refresh library's resources.
        return getResources().getColor(com.jalnenix.pullrefresh.R.color.white);
    }

    /**
     * Period code sent both to getRecords and to the continue form.
     */
    protected abstract int getPeriodType();
}
