/*
 * Asks the server to restore one workflow instance, identified by a long id taken from the
 * launching intent. readExtras reads that id and closes the screen when it is missing or negative.
 * Tapping the tip button shows a progress message and calls collectContactIds, which posts the id
 * as JSON. The reply is handled on the UI thread: success returns RESULT_OK carrying the same id
 * and closes the screen, and anything else shows an error message.
 */
package com.garsadex.pocket.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garsadex.pocket.loader.HttpAsyncThread;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.workflow.common.WorkflowUrls;
import com.garsadex.procuratorate.R;

import java.util.List;

public class RestoreWorkflowActivity extends BaseRestoreActivity {
    
    private static final String TAG27 = RestoreWorkflowActivity.class.getSimpleName();
    private long processInstId;
    /**
     * Intent key used in both directions: it reads the workflow id on launch and hands the
     * restored id back in the result intent.
     */
    public static String EXTRA_PROCESS_INST_ID = "extra_process_inst_id";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTipButtonListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                showProgress(R.string.restoring);
                collectContactIds();
            }
        });
        setTipText("恢复后，相关人员将重新可以看见该流程");
        setTitleText(getString(R.string.restore_the_workflow_title));
    }
    
    @Override
    protected void readExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            // -1 is the default when the extra is absent, so the check below closes the screen
            // both for a missing id and for any negative one.
            processInstId = intent.getLongExtra(EXTRA_PROCESS_INST_ID, -1);
            if (processInstId < 0) {
                finish();
            }
        }
    }
    
    @Override
    public void onFollowmenChosen(List<Long> ids) {
    }
    
    // 向服务器发送恢复流程请求
    private void collectContactIds() {
        // Posts {"processInstId": id} as a JSON body to the recoverProcess action; the relative
        // path goes through WorkflowUrls.appendAuthParams before the request is built.
        String url = WorkflowUrls.appendAuthParams("srv.action?method=recoverProcess&v=32");

        HttpAsyncThread.Builder builder = new HttpAsyncThread.Builder();
        builder.setUrl(url);
        builder.setMethod(HttpAsyncThread.HttpMethod.JSON);
        JsonObject body = new JsonObject();
        body.addProperty("processInstId", processInstId);
        builder.setPostBody(body.toString());
        builder.setCallback(new HttpAsyncThread.Callback() {

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(final String resultData) {
                AppLogger.info(TAG27, "del process resultData=" + resultData);
                // The reply can arrive after the user has left, so nothing is touched once the
                // activity is finishing or destroyed; the UI work is then posted with
                // runOnUiThread.
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        onRefresh();
                        String msg = "";
                        if (!TextUtils.isEmpty(resultData)) {
                            try {
                                JsonObject response = new JsonParser().parse(resultData).getAsJsonObject();
                                // A reply that is not a JSON object, or that has no success field,
                                // throws here, and the catch turns it into the generic action_fail
                                // message.
                                boolean success = response.get("success").getAsBoolean();
                                if (response.has("msg")) {
                                    msg = response.get("msg").getAsString();
                                }
                                // On success the result intent carries the id back to the caller,
                                // and the return skips showError; on failure the server's msg, if
                                // present, is shown instead.
                                if (success) {
                                    Intent intent = new Intent();
                                    intent.putExtra(EXTRA_PROCESS_INST_ID, processInstId);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                    return;
                                }
                            } catch (Exception e) {
                                AppLogger.info(TAG27, Log.getStackTraceString(e));
                                msg = getString(R.string.action_fail);
                            }
                        } else {
                            msg = getString(R.string.action_fail);
                        }
                        showError(msg);
                    }
                });
            }
        });
        builder.start();
    }
}
