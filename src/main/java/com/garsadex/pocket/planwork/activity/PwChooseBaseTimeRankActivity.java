/*
 * Lists time ranks for a form. refreshData loads them through fetchRankList for the subclass's
 * rank type and shows them, with pull refresh and load-more off. The form entity from the intent
 * is kept so subclasses can fill it with the chosen item.
 */
package com.garsadex.pocket.planwork.activity;

import android.content.Intent;
import android.widget.TextView;

import com.garsadex.pocket.planwork.activity.entity.PwFormEntity;
import com.garsadex.pocket.planwork.service.PlanworkFormApi;
import com.garsadex.pocket.planwork.vo.PwTimesVo;
import com.garsadex.pocket.uin.common.BaseListActivity;
import com.garsadex.procuratorate.R;

/**
 * 时间类型选择基类
 */
public abstract class PwChooseBaseTimeRankActivity extends BaseListActivity<PwTimesVo> {
    protected PwFormEntity formEntity;

    @Override
    public String getTitleText() {
        return getString(R.string.planwork_core_choose_time_rank_title);
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[]{TextView.class, R.string.title_previous};
    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        // Read before delegating to super; it is null when the extra is missing.
        formEntity = intent.getParcelableExtra("extra_pw_data");
        return super.parseIntentExtras(intent);
    }

    @Override
    protected void onLeftButtonClick() {
        // Closes the screen without setting a result.
        finish();
    }

    @Override
    protected boolean isPullRefreshEnabled() {
        return false;
    }

    @Override
    protected boolean isPullLoadEnabled() {
        return false;
    }

    @Override
    protected void refreshData() {
        loadRankList();
    }

    private void loadRankList() {
        setDataAndRefresh(PlanworkFormApi.fetchRankList(getRankType()), false);
    }

    /**
     * Passed to fetchRankList as the rank type; the monthly subclass returns 1.
     */
    protected abstract int getRankType();

}
