/*
 * Shows the attendance detail list for one period of a plan-work statistic. onCreate reads the
 * PwStatComParam query parameters from the intent, builds a title bar and a PwStatisticsList, then
 * runs PlanworkPermitHandler.queryOneDayDetail on a BackgroundTask2. The result is shown through
 * one of three view states: list shown, no-data text, or retry text. The retry text and the title
 * bar's left button both report to onClick, which either reloads or finishes the activity.
 */
package com.garsadex.pocket.planwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.CommonConstants;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.planwork.service.PlanworkPermitHandler;
import com.garsadex.pocket.planwork.pojo.PwStatComParam;
import com.garsadex.pocket.planwork.vo.PwStatisticsProgressVo;
import com.garsadex.pocket.planwork.widget.PwStatisticsList;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 *  时间段考勤详情
 */
public class PwStatisticsOneDayDetailActivity extends BaseFragmentActivity implements View.OnClickListener{
    /**
     * Query parameters read from the "PwStatComParam" intent extra; the list widget and every
     * query use the same object.
     */
    private PwStatComParam statParam;

    private PwStatisticsList detailView;
    private TitleBar titleBar;
    private TextView tryLoadText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pw_statistics_one_day_detail);
        // The order matters: initViews builds the list widget with statParam, and loadData's
        // result handler writes to views that initViews creates.
        readIntentParams();
        initViews();
        loadData();
    }

    /** 初始化网络请求参数 */
    private void readIntentParams() {
        Intent intent = getIntent();
        // Null when the extra is absent; the value is passed on unchecked.
        statParam = intent.getParcelableExtra("PwStatComParam");
    }

    /** 初始化视图 */
    private void initViews() {
        // The activity itself is passed as the listener, so a tap on the left back button reaches
        // onClick with id view_title_left.
        titleBar = TitleBar.create(this, this, this, this,
                R.string.planwork_absenteeism_statistics, this,
                ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER);
        tryLoadText = (TextView) findViewById(R.id.try_load);
        tryLoadText.setOnClickListener(this);
        // Built with statParam, so readIntentParams must already have run; addHeader is called
        // once, here, before any items are set.
        detailView = new PwStatisticsList(this, statParam);
        detailView.addHeader();


    }

    /** 加载数据 */
    private void loadData() {
        // Each call creates a new task: doInBackground runs fetchData on a worker thread, and
        // onPostExecute passes the result to handleResult on the UI thread, which ends in
        // showResult.
        new BackgroundTask2<Object, Void, Callback.CallbackInfo<PwStatisticsProgressVo>>() {
            protected Callback.CallbackInfo<PwStatisticsProgressVo> fetchData(Object... params) {
                return PlanworkPermitHandler.queryOneDayDetail(statParam);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the UI thread before the query starts.
                showError("");
            }

            protected void handleResult(Callback.CallbackInfo<PwStatisticsProgressVo> result) {
                super.onPostExecute(result);
                showResult(result);
            }

            @Override
            protected Callback.CallbackInfo<PwStatisticsProgressVo> doInBackground(
                    Object[] params) {
                return fetchData(params);
            }

            @Override
            protected void onPostExecute(Callback.CallbackInfo<PwStatisticsProgressVo> result) {
                handleResult(result);
            }
        }.execute();
    }

    /** 展示结果 */
    private void showResult(Callback.CallbackInfo<PwStatisticsProgressVo> result) {
        // If the base activity reports a loading indicator, onRefresh() is called before the
        // outcome is shown.
        if (isLoadingShowing()) {
            onRefresh();
        }
        if (result.error) {
            // A "no record" error only shows its own toast and returns before showState, so the
            // list and retry text keep their current visibility.
            if(result.errorCode == CommonConstants.ErrorCodes.PW_NOT_RECORD){
                showCenterToast(getString(R.string.merr_planwork_pw_not_record));
                return;
            }
            // Any other error code is turned into a message by ErrorMessages, then the view
            // switches to the tap-to-retry state.
            showCenterToast(new ErrorMessages().resolveErrorString(this, result.errorCode));
            showState(1);
        } else {
            List<PwStatisticsProgressVo> items = result.dataList;
            // A null or empty dataList goes to state 2, no data. A non-empty list goes to state 3
            // and is then handed to the list widget.
            if (CollectionUtils.isNotEmpty(items)) {
                showState(3);
                detailView.setItems(items);
            } else {
                showState(2);
            }
        }
    }

    /** 1: 加载失败, 2: 无数据, 3: 显示列表 */
    private void showState(int state){
        // States 1 and 2 both hide the list and differ only in their text, so only state 1 invites
        // a retry by wording; the text view is clickable in both.
        switch (state) {
            case 1:
                detailView.setListVisible(false);
                tryLoadText.setVisibility(View.VISIBLE);
                tryLoadText.setText(getString(R.string.touch_the_screen_to_retry));
                break;
            case 2:
                detailView.setListVisible(false);
                tryLoadText.setVisibility(View.VISIBLE);
                tryLoadText.setText(getString(R.string.no_data));
                break;
            case 3:
                detailView.setListVisible(true);
                tryLoadText.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The back button finishes the activity. The retry text hides itself and starts a fresh
        // load. Other ids are ignored.
        switch (v.getId()) {
            case R.id.view_title_left:
                finish();
                break;
            case R.id.try_load:
                tryLoadText.setVisibility(View.GONE);
                loadData();
            default:
                break;
        }
    }
}
