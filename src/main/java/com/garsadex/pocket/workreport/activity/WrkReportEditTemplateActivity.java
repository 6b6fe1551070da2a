/*
 * Implements a screen for editing a saved work-report template: its form fields and the groups it
 * applies to. On creation it reads the template id from the intent and loads the template on a
 * single background thread. It parses the template's JSON attachment twice, into an editable field
 * list and an untouched baseline, then fills the views on the UI thread. The group chooser and the
 * form editor each hand results back, through the application's pending-group list plus
 * onNewIntent, or through onActivityResult. hasChanges compares current state with the loaded
 * template to decide whether to save, ask for confirmation, or just close.
 */
package com.garsadex.pocket.workreport.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.business.template.ComTemplate;
import com.garsadex.pocket.common.business.template.ComTemplateService;
import com.garsadex.pocket.common.business.template.TemplateLine;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserType;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.service.GroupService2;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.GroupAttendanceModel;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.workflow.custom.item.ItemField;
import com.garsadex.pocket.workflow.parsejson.ItemFieldAdapter;
import com.garsadex.pocket.workreport.pojo.WrkReport;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WrkReportEditTemplateActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Template id read from the intent; it is -1 when the extra is missing, which makes initData
     * finish the screen and loadTemplate skip loading.
     */
    private long serverId;
    private ComTemplate template;
    private List<Group> groups;
    private TextView deptContentView;
    private TextView templateContentView;
    /**
     * Field list the user edits; it is replaced wholesale when the form editor returns, and it is
     * what saveTemplate serialises.
     */
    private List<ItemField> formFields;
    /**
     * Baseline parsed separately from the same attachment, so edits to formFields never touch it;
     * hasChanges compares against it.
     */
    private List<ItemField> originalFormFields;
    private ExecutorService executor;
    private View rootView;
    private TitleBar titleBar;
    /**
     * Stays empty until updateReportType recognises the template type, so the delete dialog has no
     * message before then.
     */
    private String deleteMessage = "";

    private WrkReport.ReportType reportType;

    /**
     * Label for the "all reports" choice, passed to the group chooser as extra data; it is null
     * until updateReportType sets it.
     */
    private String allReportsLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_edit);

        // Views must exist before loadTemplate, because its UI-thread step writes into
        // deptContentView and rootView.
        initViews();

        // initData must run before loadTemplate, which reads serverId; after a bad id, finish()
        // has been called but loadTemplate still returns without loading.
        initData();

        loadTemplate();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A flag of 1 means the group chooser has returned; the chosen groups arrive through the
        // application's shared pending list, not through the intent.
        if (intent.getIntExtra("has_choose_type", 0) == 1) {
            if (groups == null) {
                groups = new ArrayList<Group>();
            }
            groups.clear();
            groups.addAll(MoaApplication.getInstance2().getPendingGroups());
            // The shared list is cleared after copying, so a later chooser launch starts from only
            // the groups added at that time.
            MoaApplication.getInstance2().getPendingGroups().clear();
            updateTemplate(template);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Shutdown stops new tasks but lets a running load finish; that load's UI step checks
        // isActivityDestroyed before touching views.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
            executor = null;
        }
    }

    private void initViews() {
        titleBar = TitleBar.create(this,
                this,
                this,
                this,
                R.string.edit_custom_day_report,
                this,
                TextView.class,
                R.string.cancel,
                TitleBar.LEFT_MARKER,
                TextView.class,
                R.string.finish);

        deptContentView = (TextView) findViewById(R.id.dept_content);
        templateContentView = (TextView) findViewById(R.id.template_content);

        rootView = findViewById(R.id.root_view);

        findViewById(R.id.dept_rl).setOnClickListener(this);
        findViewById(R.id.template_rl).setOnClickListener(this);
        findViewById(R.id.btn_delete).setOnClickListener(this);
    }

    private void initData() {
        // -1 is the default when the extra is absent; any negative id ends the screen at once.
        serverId = getIntent().getLongExtra("server_extra", -1);
        // May be null when the extra is missing; getDeptNames and filterGroups tolerate that,
        // while other methods use groups directly.
        groups = getIntent().getParcelableArrayListExtra("group_extra");

        AppLogger.debug("WrkReportEditTemplateActivity", "serverId:" + serverId);
        if (serverId < 0) {
            showCenterToastById(R.string.data_error);
            finish();
        }
    }

    /**
     * Builds the department label by joining the names of live groups with "、", e.g. groups named
     * A and B give "A、B". Null groups, and groups whose delete flag is set to anything other than
     * NO, are skipped. A group with server id 1 replaces everything with the all-members text and
     * ends the loop.
     */
    private String getDeptNames() {
        String deptNames = "";
        if (CollectionUtils.isNotEmpty(groups)) {
            for (int i = 0; i < groups.size(); i++) {
                Group data = groups.get(i);
                if (data == null || data.isDelete != null && data.isDelete != IsDelete.NO)
                    continue;
                else if (data.getServerId() == 1l) {
                    // 如果是所有联系人，就显示全部联系人
                    deptNames = getResources().getString(R.string.all_member);
                    break;
                } else
                // 添加具体联系人，不是所有联系人
                {
                    String name = data.getName();
                    if (!TextUtils.isEmpty(name)) {
                        deptNames = deptNames + (TextUtils.isEmpty(deptNames) ? "" : "、") + name;
                    }
                }
            }
            // Returns the "none" text when the list had entries but all of them were skipped or
            // nameless.
            if (!TextUtils.isEmpty(deptNames)) {
                return deptNames.trim();
            }
            return getString(R.string.none);
        }
        // Reached only for a null or empty list, so the label becomes an empty string rather than
        // "none".
        return deptNames;

    }

    /**
     * Also called from onNewIntent with the current template, just to refresh the department label
     * after a chooser result.
     */
    private void updateTemplate(ComTemplate t) {
        template = t;
        deptContentView.setText(getDeptNames());
        if (template != null) {
            // The editing area becomes visible only once a non-null template has arrived; it is
            // never hidden again here.
            rootView.setVisibility(View.VISIBLE);
        }
    }

    private void loadTemplate() {
        if (serverId >= 0) {
            if (executor == null) {
                executor = Executors.newSingleThreadExecutor();
            }
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    // Runs on the executor thread; a null result is only logged and nothing is
                    // posted to the UI.
                    final CallbackInfo<ComTemplate> callbackInfo = ComTemplateService.getTemplateInfo(serverId);
                    if (callbackInfo == null) {
                        AppLogger.debug("WrkReportEditTemplateActivity", "callbackInfo is null");
                    } else {
                        if (!callbackInfo.error) {
                            final ComTemplate actualTemplate = callbackInfo.data;
                            // The group callback replaces the contents of groups in place with
                            // filterGroups output, so getDeptNames later sees the template's own
                            // groups.
                            new GroupService2().loadGroups(actualTemplate.groupIds, new Callback() {
                                @Override
                                public <T> void deliver(CallbackInfo<T> info) {
                                    if (info != null && info.dataList != null) {
                                        groups.clear();
                                        groups.addAll(filterGroups((List<Group>) info.dataList));
                                    }
                                }
                            });
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The activity may have closed while the request was running;
                                // views are left alone in that case.
                                if (isActivityDestroyed() || isFinishing())
                                    return;
                                if (callbackInfo.error) {
                                    AppLogger.debug("WrkReportEditTemplateActivity", "callbackInfo is null");
                                    showCenterToast(new ErrorMessages().resolveErrorString(WrkReportEditTemplateActivity.this,
                                            callbackInfo.errorCode));
                                } else {

                                    ComTemplate t = callbackInfo.data;
                                    if (t != null && t.attachment != null) {
                                        try {
                                            // ItemFieldAdapter is registered so each JSON element
                                            // is turned into the right ItemField form.
                                            Gson gson = new GsonBuilder().registerTypeAdapter(ItemField.class, new ItemFieldAdapter())
                                                    .create();
                                            formFields = gson.fromJson(new String(t.attachment.attachValue),
                                                    new TypeToken<List<ItemField>>() {
                                                    }.getType());
                                            TemplateLine.normalizeFields(formFields);
                                            // The same bytes are parsed a second time instead of
                                            // being copied, so the baseline holds separate objects
                                            // that edits cannot reach.
                                            originalFormFields = gson
                                                    .fromJson(new String(t.attachment.attachValue),
                                                            new TypeToken<List<ItemField>>() {
                                                            }.getType());
                                            TemplateLine.normalizeFields(originalFormFields);
                                        } catch (Exception e) {
                                            // A parse failure is logged and both field lists start
                                            // empty, and the screen still shows the template.
                                            AppLogger.debug("WrkReportEditTemplateActivity", "ex:" + e.toString()
                                                    + "  content:" + new String(t.attachment.attachValue));
                                            formFields = new ArrayList<ItemField>();
                                            originalFormFields = new ArrayList<ItemField>();
                                        }
                                        // Both lists get the same reset, so hasChanges sees them
                                        // as equal until the user edits something.
                                        resetFields(formFields);
                                        resetFields(originalFormFields);
                                    }

                                    // Sets the template before updateReportType, which reads
                                    // template.type to pick the titles and messages.
                                    updateTemplate(callbackInfo.data);
                                    updateReportType();
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Calls reset on every non-null field; a null or empty list is ignored.
     */
    private void resetFields(List<ItemField> fieldList) {
        if (CollectionUtils.isNotEmpty(fieldList)) {
            for (ItemField field : fieldList) {
                if (field != null) {
                    field.reset();
                }
            }
        }

    }

    /**
     * Sends the delete request for the loaded template's server id and shows a progress indicator
     * while it is pending.
     */
    private void deleteTemplate() {
        showProgress(R.string.deleting_wait);
        ComTemplateService.deleteTemplate(template.serverId, new Callback() {
            @Override
            public <T> void deliver(final CallbackInfo<T> info) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isActivityDestroyed())
                            return;
                        // onRefresh runs for every delivered result, success or failure, before
                        // the result is examined.
                        onRefresh();
                        if (info == null) {
                            AppLogger.debug("WrkReportEditTemplateActivity", "info is null");
                        } else if (info.error) {
                            AppLogger.debug("WrkReportEditTemplateActivity", "info is error:" + info.errorCode);
                            showCenterToast(new ErrorMessages().getErrorMessage(WrkReportEditTemplateActivity.this, info.errorCode));
                        } else {
                            // Only a successful delete reports RESULT_OK to the caller and closes
                            // the screen; an error leaves the user on the page with a toast.
                            setResult(RESULT_OK);
                            finish();
                        }

                    }
                });

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left:
                // 放弃编辑
                if (hasChanges()) {
                    confirmGiveUp();
                } else {
                    finish();
                }
                break;
            case R.id.view_title_right:
                // 完成保存
                if (hasChanges()) {
                    saveTemplate();
                } else {
                    finish();
                }
                break;
            case R.id.btn_delete:
                confirmDelete();
                break;
            case R.id.dept_rl:
                // The attendance model tells the chooser which template type and template id the
                // group choice belongs to.
                GroupAttendanceModel attendanceModel = new GroupAttendanceModel();
                attendanceModel.moduleType = ComTemplateService.getTemplateType(reportType);
                if (template != null) {
                    attendanceModel.id = template.serverId;
                }
                ChooserParamHolder.resetAll();
                ChooserParamHolder.ChooserParamBuilder cpb = new ChooserParamHolder.ChooserParamBuilder();
                // The current groups are put into the shared pending list so the chooser starts
                // from them; onNewIntent reads the list back when it returns.
                MoaApplication.getInstance2().getPendingGroups().addAll(groups);

                // setTitle is called twice in this chain; the later, type-based title is the one
                // passed last.
                cpb.setEnabled(false)
                        .setTitle(getString(R.string.choose_template_dept))
                        .setChooseType(ChooserType.TYPE_CHOOSE_WORKATTENDANCE)
                        .setActivity(this)
                        .setMaxNum(9)
                        .setRequestCode(1)
                        .setTitleStyle(0,
                                getResources().getColor(com.jalnenix.pullrefresh.R.color.white),
                                Color.parseColor("#FF322a33"),
                                getString(R.string.template_dept_tips)).setExtraData(allReportsLabel)
                        .setTitle(ComTemplateService.getTitleByType(reportType)).setWaEntity(attendanceModel);

                ChooserParamHolder param = cpb.build();
                // "Recent" is enabled only when the selection is exactly the single all-members
                // group (server id 1).
                if (groups != null && groups.size() == 1 && groups.get(0) != null && groups.get(0).serverId == 1L) {
                    param.setRecentEnabled(true);
                } else {
                    param.setRecentEnabled(false);
                }

                Intent intent = new Intent(this, CommonChooseActivity.class);
                intent.putExtra("choose_param", param);
                startActivity(intent);

                break;
            case R.id.template_rl: {
                // Opens the form editor with the current fields as JSON; its result comes back
                // through onActivityResult.
                Intent i = new Intent(this, WrkreportFormTemplateActivity.class);
                i.putExtra("extra_work_report_type", reportType);
                i.putExtra("is_edit", true);
                i.putExtra("form_iitem_json_data", new Gson().toJson(formFields));
                // Passes a copy of whatever the shared pending list holds at this moment.
                i.putParcelableArrayListExtra("gid_list", new ArrayList<Group>(MoaApplication.getInstance2().getPendingGroups()));
                startActivityForResult(i, 1000);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // 如果有任何改动，确认是否放弃编辑
        if (hasChanges()) {
            confirmGiveUp();
        } else {
            finish();
        }
    }

    /**
     * Keeps non-null groups whose delete flag is not YES. A list holding only the all-members
     * group (server id 1) is returned unchanged, and a null or empty input gives an empty list.
     */
    private List<Group> filterGroups(List<Group> dataList) {
        List<Group> groups = new ArrayList<Group>();
        if (CollectionUtils.isNotEmpty(dataList)) {
            if (dataList.size() == 1 && dataList.get(0) != null && dataList.get(0).serverId == 1L) {
                return dataList;
            }
            for (Group group : dataList) {
                if (group != null && group.isDelete != IsDelete.YES) {
                    groups.add(group);
                }
            }
        }
        return groups;
    }

    private void confirmGiveUp() {
        String msg = getString(R.string.giveup_msg);
        final MoaAlertDialog dialog = new MoaAlertDialog(WrkReportEditTemplateActivity.this);
        dialog.setMessage(msg);
        dialog.setTitle("");
        dialog.setNegativeText(getString(R.string.no));
        // Choosing "no" only closes the dialog; editing continues.
        dialog.setNegativeListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveText(getString(R.string.yes));
        dialog.setPositiveListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Choosing "yes" throws away edits by closing without saving or setting a result.
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    private void confirmDelete() {
        final MoaAlertDialog dialog = new MoaAlertDialog(WrkReportEditTemplateActivity.this);
        // Uses the type-specific text set by updateReportType; it is blank if the template type
        // was not recognised.
        dialog.setMessage(deleteMessage);
        dialog.setTitle("");
        dialog.setNegativeText(getString(R.string.no));
        dialog.setNegativeListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveText(getString(R.string.yes));
        dialog.setPositiveListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Deletion starts only after the user confirms.
                deleteTemplate();
            }
        });
        dialog.show();
    }

    /**
     * Maps the numeric template type onto the report type by enum ordinal and sets the matching
     * title, delete message and chooser label. A value matching none of the three leaves
     * reportType null and the other fields unchanged.
     */
    private void updateReportType() {
        if (template != null) {
            if (template.type == WrkReport.ReportType.DAILY.ordinal()) {
                deleteMessage = getString(R.string.del_custom_day_report);
                titleBar.setCenterItemResource(R.string.edit_custom_day_report);
                reportType = WrkReport.ReportType.DAILY;
                allReportsLabel = getString(R.string.all_daily_report);
            } else if (template.type == WrkReport.ReportType.WEEKLY.ordinal()) {
                deleteMessage = getString(R.string.del_custom_week_report);
                titleBar.setCenterItemResource(R.string.edit_custom_week_report);
                reportType = WrkReport.ReportType.WEEKLY;
                allReportsLabel = getString(R.string.all_week_report);
            } else if (template.type == WrkReport.ReportType.MONTHLY.ordinal()) {
                deleteMessage = getString(R.string.del_custom_month_report);
                titleBar.setCenterItemResource(R.string.edit_custom_month_report);
                reportType = WrkReport.ReportType.MONTHLY;
                allReportsLabel = getString(R.string.all_month_report);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result that carries data replaces the edited fields, whatever the request code;
        // the baseline stays as loaded, so hasChanges will compare the new list against it.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                formFields = data.getParcelableArrayListExtra("data");
            }
        }
    }

    /**
     * 是否有改动
     */
    private boolean hasChanges() {
        // With no loaded template, the screen is finished and false is returned.
        boolean hasChange = false;
        if (template == null) {
            finish();
        }

        else {
            // An empty group selection always counts as a change.
            if (CollectionUtils.isNotEmpty(groups)) {

                if (CollectionUtils.isNotEmpty(template.groupIds)) {

                    // Groups match when the counts are equal and every chosen server id appears in
                    // the template's ids; order does not matter, e.g. template ids [5, 7] and
                    // chosen groups 7 and 5 match.
                    if (groups.size() == template.groupIds.size()) {
                        for (Group data : groups) {
                            if (data != null) {
                                if (!template.groupIds.contains(data.serverId)) {
                                    hasChange = true;
                                    break;
                                }
                            } else {
                                // A null entry in the selection counts as a change.
                                hasChange = true;
                                break;
                            }
                        }
                        if (!hasChange) {
                            // Fields are compared only when the groups match; they are checked by
                            // position with ItemField.equals, so reordering counts as a change.
                            if (originalFormFields.size() != formFields.size()) {
                                hasChange = true;
                            } else {
                                for (int i = 0; i < originalFormFields.size(); i++) {
                                    if (!originalFormFields.get(i).equals(formFields.get(i))) {
                                        hasChange = true;
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        hasChange = true;
                    }
                } else {
                    hasChange = true;
                }
            } else {
                hasChange = true;
            }
        }
        return hasChange;
    }

    /**
     * Returns early with a toast when there are no form fields; otherwise it builds the template
     * and sends it, with a progress indicator shown.
     */
    public void saveTemplate() {
        if (!CollectionUtils.isNotEmpty(formFields)) {
            showCenterToastById(R.string.please_add_form);
            return;
        }
        showProgress(R.string.modifying);
        // buildTemplate returns null and finishes the screen when no template was loaded.
        final ComTemplate t = buildTemplate();// 构造此对象
        ComTemplateService.saveTemplate(t, new Callback() {
            @Override
            public <T> void deliver(final CallbackInfo<T> info) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (isActivityDestroyed())
                            return;
                        onRefresh();
                        if (info == null || info.error) {
                            if (info != null) {
                                showCenterToast(new ErrorMessages().resolveErrorString(WrkReportEditTemplateActivity.this, info.errorCode));
                            }
                            // This particular error code still closes the screen with RESULT_OK
                            // after its message is shown; other errors keep the user on the page.
                            if (info != null && info.errorCode == ErrorCodes.SAVE_TEMPLATE_CLOSE) {
                                setResult(RESULT_OK);
                                finish();
                            }
                            AppLogger.debug("WrkReportEditTemplateActivity", "error:"
                                    + (info == null ? "info is null" : info.errorCode));
                        } else {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                });
            }

        });
    }

    /**
     * Copies the module, type and server id from the loaded template and replaces the fields and
     * groups with the current edits.
     */
    private ComTemplate buildTemplate() {
        ComTemplate t = null;
        if (template == null) {
            finish();
        } else {
            t = new ComTemplate();
            // 设置项目信息
            JsonArray array = new JsonArray();
            Gson gson = new Gson();

            for (int i = 0; i < formFields.size(); i++) {
                // Fields are renumbered by position on every save, e.g. the third field becomes
                // "10002", so ids follow the current order.
                ItemField e = formFields.get(i);
                // 每次保存时按顺序重新生成 fieldId
                e.fieldId = "" + (10000 + i);

                array.add(e.toJson());
            }

            Attachment att = new Attachment();
            att.attachType = 10001;
            // The attachment stores the fields as a JSON array string in bytes, the same shape
            // that loadTemplate parses.
            att.attachValue = gson.toJson(array).getBytes();
            att.attachInfo = "text".getBytes();

            // 设置组信息
            List<Long> list = new ArrayList<Long>();
            // Group ids are taken in selection order, skipping null entries.
            for (Group group : groups) {
                if (group != null) {
                    list.add(group.getServerId());
                }
            }
            t.attachment = att;
            t.groupIds = list;
            t.module = template.module;
            t.type = template.type;
            t.serverId = template.serverId;
        }
        return t;
    }
}
