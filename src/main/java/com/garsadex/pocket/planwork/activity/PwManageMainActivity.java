/*
 * Shows a paged list of plan links, each identified by its plan's serverId, with both local and
 * network loading switched on and pages of 15 fetched through PlanworkFormApi. When showHeader is
 * set, a header row starts creating a new plan; tapping a row opens that plan's detail, and the
 * right title button opens shift management. Results arriving through onNewIntent update the list
 * in place: a saved plan either updates the matching link or becomes a new link, and a removed
 * plan's link is dropped.
 */
package com.garsadex.pocket.planwork.activity;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.planwork.PwNavigator;
import com.garsadex.pocket.planwork.adapter.PwManageAdapter;
import com.garsadex.pocket.planwork.service.PlanworkFormApi;
import com.garsadex.pocket.planwork.utils.PwActionUtils;
import com.garsadex.pocket.planwork.vo.PwBaseVo;
import com.garsadex.pocket.planwork.vo.PwLinkVo;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseListTemplateNetActivity;
import com.garsadex.pocket.utils.FilterUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 班次管理
 */

public class PwManageMainActivity extends BaseListTemplateNetActivity {

    /**
     * Checked on every onResume2 call; when true, the create-plan header is inflated into the list
     * header. Because it is protected, a subclass can switch it off.
     */
    protected boolean showHeader = true;

    @Override
    protected boolean isLocalEnabled() {
        return true;
    }

    @Override
    protected boolean isNetEnabled() {
        return true;
    }

    /**
     * Lets the base list treat two entries as the same item when their plans share a serverId.
     * Both arguments are cast to PwLinkVo, so the list must hold only links.
     */
    @Override
    protected boolean isDuplicate(@NonNull Object data1, @NonNull Object data2) {
        return isSameLink((PwLinkVo) data1, (PwLinkVo) data2);
    }

    protected boolean isSameLink(@NonNull PwLinkVo d1, @NonNull PwLinkVo d2) {
        return d1.planWork.serverId == d2.planWork.serverId;
    }

    /**
     * The key is the same plan serverId that isSameLink compares, so key lookups and duplicate
     * checks agree on identity.
     */
    @Override
    protected Object getItemKey(@NonNull Object t) {
        return getLinkId((PwLinkVo) t);
    }

    protected Object getLinkId(@NonNull PwLinkVo link) {
        return link.planWork.serverId;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.planwork_manage_main_title);
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[]{ImageButton.class, R.drawable.new_back_btn,
                TitleBar.LEFT_MARKER,
                TextView.class, R.string.planwork_manage_main_title_shift_manage};
    }

    /**
     * page is null on the first request and becomes offset 0; otherwise it must be a Long. The
     * size is 15 on every call, so the first request is getLinkList(0, 15). The API's error flag,
     * error code and data pass unchanged into the TaskResult.
     */
    @Override
    protected TaskResult newPageResult(Object page) {
        Callback.CallbackInfo<List<PwLinkVo>> info = PlanworkFormApi.getLinkList(page != null ? (Long) page : 0l, 1 * 15);
        return new TaskResult(info.error, info.errorCode, info.data);
    }

    @Override
    protected BaseListAdapter<PwLinkVo> createAdapter() {
        return new PwManageAdapter(this, new ArrayList<PwLinkVo>());
    }

    @Override
    public View createItemView(int position, View converView, ViewGroup parent, LayoutInflater inflater) {
        return null;
    }

    @Override
    protected String getEmptyListText() {
        return null;
    }

    /**
     * super.finish is not called here; closing is left to PwNavigator.finishPlanwork, and the left
     * title button goes through this path too.
     */
    @Override
    public void finish() {
        PwNavigator.finishPlanwork((Context) this);
    }

    @Override
    protected void onLeftButtonClick() {
        finish();
    }

    @Override
    protected void onRightButtonClick() {
        PwNavigator.openShiftManage(this);
    }

    @Override
    public void onResume2() {
        super.onResume2();

        if (showHeader) {
            // The header is attached to the list header view, and a tap on it starts plan creation
            // from this screen.
            View header = inflateView(R.layout.header_pw_manage_main, getHeaderView(), true);
            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PwActionUtils.createPlanWork(PwManageMainActivity.this);
                }
            });
        }
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();

        getListView().setSelector(R.color.transparent);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Positions below the list header count are not list items; the remaining position is shifted
        // down by that height before the lookup.
        if (position < getListHeaderCount()) {
            return;
        }

        PwLinkVo vo = (PwLinkVo) getItem2(position - getListHeaderCount());
        PwNavigator.openPlanDetail(this, vo.planWork.serverId, vo.planWork.type);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Chosen persons carried by the intent are handed to PwActionUtils before the intent is
        // checked for plan results.
        PwActionUtils.onPersonsChosen(this, intent);

        PwNavigator.PwActivityResultHelper.handleResult(intent, new PwNavigator.PwActivityResultHelper.ResultCallback() {
            @Override
            public void onPlanSaved(final PwBaseVo plan) {
                // Looks for the link whose plan has the saved plan's serverId. If one is found,
                // its plan object is swapped and the adapter notified, so the row keeps its
                // position.
                PwLinkVo link = (PwLinkVo) findItem(new FilterUtils.Filter2<PwLinkVo>() {
                    @Override
                    public boolean matches(PwLinkVo o) {
                        return o.planWork.serverId == plan.serverId;
                    }
                });

                if (link != null) {
                    link.planWork = plan;
                    notifyDataChanged();
                } else {
                    // With no matching link, a new link wrapping only the plan is passed to
                    // replaceItem together with a filter that matches every entry.
                    link = new PwLinkVo();
                    link.planWork = plan;
                    replaceItem(new FilterUtils.Filter2<PwLinkVo>() {
                        @Override
                        public boolean matches(PwLinkVo o) {
                            return true;
                        }
                    }, link);
                }
            }

            @Override
            public void onPlanRemoved(final long planId) {
                // Removes the links whose plan serverId equals the removed planId.
                removeItem(new FilterUtils.Filter2<PwLinkVo>() {
                    @Override
                    public boolean matches(PwLinkVo o) {
                        return o.planWork.serverId == planId;
                    }
                });
            }
        });
    }
}
