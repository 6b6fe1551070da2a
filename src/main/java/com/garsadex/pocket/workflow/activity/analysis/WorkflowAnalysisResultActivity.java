/*
 * Reads the filter from the intent extras, builds a GET request for getProcAnalyzeList from it,
 * and fills a list without pull gestures from the reply. Loading starts in onCreate only when the
 * network is up; otherwise the null view is shown and nothing is requested. The callback parses
 * the reply before switching to the UI thread. There it ends the loading state, then either shows
 * a toast for a failed reply or replaces the list contents, showing the empty text when the list
 * holds nothing.
 */
package com.garsadex.pocket.workflow.activity.analysis;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garsadex.pocket.IntentManager;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.loader.HttpAsyncThread;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.pocket.common.util.FastClickUtils;
import com.garsadex.pocket.workflow.adapter.AnalysisResultAdapter;
import com.garsadex.pocket.workflow.base.BaseWorkflowActivity;
import com.garsadex.pocket.workflow.parsejson.WorkFlowData;
import com.garsadex.pocket.workflow.pojo.WorkflowEntity;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 流程统计的明细: 统计页中一种流程 (processTypeId) 在同一筛选条件 (queryType, 时间段, 提交人) 下的各条流程,
 * 点一条打开它的审批详情.
 */
public class WorkflowAnalysisResultActivity extends BaseWorkflowActivity {

    /**
     * These filter values are copied from the calling page's intent, and any of them may be null.
     */
    private String queryType;
    private String startTime;
    private String endTime;
    private String submitUser;
    private String processTypeId;
    private String processName;

    private PullListView pullListView;
    private TextView emptyView;
    /**
     * This backing list is shared with the adapter. It is cleared and refilled in place, so the
     * adapter keeps the same reference.
     */
    private final List<WorkflowEntity> workflows = new ArrayList<WorkflowEntity>();
    private AnalysisResultAdapter<WorkflowEntity> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workflow_analysis);
        queryType = getIntent().getStringExtra("queryType");
        startTime = getIntent().getStringExtra("startTime");
        endTime = getIntent().getStringExtra("endTime");
        submitUser = getIntent().getStringExtra("submitUser");
        processTypeId = getIntent().getStringExtra("processTypeId");
        processName = getIntent().getStringExtra("processName");

        TitleBar titleBar = TitleBar.create(this, this, this, this, R.string.workflow_analysis, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, ImageButton.class, R.drawable.new_back_btn);
        // Without a process name the title stays the generic statistics title.
        if (!TextUtils.isEmpty(processName)) {
            titleBar.setCenterText(processName);
        }
        // The shared layout's filter bar is hidden because the caller has already fixed the
        // filter.
        findViewById(R.id.filterbar).setVisibility(View.GONE);
        emptyView = (TextView) findViewById(R.id.tv_no_content);
        emptyView.setVisibility(View.GONE);
        pullListView = (PullListView) findViewById(R.id.pls_analysis_list);
        // With both pulls off, the list is loaded only once, from onCreate.
        pullListView.setPullLoadEnabled(false);
        pullListView.setPullRefreshEnabled(false);
        ListView listView = pullListView.getRefreshableView();
        adapter = new AnalysisResultAdapter<WorkflowEntity>(this, workflows);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores quick repeated taps and any position outside the current list.
                if (FastClickUtils.isFastClick() || position < 0 || position >= workflows.size()) {
                    return;
                }
                IntentManager.WorkflowIntents.startWorkFlowApproval(WorkflowAnalysisResultActivity.this,
                        workflows.get(position));
            }
        });

        if (NetChangeReciver.isNetworkAvailable()) {
            hideNullView();
            showLoading("");
            load();
        } else {
            showNullView();
        }
    }

    /** Same query as the statistics page, for one process type, answered with the workflows. */
    private String buildRequestUrl() {
        String userServerId = String.valueOf(MoaApplication.getInstance2().getCurrentUserIdString());
        // reqId is the current time in milliseconds. A null queryType, submitUser or processTypeId
        // is sent as an empty parameter. An empty start or end time is left out entirely.
        StringBuilder sb = new StringBuilder("srv.action?")
                .append("reqId=").append(System.currentTimeMillis())
                .append("&p=").append(userServerId)
                .append("&d=").append(MoaApplication.getInstance2().getCurrentDid())
                .append("&v=32")
                .append("&method=getProcAnalyzeList")
                .append("&actorUser=").append(userServerId)
                .append("&queryType=").append(queryType == null ? "" : queryType)
                .append("&submitUser=").append(submitUser == null ? "" : submitUser)
                .append("&processTypeId=").append(processTypeId == null ? "" : processTypeId);
        if (!TextUtils.isEmpty(startTime)) {
            sb.append("&startTime=").append(startTime);
        }
        if (!TextUtils.isEmpty(endTime)) {
            sb.append("&endTime=").append(endTime);
        }
        return sb.toString();
    }

    private void load() {
        HttpAsyncThread.Builder builder = new HttpAsyncThread.Builder();
        builder.setUrl(buildRequestUrl());
        builder.setMethod(HttpAsyncThread.HttpMethod.GET);
        builder.setCallback(new HttpAsyncThread.Callback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(String resultData) {
                // A reply that arrives after the screen has closed is dropped.
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }
                final List<WorkflowEntity> result = parse(resultData);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // onRefresh is called first in both outcomes, so the loading state ends
                        // even on failure.
                        onRefresh();
                        // A null result means a failed or unreadable reply. The previous rows stay
                        // in place.
                        if (result == null) {
                            showToast(R.string.workflow_network_failed_msg);
                            return;
                        }
                        workflows.clear();
                        workflows.addAll(result);
                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility(workflows.isEmpty() ? View.VISIBLE : View.GONE);
                        emptyView.setText(R.string.no_apply_content);
                    }
                });
            }
        });
        builder.start();
    }

    /** The "data" array of a successful reply; null for a failed or unreadable reply. */
    private static List<WorkflowEntity> parse(String resultData) {
        try {
            if (TextUtils.isEmpty(resultData)) {
                return null;
            }
            JsonObject json = new JsonParser().parse(resultData).getAsJsonObject();
            // A reply without success, or with success false, counts as failed; for example
            // {"success":false} gives null.
            if (!json.has("success") || !json.get("success").getAsBoolean()) {
                return null;
            }
            JsonElement data = json.get("data");
            // A missing or non-array data element is passed on as null.
            return WorkFlowData.parseWorkflowEntity(data != null && data.isJsonArray() ? data.getAsJsonArray() : null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
