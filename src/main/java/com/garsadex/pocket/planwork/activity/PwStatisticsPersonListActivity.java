/*
 * Shows a paged list of the people who fall into one punch category of an attendance statistic.
 * The template base activity drives the paging: it calls newPageResult with a page id, and this
 * class turns the PlanworkPermitHandler.queryPersonList result into a TaskResult.
 * parseIntentExtras fills actionType and statParam, and both the query and the title depend on
 * them. Tapping a person opens PwStatisticsPunchDetailActivity with the same parameters and that
 * person's server id.
 */
package com.garsadex.pocket.planwork.activity;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.planwork.adapter.PwReportContactAdapter;
import com.garsadex.pocket.planwork.pojo.PwStatComParam;
import com.garsadex.pocket.planwork.service.PlanworkPermitHandler;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseListTemplateNetActivity;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;

/**
 * 页面说明：考勤统计-人员列表
 */
public class PwStatisticsPersonListActivity
    extends BaseListTemplateNetActivity {

    /** 统计查询参数 */
    private PwStatComParam statParam;
    /** 打卡统计类型 */
    private int actionType;

    /**
     * A null pageId means the first page and becomes 0; otherwise it must be a Long. Pages are
     * fixed at 20 rows. For example, the first call is queryPersonList(statParam, actionType, 0,
     * 20).
     */
    @Override
    protected BaseListTemplateNetActivity<Contact>.TaskResult newPageResult(Object pageId) {
        long pId = pageId != null ? (Long) pageId : 0;
        Callback.CallbackInfo result = PlanworkPermitHandler.queryPersonList(
                statParam, actionType, pId,
                20);
        // Only the error flag, the error code and the raw dataList are carried over into the
        // template's result.
        return new TaskResult(result.error, result.errorCode, result.dataList);
    }

    @Override
    protected void onLeftButtonClick() {
        finish();
    }


    @Override
    public void onResume2() {
        super.onResume2();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Intent intent = new Intent(this, PwStatisticsPunchDetailActivity.class);
        intent.putExtra("PwStatComParam", statParam);
        intent.putExtra("action_type", actionType);
        // The key is spelled "persion_id" because PwStatisticsPunchDetailActivity reads exactly
        // that key.
        intent.putExtra("persion_id", ((Contact)getItem2(position - 1)).serverId);
        startActivity(intent);
    }

    @Override
    protected boolean isLocalEnabled() {
        return true;
    }

    @Override
    protected boolean isNetEnabled() {
        return false;
    }

    @Override
    protected Object getItemKey(@NonNull Object contact) {
        return contactServerId((Contact) contact);
    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        // A missing "action_type" gives -1, which matches no title case. statParam is read from
        // the activity's own intent, not from the intent passed in here.
        actionType = intent.getIntExtra("action_type", -1);
        Intent mainIntent = getIntent();
        statParam = mainIntent.getParcelableExtra("PwStatComParam");
        return super.parseIntentExtras(intent);
    }

    @Override
    protected String getSubtitle() {
        return null;
    }

    @Override
    protected BaseListAdapter<Contact> createAdapter() {
        return new PwReportContactAdapter(this, new ArrayList<Contact>());
    }

    /**
     * Returns the serverId used as the item key by getItemKey.
     */
    protected Object contactServerId(@NonNull Contact contact) {
        return contact.serverId;
    }

    @Override
    protected String getEmptyListText() {
        return getString(R.string.no_data);
    }

    @Override
    public String getTitleText() {
        return getActionTypeTitle();
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[]{
                ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER
        };
    }

    /**
     * Maps action types 0 to 5 to their list titles (on time, late, early, out of range, no sign,
     * absent). Any other value, including the default -1, gives an empty title.
     */
    private String getActionTypeTitle(){
        String strText = "";
        switch (actionType){
            case 0:
                strText = getString(R.string.planwork_on_time_person_list);
                break;
            case 1:
                strText = getString(R.string.planwork_on_later_person_list);
                break;
            case 2:
                strText = getString(R.string.planwork_learly_person_list);
                break;
            case 3:
                strText = getString(R.string.planwork_out_rang_person_list);
                break;
            case 4:
                strText = getString(R.string.planwork_no_sign_person_list);
                break;
            case 5:
                strText = getString(R.string.planwork_absenteeism_person_list);
                break;
            default:
                break;
        }
        return strText;
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        // Runs after each load finishes and sets a transparent selector on the list view.
        getListView().setSelector(R.color.transparent);
    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        return null;
    }
}
