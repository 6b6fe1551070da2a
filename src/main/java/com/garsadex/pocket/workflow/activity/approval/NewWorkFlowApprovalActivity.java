/*
 * Shows one workflow instance and lets the user agree, refuse, modify, delete or add signers to
 * it, with a handwritten signature when the instance requires one. onCreate builds the views,
 * reads the intent ids and builds the detail URL. loadData fetches and parses the detail, and
 * onWorkflowLoaded binds it to the header, the footer and the timeline list backed by
 * approvalRecords. Agree and refuse either post an opinion straight away or first pass through the
 * signature pad, which saves a JPEG and either stores the request in pendingRequest for a picker
 * screen or uploads it. Uploads carry requestTimestamp, and the matching UploadSignImageEvent
 * later triggers the actual submission. workflowDetail, approvalRecords, pendingRequest and
 * selectedStep are shared by all these paths.
 */
package com.garsadex.pocket.workflow.activity.approval;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.garsadex.moa.MOA_JNI;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.StoragePaths;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.GsonUtils;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.crm_backpay.service.BackpayService;
import com.garsadex.pocket.crm_order.service.CrmOrderConverter;
import com.garsadex.pocket.expenses.vo.ApprovalStepVo;
import com.garsadex.pocket.loader.HttpAsyncThread;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.sangforwidget.toast.SignToast;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.FreeListView;
import com.garsadex.pocket.uin.common.FreePullListView;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.filenet.upload.UploadInfo;
import com.garsadex.pocket.workflow.ApprovalPersonPicker;
import com.garsadex.pocket.workflow.adapter.WorkflowTimelineAdapter;
import com.garsadex.pocket.workflow.common.WorkflowUrls;
import com.garsadex.pocket.workflow.entity.ApprovalRecordEntity;
import com.garsadex.pocket.workflow.entity.ProcessDetail;
import com.garsadex.pocket.workflow.entity.ProcessShortInfo;
import com.garsadex.pocket.workflow.entity.UidContact;
import com.garsadex.pocket.workflow.entity.request.UploadSignImageReq;
import com.garsadex.pocket.workflow.entity.response.BaseWorkflowResp;
import com.garsadex.pocket.workflow.event.UploadSignImageEvent;
import com.garsadex.pocket.workflow.parsejson.WorkflowJsonParser;
import com.garsadex.pocket.workflow.pojo.WorkflowEntity;
import com.garsadex.pocket.workflow.service.WorkflowHttpService;
import com.garsadex.pocket.workflow.widget.ApprovalFooterView;
import com.garsadex.pocket.workflow.widget.ApprovalHeaderView;
import com.garsadex.pocket.workflow.widget.SignaturePadView;
import com.garsadex.procuratorate.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 通用审批界面
 */
public class NewWorkFlowApprovalActivity extends BaseApprovalActivity implements OnClickListener {

    /**
     * Tag passed to AppLogger and Log by every log call in this screen.
     */
    public static final String TAG = NewWorkFlowApprovalActivity.class.getSimpleName();


    /**
     * The signature pad's cancel, confirm and clear buttons; they are looked up in
     * showSignaturePad and stay null until the pad is first opened.
     */
    protected Button leftButton;
    protected Button rightButton;
    protected Button clearButton;

    /**
     * Added to the list as its header in initViews and kept GONE until a detail with flagSet
     * arrives.
     */
    protected ApprovalHeaderView approvalHeader;// 头部
    /**
     * bottomLayout and modifyLayout are not driven here; both are handed to
     * approvalHeader.bindData, which decides their content.
     */
    protected LinearLayout bottomLayout;//通过拒绝
    protected LinearLayout modifyLayout;//修改
    protected ApprovalFooterView footerView;//底部

    /**
     * Pull list used only as a container (pulling is disabled in initViews); stepsList is the list
     * view inside it that shows the timeline.
     */
    protected FreePullListView stepsListView;
    protected FreeListView stepsList;//进度条
    /**
     * Backed directly by approvalRecords, so every change to that list must be followed by
     * notifyDataSetChanged to show up.
     */
    protected WorkflowTimelineAdapter stepAdapter;
    /**
     * Last detail accepted while online; null before the first load or after a failed parse, and
     * read by the delete, add-sign and signature paths.
     */
    protected ProcessDetail workflowDetail;

    /**
     * Looked up lazily in showSignaturePad, so both stay null until the first agree or refuse that
     * needs a signature.
     */
    protected RelativeLayout signaturePadLayout;
    protected SignaturePadView signaturePadView;

    /**
     * Timeline rows in display order; index 0 is the newest row, which the current-handler merge
     * and the add-sign updates edit in place.
     */
    protected LinkedList<ApprovalRecordEntity> approvalRecords = new LinkedList<ApprovalRecordEntity>();

    /**
     * Set from the request-19 result; while non-null, addReimbursementData adds reimbursement
     * fields to every opinion payload.
     */
    private ApprovalStepVo selectedStep = null;
    /**
     * True only after the pad reports strokes; the confirm button refuses to submit while it is
     * false.
     */
    protected boolean signed = false;
    /**
     * Set in submitSignatureImage when a picker or reject list has to run first, and cleared in
     * showSignaturePad or on a direct upload; while set, onEventMainThread ignores upload events.
     */
    protected UploadSignImageReq pendingRequest = null;//需要选下一节点处理人或退回节点时暂存的签名请求
    /**
     * Fixed when the activity is created and copied into every upload request as timeKey;
     * onEventMainThread only acts on events whose timeKey equals it.
     */
    protected long requestTimestamp = System.currentTimeMillis();


