/*
 * Shows one person's clock-in details for one punch category of an attendance statistic. The
 * statistic parameters, the person id and the action type come from the intent extras written by
 * the person list screen. PlanworkPermitHandler.queryPunchDetail then runs on a BackgroundTask2,
 * and PwPunchDetailInfo renders the result. The outcome chooses one of three view states; the
 * retry text reloads and the back button finishes the activity.
 */
package com.garsadex.pocket.planwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.planwork.service.PlanworkPermitHandler;
import com.garsadex.pocket.planwork.pojo.PwStatComParam;
import com.garsadex.pocket.planwork.vo.PwStatUserClockDetailVo;
import com.garsadex.pocket.planwork.widget.PwPunchDetailInfo;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

public class PwStatisticsPunchDetailActivity extends BaseFragmentActivity implements View.OnClickListener {
    private PwStatComParam statParam;
    /**
     * Read from "persion_id" and defaults to -1 when that extra is missing.
     */
    private long personId;
    /**
     * Read from "action_type" and defaults to -1; it is passed unchanged to the query.
     */
    private int actionType;

    private TextView tryLoadText;
    private TitleBar titleBar;
    private PwPunchDetailInfo punchInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pw_punch_detail);
        // initAndLoad() reads the intent, builds the views and starts the load, in that order.
        initAndLoad();
    }

    /** 读取参数, 初始化视图并加载数据 */
    private void initAndLoad() {
        // readIntent must run first because loadData's query uses its fields; initViews must run
        // before loadData because showState uses punchInfo and tryLoadText.
        readIntent();
        initViews();
        loadData();
    }

    private void readIntent() {
        Intent intent = getIntent();
        statParam = intent.getParcelableExtra("PwStatComParam");
        personId = intent.getLongExtra("persion_id", -1);
        actionType = intent.getIntExtra("action_type", -1);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        tryLoadText = (TextView) findViewById(R.id.try_load);
        tryLoadText.setOnClickListener(this);
        titleBar = TitleBar.create(this, this, this, this,
                R.string.planwork_punch_detail, this,
                ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER);
        punchInfo = new PwPunchDetailInfo(this);
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // A new task is created on each call: fetchData runs on a worker thread, and handleResult
        // runs on the UI thread through onPostExecute.
        new BackgroundTask2<Object, Void, Callback.CallbackInfo<PwStatUserClockDetailVo>>() {
            protected Callback.CallbackInfo<PwStatUserClockDetailVo> fetchData(Object... params) {
                return PlanworkPermitHandler.queryPunchDetail(statParam, actionType, personId);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showError("");
            }

            protected void handleResult(Callback.CallbackInfo<PwStatUserClockDetailVo> result) {
                super.onPostExecute(result);
                showResult(result);
            }

            @Override
            protected Callback.CallbackInfo<PwStatUserClockDetailVo> doInBackground(
                    Object[] params) {
                return fetchData(params);
            }

            @Override
            protected void onPostExecute(Callback.CallbackInfo<PwStatUserClockDetailVo> result) {
                handleResult(result);
            }
        }.execute();
    }

    /**
     * 展示结果
     */
    private void showResult(Callback.CallbackInfo<PwStatUserClockDetailVo> result) {
        // If the base activity reports a loading indicator, onRefresh() is called before the
        // outcome is shown.
        if (isLoadingShowing()) {
            onRefresh();
        }
        if (result.error) {
            showCenterToast(new ErrorMessages().resolveErrorString(this, result.errorCode));
            showState(1);
        } else {
            PwStatUserClockDetailVo vo = result.data;
            // Detail is shown only when the result has clock items. A null vo or an empty
            // clockItems list both count as no data.
            if ((vo != null) && CollectionUtils.isNotEmpty(vo.clockItems)) {
                showState(3);
                showDetail(vo);
            } else {
                showState(2);
            }
        }
    }

    /**
     * 展示签到详情
     */
    private void showDetail(PwStatUserClockDetailVo vo) {
        punchInfo.showDetail(vo);
    }

    /** 1: 加载失败, 2: 无数据, 3: 显示详情 */
    private void showState(int state) {
        switch (state) {
            case 1:
                punchInfo.getListView().setVisibility(View.GONE);
                tryLoadText.setVisibility(View.VISIBLE);
                // Enabled in the failure state so that a tap reaches onClick and reloads.
                tryLoadText.setEnabled(true);
                tryLoadText.setText(getString(R.string.touch_the_screen_to_retry));
                break;
            case 2:
                punchInfo.getListView().setVisibility(View.GONE);
                tryLoadText.setVisibility(View.VISIBLE);
                // Disabled in the no-data state, so a tap on the no-data text does not start a
                // reload.
                tryLoadText.setEnabled(false);
                tryLoadText.setText(getString(R.string.no_data));
                break;
            case 3:
                punchInfo.getListView().setVisibility(View.VISIBLE);
                tryLoadText.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The back button finishes the activity. The retry text hides itself and starts a new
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
