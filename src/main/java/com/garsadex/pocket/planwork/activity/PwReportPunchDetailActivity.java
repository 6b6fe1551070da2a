/*
 * Lists the rows for one punch-statistic category chosen by the intent's type: 1 to 5 are counted
 * categories whose title shows the passed number, and 6 is work hours with an added header.
 * newPageResult fetches the rows with PlanworkPermitHandler.getPunchDetails, using the intent's
 * parameter object, person id and type. Types 1 and 2 get a time-switch button that is shown only
 * once rows exist. It opens PwChooseShowTimeActivity with the handler's shared select index and
 * the first row, and an index returned from there is stored before the list redraws. The shared
 * index goes back to 1 when the screen is destroyed.
 */
package com.garsadex.pocket.planwork.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.planwork.adapter.PwStatReportAdapter;
import com.garsadex.pocket.planwork.service.PlanworkPermitHandler;
import com.garsadex.pocket.planwork.pojo.PwStatComParam;
import com.garsadex.pocket.planwork.vo.PwStatUserReportItemVo;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseListTemplateNetActivity;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;

/**
 * 统计考勤报表签到各项，迟到，早退，旷工，缺卡，地点异常
 */
public class PwReportPunchDetailActivity extends BaseListTemplateNetActivity {

    private PwStatComParam comParam;
    /**
     * Category code from 1 to 6; it picks the title, the title buttons and the row mode passed to
     * the adapter.
     */
    private int type = 1;
    private int number = 0;//人/次数
    /**
     * Time option index, taken from the shared handler when the switch screen opens and from that
     * screen's result.
     */
    private int selectIndex = 0;
    private long personId;

    @Override
    protected Object getItemKey(@NonNull Object item) {
        return convertPunchItem((PwStatUserReportItemVo) item);
    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        // Missing extras give -1, which matches no title case and leaves the title empty.
        type = intent.getIntExtra("type", -1);
        number = intent.getIntExtra("number", -1);
        personId = intent.getLongExtra("persion_id", -1);
        comParam = (PwStatComParam) (getIntent().getParcelableExtra("PwStatComParam"));
        return super.parseIntentExtras(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            // Only a result that carries select_index updates the index and redraws the rows.
            if (null != data && data.hasExtra("select_index")) {
                selectIndex = data.getIntExtra("select_index", 0);
                this.adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onLeftButtonClick() {
        finish();
    }

    @Override
    protected void onRightButtonClick() {
        // Does nothing until the list holds at least one row, which is sent along as data.
        if (getItem2(0) != null) {
            Intent intent = new Intent(this, PwChooseShowTimeActivity.class);
            // The index comes from the shared handler, not from the last result stored in
            // selectIndex.
            selectIndex = PlanworkPermitHandler.getSelectIndex();
            intent.putExtra("select_index", selectIndex);
            intent.putExtra("data", (Parcelable) getItem2(0));
            startActivityForResult(intent, 0);
        }
    }

    @Override
    protected BaseListAdapter<PwStatUserReportItemVo> createAdapter() {
        return new PwStatReportAdapter(this, this, new ArrayList(), this.type);
    }

    @Override
    public Object[] getTitleArgs() {
        // Only types 1 and 2 get the time-switch button; every other type has just the back
        // button.
        if (this.type == 1 || this.type == 2) {
            return new Object[]{ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER, ImageButton.class, R.drawable.time_switch};
        }

        return new Object[]{ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER};
    }

    @Override
    public String getTitleText() {
        return getTitleText4();
    }

    @Override
    protected boolean isLocalEnabled() {
        return false;
    }

    @Override
    protected boolean isNetEnabled() {
        return false;
    }

    protected Object convertPunchItem(@NonNull PwStatUserReportItemVo item) {
        return null;
    }

    @Override
    protected TaskResult newPageResult(Object param) {
        CallbackInfo<ArrayList<PwStatUserReportItemVo>> info = PlanworkPermitHandler.getPunchDetails(comParam, personId, this.type);

        // The page result is built before the title update and does not wait for it.
        TaskResult result = new TaskResult(info.error, info.errorCode, info.dataList);
        //右侧显示
        if (this.type == 1 || this.type == 2) {
            // Title changes are posted to the UI thread; the right item is shown only after a
            // successful, non-empty fetch and hidden after an error or an empty one.
            if (!info.error && CollectionUtils.isNotEmpty(info.dataList)) {
                ActivityUtils.runOnUiThread(this, new Runnable() {

                    @Override
                    public void run() {
                        titleBar.showRightItem(0);
                    }
                });
            } else {
                ActivityUtils.runOnUiThread(this, new Runnable() {

                    @Override
                    public void run() {
                        titleBar.hideRightItem(0);
                    }
                });
            }
        }

        return result;
    }

    @Override
    protected String getEmptyListText() {
        return getString(R.string.no_data);
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        // Only type 6 gets the work-hours header on top of the list frame.
        if (this.type == 6) {
            addWorkHoursHeader();
        }
    }

    private void addWorkHoursHeader() {
        View view = LayoutInflater.from(this).inflate(R.layout.public_wrk_time, null);
        ((TextView) view.findViewById(R.id.day_time)).setText(getString(R.string.planwork_work_hourse_statistics_top));
        addViewOnFrame(view, (FrameLayout.LayoutParams) null);
    }

    private String getTitleText4() {
        String title = "";
        switch (this.type) {
            // Counted types show the count in parentheses: type 1 with number 3 gives the late
            // label followed by "(3)".
            case 1:
                title = getString(R.string.planwork_late) + "(" + number + ")";
                break;
            case 2:
                title = getString(R.string.planwork_leave_early) + "(" + number + ")";
                break;
            case 3:
                title = getString(R.string.planwork_out_of_range) + "(" + number + ")";
                break;
            case 4:
                title = getString(R.string.planwork_no_punch) + "(" + number + ")";
                break;
            case 5:
                title = getString(R.string.planwork_absenteeism_title) + "(" + number + ")";
                break;
            // Work hours carry no count, and any other type leaves the title empty.
            case 6:
                title = getString(R.string.planwork_work_hourse_statistics);
                break;
        }
        return title;

    }

    @Override
    protected View createItemView(int index, View convertView, ViewGroup parent, LayoutInflater inflater) {
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Puts the shared index back to 1, so later readers of getSelectIndex start from 1
        // whatever was set while this screen was open.
        PlanworkPermitHandler.setSelectIndex(1);
    }
}