    /**
     * After the initial load it shows the bubble and sets isRefreshing, so the onStart that
     * follows onCreate skips one action-button refresh.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must exist before readIntentExtras and the title bar. The ids read by readIntentExtras must be set
        // before the detail URL is built.
        super.onCreate(savedInstanceState);


        setContentView(R.layout.workflow_approval_layout);
        initViews();
        readIntentExtras();//初始化参数
        initTitleBar();//初始化标题栏View

        urlPath = buildApplyMsgUrl();//详情接口地址
        // Needed for onEventMainThread to receive upload results; onDestroy undoes it.
        EventBus.getDefault().register(this);//注册事件


        AppLogger.info(TAG, "==========onCreate进入流程审批界面=========");


        showError("");
        loadData();
        showBubble(getString(R.string.workflow_bubble_desc));//显示气泡
        // Consumed by the next onStart, which then resets it to false.
        isRefreshing = true;
    }

    /**
     * Handles the roster chooser's return into this single instance: has_choose_type 1 means
     * contacts were chosen. request_code 33 then submits add-sign without the reimburse flag and
     * 34 submits it with the flag; any other code is only logged.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int chooseResult = intent.getIntExtra("has_choose_type", 0);
        if (chooseResult == 1) {
            int req = intent.getIntExtra("request_code", -1);
            if (req == 33) {
                submitAddSign(false);
            } else if (req == 34) {
                submitAddSign(true);
            } else {
                AppLogger.info("ADD_SIGN", "onNewIntent requestCode = " + req);
            }
        } else {
            AppLogger.info("ADD_SIGN", "onNewIntent mChooseResult = " + chooseResult);
        }
        // reset
        ChooserParamHolder.resetAll();
    }

    /**
     * Action buttons are refreshed only on a return (isRefreshing false) after the bubble was
     * shown; both flags are cleared each time, so one return triggers at most one refresh.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!isRefreshing && isBubbleShown) {
            WorkflowApprovalHelper.updateActionButtons(this);
        }
        isRefreshing = false;
        isBubbleShown = false;
    }

    //加载数据
    @Override
    public void loadData() {
        HttpAsyncThread.Builder builder = new HttpAsyncThread.Builder();
        builder.setUrl(urlPath);//详情接口部分
        builder.setMethod(HttpAsyncThread.HttpMethod.GET);
        AppLogger.info(TAG, "workflow-->UrlPath=" + urlPath);
        builder.setCallback(new HttpAsyncThread.HttpCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish(String s) {
                AppLogger.info(TAG, "data=" + s);
                // Drops the response once the activity is finishing or destroyed, because the
                // views it would update are going away.
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }
                final ProcessDetail detail = WorkflowJsonParser.parseWorkflow(NewWorkFlowApprovalActivity.this, s);
                // A null parse result is still forwarded; onWorkflowLoaded turns it into the
                // generic failure toast when the network is up.
                if (null != detail) {
                    detail.resolveContacts();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onWorkflowLoaded(detail);
                    }
                });
            }
        });
        builder.start();
    }

    //数据回调
    private void onWorkflowLoaded(ProcessDetail data) {
        AppLogger.info(TAG, "==========onLoadFinished请求任务王成=========");
        onRefresh();
        if (!NetChangeReciver.isNetworkAvailable()) {
            showNullRefresh();
        } else {
            hideNullRefresh();
            workflowDetail = data;
            // Only a detail with flagSet is bound; the header and footer were hidden in initViews
            // and become visible here.
            if (workflowDetail != null && workflowDetail.flagSet) {
                if (approvalHeader.getVisibility() == View.GONE) {
                    approvalHeader.setVisibility(View.VISIBLE);
                }
                if (footerView.getVisibility() == View.GONE) {
                    footerView.setVisibility(View.VISIBLE);
                }
                // Lets the detail redraw the timeline when its contacts resolve; the null checks
                // skip the redraw if the list or adapter is not ready.
                workflowDetail.callback = new ProcessDetail.ContactResolveListener() {
                    @Override
                    public void onResolved() {
                        if (null != stepsList && null != stepsList.getAdapter() && null != stepAdapter) {
                            stepAdapter.notifyDataSetChanged();
                        }
                    }
                };
                // signatureValid controls both whether timeline rows are editable and whether
                // agree and refuse go through the signature pad.
                stepAdapter.setEditable(workflowDetail.signatureValid);
                // The button name picks the action. Agree accepts a blank opinion and sends "";
                // refuse needs a non-blank reason or shows a toast and returns; modify opens the
                // modify screen.
                approvalHeader.setOnApprovalSubmitListener(new ApprovalHeaderView.ApprovalSubmitListener() {

                    @Override
                    public void onSubmit(EditText et, int id, String name) {
                        if ("agree".equals(name)) {
                            String text = et.getText().toString();
                            if (text == null || TextUtils.isEmpty(text.trim())) {
                                text = "";
                            }
                            text = (text == null ? "" : text.trim());

                            // With a required signature the trimmed text is handed to the pad, and
                            // it is submitted only after the user signs and confirms.
                            if (workflowDetail != null) {
                                if (!workflowDetail.signatureValid) {
                                    submitApproval(workflowDetail, taskInstanceId, text, "");
                                } else {
                                    showSignaturePad(text, "agree");
                                }
                            }
                        } else if ("refuse".equals(name)) {
                            String text = et.getText().toString();
                            if (text == null || TextUtils.isEmpty(text.trim())) {
                                showCenterToastById(R.string.workflow_refuse_reason);
                                return;
                            }

                            text = (text == null ? "" : text.trim());
                            if (workflowDetail != null) {
                                if (!workflowDetail.signatureValid) {
                                    submitReject(workflowDetail, taskInstanceId, text, "");
                                } else {
                                    showSignaturePad(text, "refuse");
                                }
                            }
                        } else if ("modify".equals(name)) {
                            try {
                                // Long.parseLong throws on a null or non-numeric
                                // processInstanceId; the outer catch logs it and nothing opens.
                                WorkflowModifyLauncher.startModifyActivity(NewWorkFlowApprovalActivity.this, Long.valueOf(Long.parseLong(processInstanceId)), taskInstanceId, workflowDetail.processTypeId, workflowDetail);
                                try {
                                    EventBus.getDefault().unregister(this);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                footerView.setDeleteOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDelete();
                    }
                });


                approvalHeader.setTaskInstId(taskInstanceId);//把taskId带入众人审批
                approvalHeader.setProcessInstanceId(processInstanceId);

                approvalHeader.bindData(workflowDetail, bottomLayout, modifyLayout);

                // Concatenating with "" turns the id into a String so it can be compared with
                // workflowDetail.userId.
                String currentUserId = MoaApplication.getInstance2().getCurrentUserId() + "";

                // Delete is always shown when state is 2. Otherwise it is shown only if the
                // current user is the applicant, there is exactly one record, and the current
                // handler is not the applicant. Example: state 1, applicant viewing, one record,
                // currentRecord.uid equal to userId gives GONE through the inner branch.
                if (workflowDetail.state != 2 && (!currentUserId.equals(workflowDetail.userId) || workflowDetail.approvalRecords == null || workflowDetail.approvalRecords.size() != 1)) {
                    footerView.setDeleteVisibility(View.GONE);
                } else {
                    if (workflowDetail.state != 2 && workflowDetail.currentRecord != null && workflowDetail.userId != null && workflowDetail.userId.equals(workflowDetail.currentRecord.uid)) {
                        footerView.setDeleteVisibility(View.GONE);
                    } else {
                        footerView.setDeleteVisibility(View.VISIBLE);
                    }
                }

                // Use-help appears only for state 3, only for the applicant, only for non-inner
                // processes, and only when isRequesting (from extra_from_delete_flag) is false.
                if (workflowDetail.state == 3 && currentUserId.equals(workflowDetail.userId) && !workflowDetail.isInnerProcess && !isRequesting) {
                    footerView.setUseHelp(View.VISIBLE, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ProcessShortInfo processShortInfo = new ProcessShortInfo();
                            // The literal string "null" and the empty string both count as
                            // missing; workflowDetail itself is patched before ProcessShortInfo
                            // copies from it.
                            if ("null".equals(workflowDetail.processInstId) ||
                                    TextUtils.isEmpty(workflowDetail.processInstId)) {
                                workflowDetail.processInstId = processInstanceId;
                            }
                            processShortInfo.fillFrom(workflowDetail);

                            Intent intent = new Intent(NewWorkFlowApprovalActivity.this, WorkflowUseHelpActivity.class);
                            // CLEAR_TOP with SINGLE_TOP reuses an existing help screen in the task
                            // instead of stacking a second one.
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("EXTRA_PROCESSINSTID", processInstanceId);
                            intent.putExtra("extra_process_short_info", processShortInfo);
                            startActivity(intent);
                        }
                    });
                } else {
                    footerView.setUseHelp(View.GONE, null);
                }
                stepAdapter.setStatus(workflowDetail.state);
                // Records are replaced on each load, so the current-handler merge below always
                // starts from the server's list.
                if (workflowDetail.approvalRecords != null) {
                    approvalRecords.clear();
                    approvalRecords.addAll(workflowDetail.approvalRecords);
                    //波浪线联系人解析
                    if (workflowDetail.currentRecord != null) {
                        ApprovalRecordEntity lastRecord = approvalRecords.get(0);
                        // Missing or non-numeric step numbers become 0 through parseSeqNo, so they
                        // compare as step 0.
                        int lastSeqNo = parseSeqNo(lastRecord.seqNo);
                        int curSeqNo = parseSeqNo(workflowDetail.currentRecord.seqNo);

                        String lastCid = lastRecord.cid;
                        String curCid = workflowDetail.currentRecord.cid;

                        // Example: newest row seq 3 cid "a" and current seq 3 cid "a" attach the
                        // handler to that row. Current seq 4 inserts a new top row, and so does
                        // any current handler when the newest row is a reject. Newest row 99 with
                        // current 2 inserts. Newest row 3 cid "a" with current 2 cid "b" matches
                        // no branch and adds nothing.
                        if (curSeqNo <= lastSeqNo && !"reject".equals(lastRecord.opinion)) {
                            if ((curCid != null && curCid.equals(lastCid)) || (curCid == null && lastSeqNo == curSeqNo)) {
                                // 同一个节点，替换“当前处理人”（就是波浪线）
                                lastRecord.curDealUser = workflowDetail.currentRecord;
                            } else if (lastSeqNo == 99 && (curSeqNo != 99 || (curCid != null && !curCid.equals(lastCid)))) {
                                // 上一节点为知会节点，当前节点不可替换，首部插入
                                approvalRecords.addFirst(workflowDetail.currentRecord);
                            }
                        } else {
                            // 当前处理人步骤号大于上一条记录，或上一条记录为拒绝，首部插入
                            approvalRecords.addFirst(workflowDetail.currentRecord);
                        }
                    }

                    // For state 1 with addApproval 1, the top row after the merge (possibly the
                    // inserted current handler) gets addSignState 3 and addSignType 2 when
                    // hasAddApproval is 1, else 1; its curDealUser gets the same values.
                    if (workflowDetail.state == 1 && workflowDetail.addApproval == 1) {
                        ApprovalRecordEntity saveRe = approvalRecords.get(0);
                        saveRe.addSignState = 3;
                        saveRe.addSignType = workflowDetail.hasAddApproval == 1 ? 2 : 1;
                        if (saveRe.curDealUser != null) {
                            saveRe.curDealUser.addSignState = 3;
                            saveRe.curDealUser.addSignType = workflowDetail.hasAddApproval == 1 ? 2 : 1;
                        }
                    }
                    // One redraw covers the replacement, the merge and the add-sign marking above.
                    stepAdapter.notifyDataSetChanged();
                }
            } else if (workflowDetail == null) {
                // A null detail and a detail without flagSet both end in a toast; the server's
                // tempText is preferred when present.
                showCenterToastById(R.string.workflow_failed_msg);
            } else if (!workflowDetail.flagSet) {
                if (!TextUtils.isEmpty(workflowDetail.tempText)) {
                    showCenterToast(workflowDetail.tempText);
                } else {
                    showCenterToastById(R.string.workflow_failed_msg);
                }
            } else {
                showCenterToastById(R.string.workflow_failed_msg);
            }
        }
    }

    /**
     * Returns 0 for null, empty or unparsable input, e.g. "12" gives 12 and "abc" gives 0, so
     * callers cannot tell a bad value from step 0.
     */
    private int parseSeqNo(String seqNoStr) {
        int seqNo = 0;
        if (!TextUtils.isEmpty(seqNoStr)) {
            try {
                seqNo = Integer.parseInt(seqNoStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return seqNo;
    }

    /**
     * Must run before readIntentExtras and the first load, because onWorkflowLoaded and the
     * adapter callbacks use these views and approvalRecords.
     */
    protected void initViews() {
        bottomLayout = (LinearLayout) findViewById(R.id.ll_approval_layout_bottom);
        modifyLayout = (LinearLayout) findViewById(R.id.ll_modify_layout);
        stepsListView = (FreePullListView) findViewById(R.id.plv_steps_list);
        // Both pull directions are disabled, so the pull list never triggers its own refresh or
        // paging.
        stepsListView.setPullRefreshEnabled(false);
        stepsListView.setPullLoadEnabled(false);
        stepsList = stepsListView.getRefreshableView();
        stepsList.setBackgroundColor(Color.parseColor("#f6f6f6"));
        // A transparent selector keeps tapped timeline rows from showing a highlight.
        stepsList.setSelector(new ColorDrawable(Color.TRANSPARENT));
        stepAdapter = new WorkflowTimelineAdapter(this, approvalRecords);
        approvalHeader = new ApprovalHeaderView(this);
        footerView = new ApprovalFooterView(this);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_mask_layout);//根View
        stepsList.setAdapter(stepAdapter);// 步骤区
        stepsList.appendHeader(approvalHeader);//表单区
        stepsList.addFooter(footerView, null);
        // Header and footer are attached first and then hidden, so a later load only has to flip
        // their visibility.
        approvalHeader.setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);
    }

    /**
     * Does nothing without an intent. A parcelable dataitem overrides the three string extras and
     * alone supplies workflowType, and taskInstanceId is turned into "" when empty so URL building
     * never sees null from here.
     */
    protected void readIntentExtras() {//接收item
        Intent intent = getIntent();
        if (intent != null) {
            workflowEntity = (WorkflowEntity) intent.getParcelableExtra("dataitem");
            taskInstanceId = intent.getStringExtra("EXTRA_TASKINSTID");
            processInstanceId = intent.getStringExtra("EXTRA_PROCESSINSTID");
            taskOrigin = intent.getStringExtra("EXTRA_TASKORIGIN");

            isInitialized = intent.getBooleanExtra("extra_show_discuss_icon", false);

            isRequesting = intent.getBooleanExtra("extra_from_delete_flag", false);
            delMode = intent.getBooleanExtra("extra_from_delete_list", false);
            if (workflowEntity != null) {
                taskInstanceId = workflowEntity.taskInstanceId;
                processInstanceId = workflowEntity.processInstanceId;
                taskOrigin = workflowEntity.taskOrigin;
                workflowType = workflowEntity.processTypeId;
            }
            if (TextUtils.isEmpty(taskInstanceId)) {
                taskInstanceId = "";
            }
        }
    }

    /**
     * The left image button goes back, and the right container gets a centred discuss label whose
     * clicks open the workflow chat. Action buttons are updated once the bar exists.
     */
    protected void initTitleBar() {//标题栏
        titleBar = TitleBar.create(this, this, this, this, R.string.workflow_approval_title,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.view_title_left) {
                            onClickLeftTitleBtn();
                        } else if (v.getId() == R.id.view_title_right) {
                            WorkflowApprovalHelper.openWorkflowChat(NewWorkFlowApprovalActivity.this);
                        }
                    }
                }, ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER,
                RelativeLayout.class, new TitleBar.ViewDecorator() {
                    @Override
                    public void decorate(View view) {
                        RelativeLayout rlTopBanner = (RelativeLayout) view;
                        rlTopBanner.setGravity(Gravity.CENTER);
                        TextView btnDiscuss = new TextView(NewWorkFlowApprovalActivity.this);
                        btnDiscuss.setGravity(Gravity.CENTER);
                        btnDiscuss.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                        btnDiscuss.setTextColor(0xff676c70);
                        int discussPaddingLeftRight = getResources().getDimensionPixelSize(
                                R.dimen.discuss_top_right_padding_left_right);
                        btnDiscuss.setPadding(discussPaddingLeftRight, 0, discussPaddingLeftRight, 0);
                        btnDiscuss.setBackgroundResource(R.drawable.public__discuss_bubble);
                        btnDiscuss.setText(R.string.work_discuss);
                        // The label is tagged with its container, and only the container's right
                        // padding is replaced; the other paddings are kept.
                        btnDiscuss.setTag(rlTopBanner);
                        rlTopBanner.addView(btnDiscuss);
                        rlTopBanner.setPadding(rlTopBanner.getPaddingLeft(), rlTopBanner.getPaddingTop(),
                                getResources().getDimensionPixelOffset(R.dimen.discuss_top_right_margin_right),
                                rlTopBanner.getPaddingBottom());
                    }
                });
        WorkflowApprovalHelper.updateActionButtons(this);
    }

    /**
     * Only the null-refresh view is handled: it hides itself and reloads from the current urlPath.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_null_refresh:
                hideNullRefresh();
                loadData();
                break;

            default:
                break;
        }
    }

    /**
     * Plain agree path without the notifyReimburse query parameter.
     */
    private void submitApproval(ProcessDetail wfae, String tid, String opinion, String signUrl) {
        submitApprovalOpinion(wfae, tid, opinion, signUrl, false);
    }

    /**
     * When nextTask needs an assignee, nothing is posted: the picker opens and submits through its
     * own screen. Otherwise a "pass" opinion with cid "pre" is posted. The runnable given to
     * postJsonWithRetry opens the same picker with the same URL and arguments. Offline, only a
     * toast is shown.
     */
    private void submitApprovalOpinion(final ProcessDetail wfae, final String tid, final String opinion, final String signUrl, boolean notifyReimburse) {
        AppLogger.info(TAG, "wfae.needAssignNext=" + wfae.nextTask + ", start=" + System.currentTimeMillis());
        if (!NetChangeReciver.isNetworkAvailable()) {
            showCenterToastById(R.string.workflow_network_failed_msg);
        } else {
            String url;
            if (notifyReimburse) {
                // With the flag set the URL gains notifyReimburse=false; both branches end with
                // method=submitOpinion.
                url = buildUrl(tid, processInstanceId, taskOrigin) + "&method=submitOpinion&notifyReimburse=" + String.valueOf(false);
            } else {
                url = buildUrl(tid, processInstanceId, taskOrigin) + "&method=submitOpinion";
            }
            // The detail's own task id is added on top of the one inside buildUrl when the detail
            // has one.
            if (!TextUtils.isEmpty(wfae.taskInstanceId)) {
                url += "&taskInstId=" + wfae.taskInstanceId;
            }
            try {
                if (wfae.nextTask != null && wfae.nextTask.needAssign) {// 通过时是否需要进行人员选择
                    openNextExecutorPicker(url, wfae, tid, opinion, signUrl);
                } else {
                    showProgress(R.string.workflow_submiting_msg);
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("cid", "pre");
                    jsonObject.addProperty("reason", opinion);
                    jsonObject.addProperty("opinion", "pass");
                    jsonObject.addProperty("tid", tid);
                    jsonObject.addProperty("signature", signUrl);
                    // Adds reimbursement fields only while selectedStep is set, i.e. after a
                    // request-19 result.
                    addReimbursementData(jsonObject);
                    final String finalUrl = url;
                    WorkflowApprovalHelper.postJsonWithRetry(this, url, jsonObject, new Runnable() {
                        @Override
                        public void run() {
                            openNextExecutorPicker(finalUrl, wfae, tid, opinion, signUrl);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                showCenterToastById(R.string.action_fail);
                AppLogger.info(TAG, "end=" + e.toString());
            }
        }
    }

    /**
     * Needs wfae.nextTask to be non-null. Builds a locationNextExecutor descriptor holding the
     * submit URL, page settings with an empty value, the tip and the title, and the same pass
     * payload plus nextTaskID. pendingRequest travels with it so a stored signed upload can go
     * along, and request code 3001 reloads the detail on return.
     */
    private void openNextExecutorPicker(String url, ProcessDetail wfae, String tid, String opinion, String signUrl) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("action", "locationNextExecutor");
        jsonObject.addProperty("url", url);
        JsonObject pageCfg = new JsonObject();
        pageCfg.addProperty("value", "");
        String tip = wfae.nextTask.tip;
        pageCfg.addProperty("tip", tip);
        String title = getString(R.string.select_approval_person);
        pageCfg.addProperty("title", title);
        jsonObject.add("pageCfg", pageCfg);
        JsonObject jsonData = new JsonObject();
        jsonData.addProperty("nextTaskID", wfae.nextTask.nextTaskId);
        jsonData.addProperty("opinion", "pass");
        jsonData.addProperty("tid", tid);
        jsonData.addProperty("cid", "pre");
        jsonData.addProperty("reason", opinion);
        jsonData.addProperty("signature", signUrl);
        addReimbursementData(jsonData);

        jsonObject.add("jsonData", jsonData);
        ApprovalPersonPicker.open(NewWorkFlowApprovalActivity.this, title, tip, jsonObject, pendingRequest, 3001);
        AppLogger.info(TAG, "end=" + System.currentTimeMillis());
    }

    /**
     * 提交拒绝意见
     */
    private void submitReject(final ProcessDetail wfae, final String tid, String opinion, final String signUrl) {
        if (!NetChangeReciver.isNetworkAvailable()) {
            showCenterToastById(R.string.workflow_network_failed_msg);
        } else {
            String url = buildUrl(tid, processInstanceId, taskOrigin) + "&method=submitOpinion";
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("tid", tid);
            jsonObject.addProperty("opinion", "reject");
            jsonObject.addProperty("reason", opinion);
            jsonObject.addProperty("cid", "pre");
            jsonObject.addProperty("signature", signUrl);
            if (wfae != null && wfae.approvalRecords != null) {
                int currentStepNo = -1;
                try {
                    // When the current step is missing or unparsable it stays -1, and the
                    // candidate test then rejects every record.
                    currentStepNo = wfae.currentRecord != null ? Integer.parseInt(wfae.currentRecord.seqNo) : -1;
                } catch (NumberFormatException e1) {
                }
                LinkedList<ApprovalRecordEntity> list = new LinkedList<ApprovalRecordEntity>();
                // Records are scanned newest first, so candidates end up ordered from the most
                // recent earlier step backwards.
                for (int i = 0; i < wfae.approvalRecords.size(); i++) {
                    ApprovalRecordEntity record = wfae.approvalRecords.get(i);
                    int curNo = -1;
                    try {
                        // A record whose seqNo does not parse keeps -1 and is never a candidate.
                        curNo = Integer.parseInt(record.seqNo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //此处过滤掉，当前已经拒绝，跳过的节点
                    if (!"reject".equals(record.opinion) && !"jump".equals(record.opt) && !list.contains(record) &&
                            curNo != -1 && currentStepNo != -1 && curNo < currentStepNo && record.canReject) {
                        list.addLast(record);
                    }
                    // The scan stops at the step-1 record after it has been considered, so older
                    // rows are never offered.
                    if ("1".equals(record.seqNo)) {
                        break;
                    }
                }
                // 如果第一个步骤为1，那么就不跳转选择页，直接退回
                if (list.size() > 1 && !"1".equals(list.get(0).seqNo)) {
                    JsonObject jsonObjectAction = new JsonObject();
                    jsonObjectAction.addProperty("action", "locationRejectList");
                    JsonObject pageCfg = new JsonObject();
                    pageCfg.add("list", new Gson().toJsonTree(list));
                    pageCfg.addProperty("title", getString(R.string.workflow_refuse_to_title));
                    jsonObjectAction.add("pageCfg", pageCfg);
                    jsonObjectAction.addProperty("url", url);
                    jsonObjectAction.add("jsonData", jsonObject);

                    Intent intent = new Intent(NewWorkFlowApprovalActivity.this, WorkflowRejectToListActivity.class);
                    intent.putExtra("extra_param", jsonObjectAction.toString());
                    // A signed request stored by submitSignatureImage is forwarded so the reject
                    // list can send the signature along.
                    if (pendingRequest != null) {
                        intent.putExtra("extra_signature_param", pendingRequest);
                    }
                    startActivityForResult(intent, 3001);
                    return;
                } else if(list.size() == 1 || (list.size() >= 1 && "1".equals(list.get(0).seqNo))){
                    jsonObject.addProperty("cid", list.get(0).cid);
                }
            }
            showProgress(R.string.workflow_submiting_msg);
            WorkflowApprovalHelper.postJsonAndContinue(this, url, jsonObject);
        }
    }

    /**
     * The delete button only exists once a detail is bound, so workflowDetail is non-null here.
     * After confirmation, processTypeId "26" or "28" deletes a local CRM order, "27", "29", "35"
     * or "36" deletes a backpay record, and any other type GETs deleteProcessInstanceById. On
     * success the screen finishes; a failure shows a toast.
     */
    private void confirmDelete() {//删除按钮
        showConfirmDialog(getString(R.string.workflow_delete_apply_title), new OnConfirmClickListener() {
            @Override
            public void onClick(MoaAlertDialog dialog, View v) {
                dialog.dismissDialog();
                if (!NetChangeReciver.isNetworkAvailable()) {
                    showCenterToastById(R.string.workflow_network_failed_msg);
                } else {
                    showProgress(R.string.workflow_deleting_msg);
                    if ("26".equals(workflowDetail.processTypeId) ||
                            "28".equals(workflowDetail.processTypeId)) {//客户订单

                        long orderId = WorkflowModifyLauncher.getCrmOrderId(workflowDetail);
                        // An id of 0 or less means no local record was found; the progress is
                        // closed and a not-exist toast is shown instead of calling the service.
                        if (orderId > 0) {
                            CrmOrderConverter.deleteOrder(orderId, new Callback() {
                                @Override
                                public <T> void deliver(CallbackInfo<T> info) {
                                    onRefresh();
                                    if (info != null) {
                                        if (info.error) {
                                            showCenterToast(new ErrorMessages().resolveErrorString(NewWorkFlowApprovalActivity.this, info.errorCode));
                                        } else {
                                            finish();
                                        }
                                    } else {
                                        showCenterToast(getString(R.string.action_fail));
                                    }
                                }
                            });
                        } else {
                            onRefresh();
                            showCenterToastById(R.string.input_order_not_exist);
                        }
                    } else if ("27".equals(workflowDetail.processTypeId) ||
                            "29".equals(workflowDetail.processTypeId)
                            || "35".equals(workflowDetail.processTypeId)
                            || "36".equals(workflowDetail.processTypeId)) {//回款
                        long orderId = WorkflowModifyLauncher.getCrmBackpayId(workflowDetail);
                        if (orderId > 0) {
                            BackpayService.deleteBackpay(orderId, new Callback() {
                                @Override
                                public <T> void deliver(CallbackInfo<T> info) {
                                    onRefresh();
                                    if (info != null) {
                                        if (info.error) {
                                            String show = new ErrorMessages().resolveErrorString(NewWorkFlowApprovalActivity.this, info.errorCode);
                                            // For "35" and "36" the backpay app name in the error
                                            // text is swapped for the refund app name before it is
                                            // shown.
                                            if (("35".equals(workflowDetail.processTypeId) ||
                                                    "36".equals(workflowDetail.processTypeId)) && !TextUtils.isEmpty(show)) {
                                                show = show.replace(getString(R.string.app_name_crm_backpay), getString(R.string.app_name_crm_refund));
                                            }
                                            showCenterToast(show);
                                        } else {
                                            finish();
                                        }
                                    } else {
                                        showCenterToast(getString(R.string.action_fail));
                                    }
                                }
                            });
                        } else {
                            onRefresh();
                            // 回款本地数据不存在
                            if ("27".equals(workflowDetail.processTypeId) ||
                                    "29".equals(workflowDetail.processTypeId)) {
                                showCenterToastById(R.string.input_backpay_not_exist);
                            } else {
                                showCenterToastById(R.string.input_refund_not_exist);
                            }
                        }
                    } else {
                        String url = buildUrl(taskInstanceId, processInstanceId, taskOrigin)
                                + "&method=deleteProcessInstanceById";
                        WorkflowApprovalHelper.requestGetAndFinish(NewWorkFlowApprovalActivity.this, url);
                    }
                }
            }
        });
    }

    /**
     * 3001 returns from the picker or the reject list with any result code and always reloads; 19
     * returns chosen reimbursement steps; 4098 and 4099 close this screen only with RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3001) {// 拒绝到列表
            String taskId;
            String urlApplyMsg;
            // For an "all" origin the returned task id is combined with the entity's process id;
            // otherwise all three ids must be non-empty. Without data, or with missing ids, the
            // old urlPath is reloaded.
            if (workflowEntity != null && "all".equals(workflowEntity.taskOrigin)
                    && data != null) {
                taskId = data.getStringExtra("extra_workflow_task_id");
                urlApplyMsg = buildUrl(taskId, workflowEntity.processInstanceId,
                        workflowEntity.taskOrigin) + "&method=getApplyMsg";
                taskInstanceId = taskId;
                urlPath = urlApplyMsg;
            } else if (!TextUtils.isEmpty(taskInstanceId) && !TextUtils.isEmpty(processInstanceId)
                    && !TextUtils.isEmpty(taskOrigin) && data != null) {
                taskId = data.getStringExtra("extra_workflow_task_id");
                urlApplyMsg = buildUrl(taskId, processInstanceId, taskOrigin) + "&method=getApplyMsg";
                taskInstanceId = taskId;
                urlPath = urlApplyMsg;
            }
            loadData();
        } else if (requestCode == 19 && data != null) {//从选人界面回来的
            selectedStep = (ApprovalStepVo) data.getParcelableExtra("data");
            final String url = data.getStringExtra("data_content");
            if (selectedStep != null && workflowDetail != null) {
                //验签
                if (workflowDetail.signatureValid) {
                    data.getStringExtra(SignaturePadActivity.EXTRA_FILEPATH);
                    String jsonInfo = data.getStringExtra(SignaturePadActivity.EXTRA_JSON_INFO);
                    UploadInfo uploadInfo = (UploadInfo) data.getSerializableExtra(SignaturePadActivity.EXTRA_UPLOAD_INFO);

                    UploadSignImageReq req = new UploadSignImageReq();
                    req.timeKey = requestTimestamp;
                    req.content = url;
                    req.tid = taskInstanceId;
                    req.action = "agree";
                    req.uploadInfo = (uploadInfo);
                    req.uploadInfoJson = (jsonInfo);
                    req.expensesFlag = false;

                    showProgress(R.string.workflow_submiting_msg);
                    WorkflowHttpService httpService = new WorkflowHttpService();
                    httpService.uploadAttachments(req);
                } else {// 有选人和报销人
                    submitApprovalOpinion(workflowDetail, taskInstanceId, url == null ? "" : url, "", false);
                }
            }
        } else if (requestCode == 4097 && data != null) {
            data.getStringExtra(SignaturePadActivity.EXTRA_FILEPATH);
            String jsonInfo = data.getStringExtra(SignaturePadActivity.EXTRA_JSON_INFO);
            UploadInfo uploadInfo = (UploadInfo) data.getSerializableExtra(SignaturePadActivity.EXTRA_UPLOAD_INFO);
            String content = data.getStringExtra(SignaturePadActivity.EXTRA_CONTENT);
            String tId = data.getStringExtra(SignaturePadActivity.EXTRA_TID);
            String action = data.getStringExtra(SignaturePadActivity.EXTRA_ACTION);
            UploadSignImageReq req = new UploadSignImageReq();
            req.timeKey = requestTimestamp;
            req.content = content;
            req.tid = tId;
            req.action = action;
            req.uploadInfo = (uploadInfo);
            req.uploadInfoJson = (jsonInfo);
        } else if (requestCode == 4098 && resultCode == RESULT_OK) {
            finish();
        } else if (requestCode == 4099 && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * Opened for agree or refuse when a signature is required. Clearing pendingRequest keeps an
     * old stored request from blocking upload events. The click listener captures this action,
     * task and text, so confirming later submits exactly what was typed now.
     */
    private void showSignaturePad(String content, String action) {
        MyOnClickListener onClickListener = new MyOnClickListener(action, taskInstanceId, content);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.animation_signature);
        signaturePadView = (SignaturePadView) findViewById(R.id.signature_pad_view);
        signaturePadLayout = (RelativeLayout) findViewById(R.id.signature_pad_layout);
        leftButton = (Button) findViewById(R.id.ibtn_left);
        rightButton = (Button) findViewById(R.id.ibtn_right);
        clearButton = (Button) findViewById(R.id.ibtn_clear);
        this.pendingRequest = null;//上一次的历史纪录清除
        signaturePadLayout.setVisibility(View.VISIBLE);
        // Signing enables confirm and clear; both clear callbacks reset signed, so a cleared pad
        // cannot be submitted.
        signaturePadView.setOnSignedListener(new SignaturePadView.OnSignatureListener() {
            @Override
            public void onSigned() {
                rightButton.setEnabled(true);
                clearButton.setEnabled(true);
                signed = true;
            }

            @Override
            public void onClear() {
                signed = false;
            }

            @Override
            public void onSignCleared() {
                clearButton.setEnabled(false);
                signed = false;
            }
        });
        signaturePadLayout.startAnimation(animation);
        // Giving the overlay a click listener makes it clickable, so taps on its background reach
        // the default branch and do not fall through to the list behind it.
        signaturePadLayout.setOnClickListener(onClickListener);
        leftButton.setOnClickListener(onClickListener);
        rightButton.setOnClickListener(onClickListener);
        clearButton.setOnClickListener(onClickListener);
    }

    /**
     * Saves the pad's bitmap as a JPEG in the background and then submits it on the UI thread.
     * Every signature reuses one fixed file name, so each save overwrites the previous image. The
     * pad is cleared and hidden after each attempt, whether or not it succeeded.
     */
    private void saveSignatureAndSubmit(final String action, final String taskInstId, final String content) {
        new BackgroundTask2<Void, Void, File>() {
            @Override
            protected void onPreExecute() {
                showError("");
            }

            @Override
            protected File doInBackground(Void... params) {
                File savedFile = null;
                try {
                    Bitmap bitmap = signaturePadView.getSignatureBitmap();
                    String path = StoragePaths.TEMP_PATH + File.separator + "temp_sign_img.jpg";
                    savedFile = new File(path);
                    // A directory at the file path is deleted first so a regular file can be
                    // created in its place.
                    if (savedFile.exists() && savedFile.isDirectory()) {
                        savedFile.delete();
                        savedFile = new File(path);
                    }
                    if (!savedFile.exists()) {
                        // Creates any missing parent folders before creating the empty file.
                        savedFile.getParentFile().mkdirs();
                        savedFile.createNewFile();
                    }
                    SignaturePadActivity.saveBitmapAsJpeg(bitmap, savedFile);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure while saving yields null, and onPostExecute then shows the
                    // image-creation failure toast.
                    savedFile = null;
                }
                return savedFile;
            }

            @Override
            protected void onPostExecute(File signFile) {
                // UI work is skipped once the activity is finishing or destroyed.
                if (!isFinishing() && !isActivityDestroyed()) {
                    onRefresh();
                    if (null != signFile) {
                        submitSignatureImage(signFile, content, taskInstId, action);
                    } else
                        showToastById(R.string.create_sign_image_fail);

                    if (null != signaturePadLayout) {
                        signaturePadView.clear();
                        signed = false;
                        signaturePadLayout.setVisibility(View.GONE);
                    }
                }
            }
        }.executeTask(new Void[0]);
    }

    /**
     * Builds the upload description: the key from MOA_JNI's file hash, the path, the size in bytes
     * and the pixel size. inJustDecodeBounds makes BitmapFactory report width and height without
     * loading the pixels. The JSON copy with flag 1 goes out as the signature field of the
     * opinion.
     */
    private void submitSignatureImage(File saveFile, String content, String taskInstId, String action) {
        String md5 = new MOA_JNI().getFileHash(saveFile.getAbsolutePath());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapUtils.decodeFile(saveFile.getAbsolutePath(), options);

        UploadInfo uploadInfo = new UploadInfo();
        uploadInfo.key = (md5);
        uploadInfo.path = (saveFile.getAbsolutePath());
        uploadInfo.width = (options.outWidth);
        uploadInfo.height = (options.outHeight);
        uploadInfo.size = (saveFile.length());
        uploadInfo.reportType = 1;

        JsonObject info = new JsonObject();
        info.addProperty("fileKey", "" + uploadInfo.key);
        info.addProperty("size", uploadInfo.size);
        info.addProperty("width", uploadInfo.width);
        info.addProperty("height", uploadInfo.height);
        info.addProperty("flag", 1);
        AppLogger.info(TAG, info.toString());

        UploadSignImageReq req = new UploadSignImageReq();
        req.timeKey = requestTimestamp;
        req.content = content;
        req.tid = taskInstId;
        req.action = action;
        req.uploadInfo = (uploadInfo);
        req.uploadInfoJson = info.toString();

        // 需要选人或选择退回节点时，先暂存请求
        if ("agree".equals(action) && isAllowed(workflowDetail) || "refuse".equals(action) && hasPreviousRecords(workflowDetail)) {
            pendingRequest = req;
            if ("agree".equals(action)) {
                submitApproval(workflowDetail, req.tid, req.content, req.uploadInfoJson);
            } else if ("refuse".equals(action)) {
                submitReject(workflowDetail, req.tid, req.content, req.uploadInfoJson);
            }
        } else {
            pendingRequest = null;
            showProgress(R.string.workflow_submiting_msg);
            WorkflowHttpService httpService = new WorkflowHttpService();
            httpService.uploadAttachments(req);
        }
    }

    @Override
    public void onBackPressed() {
        // While the pad is visible, Back does nothing; the pad must be closed with its cancel
        // button.
        if (signaturePadLayout != null && signaturePadLayout.getVisibility() == View.VISIBLE) {

        } else {
            super.onBackPressed();
        }
    }

    /**
     * Only acts when selectedStep is set. It adds notifyReimburse true and a "data" string holding
     * JSON, not a nested object. Example: reimburser 10, approvers 11 and 12, cashier 13 give
     * reimPid 10, approve [11, 12] and cashier 13, in HashMap order. Both properties are added
     * last, so an exception while gathering ids leaves the payload unchanged.
     */
    private void addReimbursementData(JsonObject jsonData) {
        try {
            if (selectedStep != null) {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("reimPid", selectedStep.reimburser.serverId);
                List<Long> approvers = new ArrayList<Long>();
                for (int j = 0; j < selectedStep.approvers.size(); j++) {
                    approvers.add(selectedStep.approvers.get(j).serverId);
                }
                data.put("approve", approvers);
                data.put("cashier", selectedStep.cashier.serverId);
                jsonData.addProperty("notifyReimburse", true);
                jsonData.addProperty("data", new Gson().toJson(data));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the pad's three buttons with the action, task id and text captured when the pad
     * opened.
     */
    private class MyOnClickListener implements OnClickListener {

        private String action;
        private String taskInstId;
        private String content;

        public MyOnClickListener(String action, String taskInstId, String content) {
            this.action = action;
            this.taskInstId = taskInstId;
            this.content = content;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Cancel clears and hides the pad without touching pendingRequest or submitting
                // anything.
                case R.id.ibtn_left:
                    signaturePadView.clear();
                    if (null != signaturePadLayout) {
                        signaturePadLayout.setVisibility(View.GONE);
                    }
                    break;
                case R.id.ibtn_right: {
                    // Confirm refuses to continue without strokes and shows a hint instead.
                    if (!signed) {
                        SignToast.showResource(NewWorkFlowApprovalActivity.this, R.string.workflow_not_sign_hint);
                        return;
                    }
                    saveSignatureAndSubmit(action, taskInstId, content);
                    break;
                }
                case R.id.ibtn_clear: {
                    signaturePadView.clear();
                    signed = false;
                    break;
                }
                default:
                    break;
            }
        }

    }

    @Subscribe
    public void onEventMainThread(final UploadSignImageEvent event) {
        AppLogger.info(TAG, "======" + TAG + "==>onEventMainThread======event=" + event);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (event != null && pendingRequest == null && event.data.timeKey == requestTimestamp) {
                    if (event.uploadFileStatus) {
                        if ("agree".equals(event.data.action)) {
                            submitApproval(workflowDetail, event.data.tid, event.data.content, event.data.uploadInfoJson);
                        } else if ("refuse".equals(event.data.action)) {
                            submitReject(workflowDetail, event.data.tid, event.data.content, event.data.uploadInfoJson);
                        }
                    } else {
                        onRefresh();
                        showCenterToastById(R.string.image_upload_error);
                    }
                }
            }
        });
    }

    /**
     * Unregistering is wrapped so any exception from EventBus is logged and destruction continues.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects ids and UidContact wrappers for the non-null contacts chosen in the roster chooser.
     * With none chosen it logs the raw selection and shows a failure toast. Otherwise it posts the
     * add-sign action with the reimburse flag and updates the timeline only when the server
     * reports success. The response is ignored once the activity is no longer alive.
     */
    protected void submitAddSign(final boolean reimburse) {
        showProgress(R.string.submitting);
        List<Contact> contactList = MoaApplication.getInstance2().getRosterChooser().getSelectedContacts();
        final List<Long> pids = new ArrayList<Long>();
        final List<UidContact> addSignUsers = new ArrayList<UidContact>();
        if (CollectionUtils.isNotEmpty(contactList)) {
            for (Contact contact : contactList) {
                if (contact != null) {
                    pids.add(contact.serverId);
                    UidContact uidContact = new UidContact();
                    uidContact.contact = contact;
                    addSignUsers.add(uidContact);
                }
            }
        }
        if (!CollectionUtils.isNotEmpty(pids)) {
            Log.i(TAG, "选人返回为空 选人数据为 " + GsonUtils.toJson(contactList));
            showCenterToastById(R.string.action_fail);
        } else {
            WorkflowHttpService.postProcessAction(processInstanceId, pids, reimburse, new HttpAsyncThread.HttpCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFinish(String result) {
                    if (CollectionUtils.isActivityAlive(NewWorkFlowApprovalActivity.this)) {
                        final BaseWorkflowResp resp = GsonUtils.parseJson(result, BaseWorkflowResp.class);
                        onRefresh();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (resp != null && resp.success) {
                                    applyAddSign(addSignUsers, reimburse);
                                } else if (resp != null && !TextUtils.isEmpty(resp.msg)) {
                                    showCenterToast(resp.msg);
                                } else {
                                    showCenterToastById(R.string.action_fail);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Type 4 marks a reimburse add-sign and 3 a plain one. needAssign is cleared so the next agree
     * posts directly instead of opening the next-executor picker. The change is local to the top
     * row and its curDealUser, and the next load replaces it with server data.
     */
    protected void applyAddSign(List<UidContact> userList, boolean reimburse) {
        int addSignType = reimburse ? 4 : 3;
        if (workflowDetail.nextTask != null && workflowDetail.nextTask.needAssign) {
            workflowDetail.nextTask.needAssign = false;
        }
        ApprovalRecordEntity saveRecord = approvalRecords.get(0);
        saveRecord.addSignType = addSignType;
        saveRecord.addSignUsers = userList;
        if (saveRecord.curDealUser != null) {
            saveRecord.curDealUser.addSignType = addSignType;
            saveRecord.curDealUser.addSignUsers = userList;
        }
        stepAdapter.notifyDataSetChanged();

        AppLogger.info("ADD_SIGN", GsonUtils.toJson(saveRecord));
    }

    /**
     * The approval was submitted: the lists are told the workflow table changed and the detail is
     * loaded again for the new task.
     */
    public void onSubmitSuccess() {
        onRefresh();
        sendBroadcast(new android.content.Intent("action_workflow_table_change"));
        // Reloads from urlPath, which onActivityResult may have pointed at the returned task.
        loadData();
    }
}
