/*
 * Runs a plan-work privilege application screen. It fetches the process view for permType -30,
 * fills the approval step, reason and query range from the response, and submits the finished
 * request through WorkflowHttpSender. onCreate builds the title bar, reads intent extras, binds
 * views and calls onReady. The callback of onReady parses the response into processData, then
 * calls fillFormFromProcess and showForm on the UI thread. The chosen range lives in
 * permEntity.planWorks, which setRangeLinks rebuilds after loading and again when the plan-work
 * picker returns through onActivityResult. canSubmit writes requestParams and submitParams from
 * processData, the reason input and permEntity, and blocks the send when a required field is
 * empty.
 */
package com.garsadex.pocket.workflow.activity.apply.builtin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.draft.service.DraftUtils;
import com.garsadex.pocket.loader.HttpAsyncThread;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.planwork.PwNavigator;
import com.garsadex.pocket.planwork.service.PlanworkPermitHandler;
import com.garsadex.pocket.planwork.vo.PwLinkVo;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.sangforwidget.toast.VerifyToast;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.workflow.base.BaseApplyActivity;
import com.garsadex.pocket.workflow.common.WorkflowUrls;
import com.garsadex.pocket.workflow.entity.PlanWorkList;
import com.garsadex.pocket.workflow.http.WorkflowHttpSender;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;
import com.garsadex.pocket.utils.json.JsonUtils;

/**
 * Fields such as processData, requestData, requestParams, submitParams, titleBar, mainHandler and
 * approvalStepForm are declared in a superclass and carry the shared request state. This class
 * adds only the form widgets and the plan-work range.
 */
