/*
 * Lets the user pick an approver and then submits the workflow form, together with its upload set
 * from the intent, through FileNetService. onCreate registers startProcessCallback under the same
 * number that the submit handler later writes into submitData.type, and the callback reports the
 * outcome. Success opens the apply-finish screen and closes this one; failure shows a toast. The
 * callback is unregistered in finish, or on the first result that arrives after the activity is
 * closing.
 */
package com.garsadex.pocket.workflow.activity.apply;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.utils.task.TaskCallback;
import com.garsadex.pocket.utils.filenet.service.FileNetService;
import com.garsadex.pocket.utils.filenet.service.NotifyListener;
import com.garsadex.pocket.utils.filenet.service.ObjectKey;
import com.garsadex.pocket.utils.filenet.upload.UploadInfo;
import com.garsadex.pocket.workflow.base.BaseChooseApprovalerActivity;
import com.garsadex.pocket.workflow.common.WorkflowOptionLookup;
import com.garsadex.pocket.workflow.entity.request.WorkflowFormData;
import com.garsadex.pocket.workflow.entity.response.StartProcessResp;
import com.garsadex.procuratorate.R;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ApplyChooseApprovalerActivity extends BaseChooseApprovalerActivity {
    public static final String TAG = ApplyChooseApprovalerActivity.class.getSimpleName();

    private ObjectKey filenetTask;

    /**
     * Receives the upload/start result as a NotifyPayload; anything other than a StartProcessResp
     * in it is treated as a failure.
     */
    protected TaskCallback startProcessCallback = new TaskCallback() {
        @Override
        public void onResult(Object result) {
            // A result arriving after the screen is closing unregisters the callback and is
            // otherwise ignored.
            if (isFinishing() || isActivityDestroyed()) {
                FileNetService.getInstance().unregister(filenetTask, this);
                return;
            }

            // onRefresh runs before the payload is checked, so it is reached on every outcome of a
            // live activity.
            onRefresh();
            NotifyListener.NotifyPayload notifyPayload = (NotifyListener.NotifyPayload) result;
            if (notifyPayload == null || !(notifyPayload.data instanceof StartProcessResp)) {
                showCenterToastById(R.string.action_fail);
                return;
            }

            StartProcessResp rp = (StartProcessResp) notifyPayload.data;
            if (rp != null && rp.success) {
                // The new task and process instance ids from the response are passed on to the
                // finish screen.
                AppRouter.WorkflowIntents.startApplyFinish(ApplyChooseApprovalerActivity.this,
                        rp.data.taskInstID, rp.data.processInstID, "all");
                finish();
            } else if (rp != null && !rp.success) {
                showCenterToast(rp.msg);
            } else {
                showCenterToastById(R.string.action_fail);
            }
        }
    };

    private String title = "";
    private String tipText = "";
    private Set<UploadInfo> uploadInfo = new LinkedHashSet<>();
    private WorkflowFormData submitData = new WorkflowFormData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filenetTask = WorkflowOptionLookup.ApplyRequestHelper.createFileService(-88887, startProcessCallback);
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        // The submit button starts disabled; the title is whatever loadExtraContacts had stored
        // when this runs.
        titleBar.getRightView(0).setEnabled(false);
        titleBar.setCenterTextValue(title);
    }

    @Override
    public void finish() {
        super.finish();
        FileNetService.getInstance().unregister(filenetTask, startProcessCallback);
    }

    /**
     * 读取页面传入的参数
     */
    @Override
    public void loadExtraContacts() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("extra_title")) {
                title = intent.getStringExtra("extra_title");
            } else {
                title = "";
            }
            if (intent.hasExtra("extra_tipBar_text")) {
                tipText = intent.getStringExtra("extra_tipBar_text");
            } else {
                tipText = "";
            }
            // Both submit extras replace the defaults outright, so a missing extra leaves the
            // field null.
            uploadInfo = (Set<UploadInfo>) intent.getSerializableExtra("extra_submit_params_uploadInfo");
            submitData = (WorkflowFormData) intent.getSerializableExtra("extra_submit_params_data");
        }
    }

    /**
     * 提交按钮事件
     */
    @Override
    public void onTitleRightBtnClick(View v) {
        if (!NetChangeReciver.isNetworkAvailable()) {
            showCenterToastById(R.string.workflow_network_failed_msg);
            return;
        }

        // Progress is shown before the approver check, which is why the no-approver path calls
        // onRefresh before its toast.
        showProgress(R.string.commiting);

        if (selectedContact == null) {
            onRefresh();
            showCenterToastById(R.string.select_approval_person);
            return;
        }

        if (selectedContact != null && (selectedContact.serverId <= 0 || selectedContact.name == null)) {
            AppLogger.info(TAG, "mHasChooseContact.serverId = " + selectedContact.serverId + ",  " + "mHasChooseContact.name = " + selectedContact.name);
        }

        // The approver goes into the form extras as a value/text pair made of the contact's server
        // id and name.
        Map<String, Object> assignUserID = new HashMap<String, Object>();
        assignUserID.put("value", selectedContact.getServerId());
        assignUserID.put("text", selectedContact.getName());
        AppLogger.info(TAG, "mStartProcessParams.mPostParams=" + submitData.extras);

        if (submitData.extras == null) {
            submitData.extras = new HashMap<String, Object>();
        }

        if (submitData != null && submitData.extras != null) {
            submitData.extras.put("assignUserID", assignUserID);
        }

        // The type is set to the number used when registering in onCreate.
        submitData.type = -88887;

        if (submitData.extras != null) {
            AppLogger.info(TAG, submitData.extras.toString());
        }


        // The upload runs asynchronously; the result comes back through startProcessCallback.
        FileNetService.getInstance().uploadFiles(uploadInfo, submitData);
    }

    @Override
    protected void refreshSelection() {
        alertTextView.setTextColor(Color.WHITE);
        if (selectedContact != null) {
            String text = getString(R.string.choose_approver_alert, selectedContact.getName());
            alertTextView.setBackgroundColor(Color.parseColor("#ef7510"));
            alertTextView.setText(text);
        } else {
            alertTextView.setBackgroundColor(Color.parseColor("#757c8a"));
            String fullString = getString(R.string.please_choose_approver, tipText);
            // The tip text is located inside the formatted message so only that part is coloured.
            // Example: "Please choose the department head" with tip "department head" gives a span
            // from 18 to 33.
            int keywordStart = fullString.indexOf(tipText);
            int keywordEnd = keywordStart + tipText.length();

            SpannableStringBuilder s = new SpannableStringBuilder(fullString);
            s.setSpan(new ForegroundColorSpan(Color.parseColor("#ffdf00")), keywordStart, keywordEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            alertTextView.setText(s);
        }
    }
}
