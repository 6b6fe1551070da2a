/*
 * An approver-picking screen built on the shared contact chooser. As contacts are picked, a static
 * item handler redraws the bottom bar with their names. A static right-button listener turns the
 * chosen contacts into an assignUserID list inside the form data read from the intent, then hands
 * that form and the attachment set to FileNetService for upload. The upload result comes back
 * through resultCallback, which onCreate registers under the same type code that the submit step
 * stamps on the form. Both static helpers point at the most recently created instance, from
 * onCreate until onDestroy clears them.
 */
package com.garsadex.pocket.workflow.activity.apply;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.activity.CoStructActivity;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.roster.activity.chooser.event.ChooserEvent;
import com.garsadex.pocket.roster.activity.chooser.view.ChooserBottomBar;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.task.TaskCallback;
import com.garsadex.pocket.utils.filenet.service.FileNetService;
import com.garsadex.pocket.utils.filenet.service.ObjectKey;
import com.garsadex.pocket.utils.filenet.service.NotifyListener.NotifyPayload;
import com.garsadex.pocket.utils.filenet.upload.UploadInfo;
import com.garsadex.pocket.workflow.common.support.ApplyRequestHelper;
import com.garsadex.pocket.workflow.entity.request.WorkflowFormData;
import com.garsadex.pocket.workflow.entity.response.StartProcessResp;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NewApplyChooseApprovalerActivity extends CommonChooseActivity {

    public static final String LOG_TAG = NewApplyChooseApprovalerActivity.class.getSimpleName();

    private String title = "";

    private String tipText = "";
    private Set<UploadInfo> uploadInfo = new LinkedHashSet<UploadInfo>();
    private WorkflowFormData startParams = new WorkflowFormData();

    /**
     * Handle returned when resultCallback is registered with the file service. Both finish and the
     * callback itself pass it back to unregister.
     */
    private ObjectKey requestHandle;

    /**
     * Handles the start-process result. A StartProcessResp with success true opens the finish
     * screen with the new task and process instance ids and closes this screen. With success false
     * the server message is shown. Any other payload, including null, shows the generic failure
     * toast.
     */
    protected TaskCallback resultCallback = new TaskCallback() {

        @Override
        public void onResult(Object value) {
            // A result that arrives after the screen began finishing or was destroyed is dropped,
            // and the callback unregisters itself so it is not called again.
            if (isFinishing() || isActivityDestroyed()) {
                FileNetService.getInstance().unregister(requestHandle, this);
                return;
            }
            // onRefresh runs before the payload is inspected, so it runs on every branch below,
            // including the failure toasts.
            onRefresh();
            NotifyPayload payload = (NotifyPayload) value;
            if (null != payload && payload.data instanceof StartProcessResp) {
                StartProcessResp data = (StartProcessResp) payload.data;
                AppLogger.info("StartProcessResp", "StartProcessResp=" + data);
                if (null != data && data.success) {
                    AppRouter.WorkflowIntents.startApplyFinish(NewApplyChooseApprovalerActivity.this,
                            data.data.taskInstID, data.data.processInstID, "all");
                    finish();
                } else if (null != data && !data.success) {
                    showCenterToast(data.msg);
                } else {
                    showCenterToastById(R.string.action_fail);
                }

            } else {
                showCenterToastById(R.string.action_fail);
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers under the same type code that submitApprovers later writes into
        // startParams.type. The registration happens here, before any submit is possible, so a
        // result cannot arrive without a listener.
        requestHandle = ApplyRequestHelper.createFileService(-88887, resultCallback);
        EventBus.getDefault().register(this);
        // Points both singletons at this instance so chooser clicks reach showApproverSummary and
        // submitApprovers. onDestroy sets them back to null.
        ApproverChooserCallback.getInstance().activity = this;
        ApplyRightClickListener.getInstance().activity = this;
    }

    @Override
    public void readIntent() {
        // Missing title or tip extras fall back to empty strings. This keeps tipText non-null for
        // the indexOf and length calls in showApproverSummary.
        super.readIntent();
        Intent i = getIntent();
        if (null != i) {
            if (i.hasExtra("extra_title")) {
                title = i.getStringExtra("extra_title");
            } else {
                title = "";
            }

            if (i.hasExtra("extra_tipBar_text")) {
                tipText = i.getStringExtra("extra_tipBar_text");
            } else {
                tipText = "";
            }

            // 附件数据
            uploadInfo = (Set<UploadInfo>) i.getSerializableExtra("extra_submit_params_uploadInfo");

            // 提交的基本信息
            startParams = (WorkflowFormData) i.getSerializableExtra("extra_submit_params_data");

        }
    }

    /**
     * Receives chooser events through the EventBus registration made in onCreate. It re-posts to
     * the UI thread and returns there when the event or any of its payload, source or extras is
     * null.
     */
    @Subscribe
    public void onEventMainThread(final ChooserEvent<ChooserParamHolder> event) {
        AppLogger.info(LOG_TAG, "======onEventMainThread==>AsyncChooseCompleteEvent======event=" + event);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (event == null || event.payload == null || event.source == null || event.extras == null) {
                    return;
                }
            }

        });
    }

    /**
     * Process-wide singleton that the chooser calls on item clicks. onItemIntercept returns false,
     * so clicks are never intercepted.
     */
    public static class ApproverChooserCallback implements ChooserParamHolder.ItemClickHandler {

        private static ApproverChooserCallback instance = null;
        public NewApplyChooseApprovalerActivity activity;

        public static ApproverChooserCallback getInstance() {

            if (null == instance) {
                instance = new ApproverChooserCallback();
            }
            return instance;
        }

        private ApproverChooserCallback() {
        }

        @Override
        public boolean onItemIntercept(Activity activity, AdapterView<?> adapterView, View view, int index, long position,
                ListView listView, List<Object> chosenItems) {
            return false;
        }

        @Override
        public void onItemChosen(Activity activity, AdapterView<?> adapterView, View view, int index, long position,
                ListView listView, List<Object> chosenItems) {

            // The summary is built from the application-level chooser's chosen contacts rather
            // than from the chosenItems argument.
            List<Contact> approvers = MoaApplication.getInstance2().getRosterChooser().getChosenContacts();
            ChooserBottomBar reminderAlertView = MoaApplication.getInstance2().getChooserSelector();
            // The field is null whenever no approver screen is alive, because onDestroy clears it,
            // so the summary is then skipped.
            if (null != this.activity) {
                this.activity.showApproverSummary(reminderAlertView, approvers);
            }

            // 更新数据
            if (activity instanceof CommonChooseActivity) {
                ((CommonChooseActivity) activity).updateAlertView();
            } else if (activity instanceof CoStructActivity) {
                ((CoStructActivity) activity).updateAlertView();
            }
        }

        @Override
        public void onResult(Context context, Object result) {
            if (result instanceof Contact) {
                Contact pickupContact = (Contact) result;
            }
        }

    }

    /**
     * Singleton for the chooser's right title button. Toasts and the loading view go to the
     * activity passed in, while the submit logic runs on the live approver screen held in the
     * field.
     */
    public static class ApplyRightClickListener implements ChooserParamHolder.ClickListener {

        private static ApplyRightClickListener instance = null;
        public NewApplyChooseApprovalerActivity activity;

        public static ApplyRightClickListener getInstance() {

            if (null == instance) {
                instance = new ApplyRightClickListener();
            }
            return instance;
        }

        private ApplyRightClickListener() {
        }

        @Override
        public void onClick(BaseFragmentActivity activity) {
            AppLogger.info(LOG_TAG, "======onClick==>======");
            if (null != this.activity) {
                List<Contact> approvers = MoaApplication.getInstance2().getRosterChooser().getChosenContacts();
                this.activity.submitApprovers(activity, approvers);
            }
        }
    }

    /**
     * With approvers, names are joined with "、" and formatted into choose_approver_alert, for
     * example A and B give "A、B". With none, please_choose_approver is formatted with tipText, and
     * that text is highlighted in its own colour. The bar is made visible in both cases.
     */
    public void showApproverSummary(ChooserBottomBar reminderAlertView, List<Contact> approvers) {

        reminderAlertView.setBackgroundColor(this.getResources().getColor(com.jalnenix.pullrefresh.R.color.white));
        CharSequence summaryChars = "";
        if (CollectionUtils.isNotEmpty(approvers)) {
            String chosenNames = "";
            for (Contact contact : approvers) {
                chosenNames += contact.getName() + "、";
            }
            // Drops the one trailing separator left by the loop: "A、B、" becomes "A、B". An empty
            // string is left as it is.
            chosenNames = (TextUtils.isEmpty(chosenNames)) ? chosenNames : chosenNames.substring(0, chosenNames.length() - 1);
            summaryChars = getString(R.string.choose_approver_alert, chosenNames);
            reminderAlertView.setTextColor(Color.parseColor("#ef7510"));
        } else {
            reminderAlertView.setTextColor(Color.parseColor("#757c8a"));
            String text = getString(R.string.please_choose_approver, tipText);
            // The highlight covers the first occurrence of tipText in the formatted string. An
            // empty tipText gives a zero-length span at index 0.
            int pos = text.indexOf(tipText);
            int endPos = pos + tipText.length();
            SpannableStringBuilder sb = new SpannableStringBuilder(text);
            sb.setSpan(new ForegroundColorSpan(Color.parseColor("#ffdf00")), pos, endPos,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            summaryChars = sb;
        }
        reminderAlertView.setText(summaryChars);
        reminderAlertView.setVisibility(View.VISIBLE);

    }

    /**
     * Refuses with a toast when no contact is chosen or the network is down, and does nothing else
     * in those cases. Otherwise it shows the loading view and builds one map per contact. For
     * example, two contacts give [{value: serverId1, text: name1}, {value: serverId2, text:
     * name2}] under assignUserID in startParams.extras.
     */
    public void submitApprovers(BaseFragmentActivity activity, List<Contact> list) {
        if (!CollectionUtils.isNotEmpty(list)) {
            activity.showCenterToastById(R.string.select_approval_person);
            return;
        }
        if (!NetChangeReciver.isNetworkAvailable()) {
            activity.showCenterToastById(R.string.workflow_network_failed_msg);
            return;
        }
        activity.showLoading(R.string.commiting);
        {
            List<Map<String, Object>> assignUserID = new ArrayList<Map<String, Object>>();
            for (Contact contact : list) {
                Map<String, Object> contactMap = new HashMap<String, Object>();
                contactMap.put("value", contact.getServerId());
                contactMap.put("text", contact.getName());
                assignUserID.add(contactMap);
            }
            AppLogger.info(LOG_TAG, "mStartProcessParams.mPostParams=" + startParams.extras);
            if (null == startParams.extras) {
                // Creates extras when absent so the assignUserID put below always has a map to
                // write into.
                startParams.extras = new HashMap<String, Object>();
            }
            if (null != startParams && null != startParams.extras) {
                startParams.extras.put("assignUserID", assignUserID);
            }
            // Must match the code used to register resultCallback in onCreate.
            startParams.type = -88887;
            if (null != startParams.extras) {
                AppLogger.info(LOG_TAG, startParams.extras.toString());
            }
            // Uploads the attachments together with the form. The outcome arrives later through
            // resultCallback, not as a return value.
            FileNetService.getInstance().uploadFiles(NewApplyChooseApprovalerActivity.this.uploadInfo, startParams);
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the singleton references stops them from calling into a destroyed screen.
        // Unregistering from EventBus balances the registration in onCreate.
        super.onDestroy();
        ApproverChooserCallback.getInstance().activity = null;
        ApplyRightClickListener.getInstance().activity = null;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void finish() {
        // Unregisters the result callback on every finish, including the success path that
        // finishes from inside the callback.
        super.finish();
        FileNetService.getInstance().unregister(requestHandle, resultCallback);
    }
}