public class ApplyPlanWorkPrivilegeActivity extends BuiltinBaseActivity implements View.OnClickListener {
    private TextImageNormalForm typeForm;
    // 查询范围
    private TextImageNormalForm rangeForm;
    // 申请原因
    protected EditText reasonInput;
    /**
     * Links shown as the range. They start from the intent's extra_planwork_data_list, then
     * fillFormFromProcess adds the available source links and the links that match saved items.
     */
    private ArrayList<PwLinkVo> selectedLinks;
    /**
     * Links returned by PlanworkPermitHandler.loadLinks in the load callback. They are merged into
     * selectedLinks and used to resolve saved items by planWork id.
     */
    private ArrayList<PwLinkVo> sourceLinks;
    /**
     * The range that gets submitted. It is parsed from the saved permType form value and its
     * planWorks list is rebuilt by setRangeLinks. It stays null until a saved value is parsed or a
     * range is first set.
     */
    protected PlanWorkList permEntity = null;
    // 新建或编辑模式
    protected BaseApplyActivity.ApplyMode applyMode = BaseApplyActivity.ApplyMode.CREATE;
    // 草稿
    protected DraftUtils.DraftEntity draftEntity;
    /**
     * Holds the last confirmation dialog built by confirmExit.
     */
    protected MoaAlertDialog exitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_bulk_planwork);
        // The title bar is built before the load starts, because showForm later reveals its finish
        // item.
        initTitleBar();
        // Intent extras are read before onReady, so the mode and any preselected links are in
        // place when fillFormFromProcess merges links.
        readIntentExtras();
        initViews();
        showError("");
        onReady();
    }

    @Override
    protected void initViews() {
        typeForm = (TextImageNormalForm) findViewById(R.id.type);
        rangeForm = (TextImageNormalForm) findViewById(R.id.range);
        approvalStepForm = (TextImageNormalForm) findViewById(R.id.tfv_approval_step);
        reasonInput = (EditText) findViewById(R.id.et_workflow_reason);

        mainLayout = (LinearLayout) findViewById(R.id.main_layout);
        // The form stays hidden until showForm runs after a successful load. The empty tip also
        // stays hidden until a load fails.
        mainLayout.setVisibility(View.INVISIBLE);
        emptyTipView = (TextView) findViewById(R.id.empty_bg_tip);
        emptyTipView.setVisibility(View.INVISIBLE);
        // Tapping the empty tip hides it and retries the whole load after 100 ms.
        emptyTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyTipView.setVisibility(View.INVISIBLE);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onReady();
                    }
                }, 100);
            }
        });

        rangeForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the picker the planWorkIds already in the range, as strings, or an empty
                // list when there is no range. The picker's result comes back through
                // onActivityResult.
                ArrayList<String> oldIds = new ArrayList<String>();
                if (null != permEntity && null != permEntity.planWorks && permEntity.planWorks.size() > 0) {
                    for (PlanWorkList.PlanWorkItem i : permEntity.planWorks) {
                        oldIds.add(i.planWorkId + "");
                    }
                }
                PwNavigator.toSelectPlanWork(ApplyPlanWorkPrivilegeActivity.this, oldIds);
            }
        });
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        // 获取计划数据列表
        if (getIntent().hasExtra("extra_planwork_data_list")) {
            // Without this extra, selectedLinks stays null until fillFormFromProcess creates it.
            selectedLinks = getIntent().getParcelableArrayListExtra("extra_planwork_data_list");
        }
        // 获取模式
        if (getIntent().hasExtra("extra_create_or_edit_mode")) {
            // Enum.valueOf throws unless the extra is exactly the name of an ApplyMode constant.
            // Without the extra the mode stays CREATE.
            applyMode = BaseApplyActivity.ApplyMode.valueOf(getIntent().getStringExtra("extra_create_or_edit_mode"));
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Clears the navigator's shared holder every time this screen finishes, whether through
        // cancel, back or the confirmation dialog.
        PwNavigator.PwNavigatorHolder.clear();
    }

    protected void initTitleBar() {
        // The left item is a cancel text routed to onClickTitleLeftTv. The right item is a finish
        // text that calls submitWorkflow.
        titleBar = TitleBar.create(this, this, this, this, R.string.privilege_apply,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.view_title_left:
                                onClickTitleLeftTv(v);
                                break;
                            case R.id.view_title_right:
                                submitWorkflow();
                                break;
                            default:
                                break;
                        }
                    }
                }, TextView.class, R.string.cancel, TitleBar.LEFT_MARKER, TextView.class, R.string.finish);
        // The finish item stays hidden until showForm shows it, so submitting needs a successful
        // load that has set processData.
        titleBar.hideRightItem(0);
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    private void confirmExit() {
        // Only create mode with a non-empty trimmed reason asks for confirmation. An empty reason
        // finishes at once, and edit mode always finishes at once.
        if (applyMode == BaseApplyActivity.ApplyMode.CREATE) {
            String reason = reasonInput.getText().toString().trim();
            if (TextUtils.isEmpty(reason)) {
                finish();
                return;
            }

            final MoaAlertDialog.Builder builder = new MoaAlertDialog.Builder(this);
            builder.setMessage(getString(R.string.cancel_apply));
            builder.setPositiveText(getString(R.string.yes));
            builder.setNegativeText(getString(R.string.no));
            builder.setPositiveListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                    builder.dismiss();
                }
            });

            builder.setNegativeListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    builder.dismiss();
                }
            });
            exitDialog = builder.create();
            builder.show();
        } else {
            finish();
        }
    }

    @Override
    protected void onReady() {
        // Builds a GET to the process view URL with the request data's ids and a fixed permType of
        // -30. The callback parses the result.
        HttpAsyncThread.Builder builder = new HttpAsyncThread.Builder();
        builder.setUrl(WorkflowUrls.loadProcessViewUrl());
        builder.addParam("processDefineId", requestData.processDefineId);
        builder.addParam("processId", requestData.processId);
        builder.addParam("isNeedExtInfo", requestData.isNeedExtInfo);
        builder.addParam("permType", "-30");
        builder.setMethod(HttpAsyncThread.Method.GET);
        builder.setCallback(new HttpAsyncThread.Callback() {

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(final String response) {
                // The result is dropped when the screen is finishing or destroyed, so no views are
                // touched after teardown.
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }

                // 获取计划信息
                Callback.CallbackInfo info = PlanworkPermitHandler.loadLinks();
                // sourceLinks is replaced only when the handler returns a list. Otherwise the
                // links from an earlier load stay, for example on a retry from the empty tip.
                if (null != info && null != info.dataList) {
                    if (sourceLinks == null) {
                        sourceLinks = new ArrayList<>();
                    }
                    sourceLinks.clear();
                    sourceLinks.addAll(info.dataList);
                }

                // Parsing and view updates run on the UI thread. sourceLinks is already filled at
                // this point, so fillFormFromProcess can merge it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppLogger.info(getClass().getSimpleName(), "load process data, data is\n" + response);
                        onRefresh();
                        // An empty response shows the empty tip for a retry and skips the focus
                        // request.
                        if (TextUtils.isEmpty(response)) {
                            emptyTipView.setVisibility(View.VISIBLE);
                        } else {
                            if (!TextUtils.isEmpty(response)) {
                                try {
                                    JsonElement root = new JsonParser().parse(response);
                                    processData = root.getAsJsonObject();
                                    if (processData.has("addApproval")) {
                                        // approvalMode keeps its previous value when addApproval
                                        // is absent.
                                        approvalMode = processData.get("addApproval").getAsInt();
                                    }
                                    // A missing success field makes get return null and this line
                                    // throws. The catch below then shows the empty tip, just as
                                    // for a parse failure.
                                    if (processData.get("success").getAsBoolean()) {
                                        fillFormFromProcess();
                                        showForm();
                                    } else {
                                        VerifyToast.makeText(ApplyPlanWorkPrivilegeActivity.this, processData.get("msg").getAsString()).show();
                                        emptyTipView.setVisibility(View.VISIBLE);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    emptyTipView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                emptyTipView.setVisibility(View.VISIBLE);
                            }
                            // Focus moves to the approval step 200 ms later for any non-empty
                            // response, even one that failed to parse.
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    approvalStepForm.requestFocus();
                                }
                            }, 200);
                        }
                    }
                });

            }
        });
        builder.start();
    }

    /**
     * 从流程数据中取出进行填充。
     */
    protected void fillFormFromProcess() {
        JsonObject nextStepNodeObj = null;
        if (processData != null) {
            JsonArray formArray = null;
            JsonObject formDataObj = null;

            // The three reads run in order inside one try, so a failure stops the later ones. A
            // missing view leaves formDataObj and nextStepNodeObj null as well, which skips both
            // the step label and the form loop.
            try {
                formArray = processData.get("view").getAsJsonArray();
                formDataObj = processData.get("data").getAsJsonObject();
                nextStepNodeObj = processData.get("isNeedAssignNext").getAsJsonObject();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (nextStepNodeObj != null) {
                try {
                    // A missing nextTaskName skips only the step label.
                    String next = nextStepNodeObj.get("nextTaskName").getAsString();
                    approvalStepForm.setValue(next);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            if (formArray != null && formDataObj != null) {
                int size = formArray.size();
                // Each item has its own try, so a malformed item skips only itself.
                for (int i = 0; i < size; i++) {
                    try {
                        JsonObject item = formArray.get(i).getAsJsonObject();
                        if (item == null) {
                            continue;
                        }
                        if ("reason".equals(item.get("id").getAsString())) {
                            // The form value is stored under the item's itemId, with an
                            // empty-string key when itemId is missing or JSON null. If data has no
                            // such key, get returns null and the catch skips this item.
                            Object key = item.get("itemId") == null || item.get("itemId").isJsonNull() ? null : item.get("itemId").getAsString();
                            if (key == null) {
                                key = "";
                            }
                            String reason = formDataObj.get(String.valueOf(key)).getAsString();
                            reasonInput.setText(reason);
                        }
                        if ("permType".equals(item.get("id").getAsString())) {
                            Object key = item.get("itemId") == null || item.get("itemId").isJsonNull() ? null : item.get("itemId").getAsString();
                            if (key == null) {
                                key = "";
                            }
                            // The permType value is a JSON string that is parsed into
                            // PlanWorkList. The range label then shows its item count.
                            String data = formDataObj.get(String.valueOf(key)).getAsString();
                            if (!TextUtils.isEmpty(data)) {
                                try {
                                    // A parse failure keeps the previous permEntity.
                                    permEntity = JsonUtils.fromJson(data, PlanWorkList.class);
                                    if (null != permEntity && null != permEntity.planWorks && permEntity.planWorks.size() > 0) {
                                        rangeForm.setValue(getString(R.string.pw_untreat_alert, ("" + permEntity.planWorks.size())));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            // 合并计划列表
            if (null == selectedLinks) {
                selectedLinks = new ArrayList<>();
            }
            // Available source links are appended after the intent's links, skipping any whose
            // planWork id is already there. For example, intent links {1} plus available source
            // links {1, 2} give {1, 2}.
            if (null != sourceLinks && sourceLinks.size() > 0) {
                for (PwLinkVo s : sourceLinks) {
                    if (!containsLink(s, selectedLinks)) {
                        // 仅加入可用项
                        if (s.available) {
                            selectedLinks.add(s);
                        }
                    }
                }
            }

            // Saved items are mapped back to source links by id. Items with no matching source
            // link are dropped from the range when setRangeLinks rebuilds permEntity.planWorks.
            if (null != permEntity && null != permEntity.planWorks && permEntity.planWorks.size() > 0) {
                for (final PlanWorkList.PlanWorkItem i : permEntity.planWorks) {
                    // The lookup runs against sourceLinks without checking available, so a saved
                    // item comes back even when its link is unavailable, as long as the source
                    // list holds it.
                    PwLinkVo s = findLinkByItem(i, sourceLinks);
                    if (null != s) {
                        if (!containsLink(s, selectedLinks)) {
                            selectedLinks.add(s);
                        }
                    }
                }
            }
            // Rebuilds permEntity.planWorks from the merged list, so the range label and the submitted
            // items always match selectedLinks after loading.
            setRangeLinks(selectedLinks);
        }
    }

    private boolean containsLink(PwLinkVo link, ArrayList<PwLinkVo> links) {
        // A null link or a null list is reported as not contained.
        if (null == link || null == links) {
            return false;
        }
        for (PwLinkVo l : links) {
            // Links match by planWork id alone. Entries whose planWork is null never match, so
            // duplicates of those can be added.
            if (null != l.planWork && null != link.planWork && l.planWork.id == link.planWork.id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first link whose planWork id equals the item's planWorkId. Returns null when
     * nothing matches or when either argument is null.
     */
    private PwLinkVo findLinkByItem(final PlanWorkList.PlanWorkItem item, ArrayList<PwLinkVo> links) {
        if (null == links || null == item) {
            return null;
        }
        for (PwLinkVo l : links) {
            if (null != l.planWork && item.planWorkId == l.planWork.id) {
                return l;
            }
        }
        return null;
    }

    public void showForm() {
        // showForm runs after fillFormFromProcess, so a set draft's reason replaces the reason
        // loaded from process data.
        if (draftEntity != null) {
            reasonInput.setText(draftEntity.reason);
        }
        mainLayout.setVisibility(View.VISIBLE);
        // Reveals the finish item that initTitleBar hid.
        titleBar.showRightItem(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    protected void submitWorkflow() {
        // canSubmit both validates and fills requestParams and submitParams, so it must run before
        // the send.
        if (canSubmit()) {
            // The network check comes after canSubmit, so parameters are written even when
            // offline. The next attempt overwrites them, because JsonObject replaces members that
            // have the same name.
            boolean isNetAvaliable = NetChangeReciver.isNetworkAvailable();
            if (!isNetAvaliable) {
                showCenterToastById(R.string.workflow_network_failed_msg);
                return;
            }
            // The response is handled by httpCallback, which is declared in a superclass.
            WorkflowHttpSender.getInstance().sendJsonRequest(requestParams, submitParams, httpCallback);
        }
    }

    @Override
    protected boolean canSubmit() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        // processDefineId and processId are sent only when the intent carried the matching extras,
        // although their values come from requestData.
        if (intent.hasExtra("extra_workflow_type_id")) {
            requestParams.addProperty("processDefineId", requestData.processDefineId);
        }
        if (intent.hasExtra("extra_workflow_process_id")) {
            requestParams.addProperty("processId", requestData.processId);
        }
        requestParams.addProperty("reqId", requestTime);
        if (!TextUtils.isEmpty(requestData.taskInstId)) {
            requestParams.addProperty("taskInstId", requestData.taskInstId);
        }

        if (processData != null) {
            // getAsJsonObject returns null for a missing member, so without isNeedAssignNext no
            // next-step fields and no reason are added here.
            JsonObject nextStepNodeObj = processData.getAsJsonObject("isNeedAssignNext");
            if (nextStepNodeObj != null) {
                String nextTaskId = nextStepNodeObj.get("nextTaskID").getAsString();
                submitParams.addProperty("nextTaskID", nextTaskId);

                String nextExecuterName = nextStepNodeObj.get("nextExecutorName").getAsString();
                String nextExecutorId = nextStepNodeObj.get("nextExecutorID").getAsString();
                JsonObject assignUserId = new JsonObject();
                assignUserId.addProperty("text", nextExecuterName);
                assignUserId.addProperty("value", nextExecutorId);
                submitParams.add("assignUserID", assignUserId);

                // assignTaskID repeats nextTaskID. The assignee goes out as a text/value object
                // made of the executor's name and id.
                submitParams.addProperty("assignTaskID", nextTaskId);
                String reason = reasonInput.getText().toString().trim();
                submitParams.addProperty("reason", reason);
            }
        }

        // processData is set here, because the finish item appears only after a successful parse.
        // Without a view array the request counts as valid.
        JsonArray formArray = processData.get("view") == null ? null : processData.get("view").getAsJsonArray();
        if (formArray == null) {
            return true;
        }
        JsonObject item;
        int size = formArray.size();
        for (int i = 0; i < size; i++) {
            item = formArray.get(i).getAsJsonObject();
            // A reason field in the view makes the reason required. Its value is stored under the
            // field's itemId, or under an empty-string key when itemId is missing or JSON null.
            if ("reason".equals(item.get("id").getAsString())) {
                String reason = reasonInput.getText().toString().trim();
                if (TextUtils.isEmpty(reason)) {
                    showCenterToastById(R.string.please_input_apply_reason);
                    return false;
                }
                Object key = (item == null || item.get("itemId") == null || item.get("itemId").isJsonNull() ? "" : item.get("itemId").getAsString());
                submitParams.addProperty(String.valueOf(key), reason);
            }
            if ("permType".equals(item.get("id").getAsString())) {
                Object key = (item == null || item.get("itemId") == null || item.get("itemId").isJsonNull() ? "" : item.get("itemId").getAsString());
                // A permType field requires at least one plan-work item, so an empty range left by
                // setRangeLinks stops the send here.
                if (null == permEntity || null == permEntity.planWorks || permEntity.planWorks.size() == 0) {
                    showCenterToastById(R.string.select_query_range);
                    return false;
                }
                // planType is set to 9 on every submit, before permEntity is serialized into
                // submitParams under the field's key.
                permEntity.planType = 9;
                submitParams.add(String.valueOf(key), JsonUtils.toJsonTree(permEntity));
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go through PwActivityResultHelper. The links its listener receives replace the
        // current range through setRangeLinks.
        PwNavigator.PwActivityResultHelper.onActivityResult(requestCode, resultCode, data, new PwNavigator.PwActivityResultHelper.ResultListener() {
            @Override
            public void onResult(ArrayList<PwLinkVo> list) {
                setRangeLinks(list);
            }
        });
    }

    /**
     * An empty or null list clears the label and empties permEntity.planWorks without discarding
     * permEntity. canSubmit then refuses to send until a range is chosen again.
     */
    private void setRangeLinks(List<PwLinkVo> list) {
        if (null != list && list.size() > 0) {
            rangeForm.setValue(getString(R.string.pw_untreat_alert, ("" + list.size())));
            if (null == permEntity) {
                // A first selection with no saved value creates a fresh PlanWorkList, so a later
                // submit has an entity to serialize.
                permEntity = new PlanWorkList();
            }
            // Items are replaced, not appended, so reselection never keeps stale entries. Links
            // with a null planWork, or with no item from fromPwLink, are skipped, so the label count
            // can be larger than items.size(). For example, 3 links with one null planWork show 3
            // but store 2.
            permEntity.planWorks = new ArrayList<>();
            for (final PwLinkVo i : list) {
                if (i.planWork != null) {
                    PlanWorkList.PlanWorkItem item = PlanWorkList.fromPwLink(i);
                    if (null != item) {
                        permEntity.planWorks.add(item);
                    }
                }
            }
        } else {
            rangeForm.setValue("");
            if (null != permEntity) {
                permEntity.planWorks = new ArrayList<>();
            }
        }
    }
}
