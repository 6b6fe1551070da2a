/*
 * Drives a screen for filling in and sending an outing request through a workflow: a reason,
 * departure and return times chosen in a picker dialog, and up to ten location rows. A loader's
 * JSON result is parsed on a background task into formData. Its "view" items give the server
 * itemIds under which each entered value is later written, its "data" map pre-fills the fields,
 * and its "actExts" list supplies the starting step. isFormValid gates submit, which copies the
 * inputs into formValues and extraValues; onFinishStep then uploads the request, while onNextStep
 * hands it to an approver-choosing screen. Chosen times are kept as Long millis in the time
 * fields' view tags, with formatted text shown beside them. A preview mode, driven by a JSON
 * array, shows the layout without a load and lets back close at once.
 */
package com.garsadex.pocket.workflow.activity.apply.goout;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.garsadex.pocket.common.util.FastClickUtils;
import com.garsadex.pocket.common.util.LayoutTransitionUtils;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.utils.filenet.service.FileNetService;
import com.garsadex.pocket.utils.filenet.upload.UploadInfo;
import com.garsadex.pocket.utils.json.JsonConvertUtils;
import com.garsadex.pocket.workflow.activity.apply.ApplyChooseApprovalerActivity;
import com.garsadex.pocket.workflow.activity.apply.BaseApplyLoaderActivity;
import com.garsadex.pocket.workflow.activity.apply.WorkflowApplyShowDescActivity;
import com.garsadex.pocket.workflow.activity.apply.WorkflowApplyStepListActivity;
import com.garsadex.pocket.workflow.activity.apply.overtime.BaseTimeSelectDialog;
import com.garsadex.pocket.workflow.activity.apply.overtime.OverTimeTimePickerDialog;
import com.garsadex.pocket.workflow.base.BaseApplyActivity;
import com.garsadex.pocket.workflow.common.support.ApplyRequestHelper;
import com.garsadex.pocket.workflow.entity.request.WorkflowFormData;
import com.garsadex.pocket.workflow.manager.edit.EditWorkflowTypeActivity;
import com.garsadex.pocket.workflow.widget.EditFieldView;
import com.garsadex.pocket.workflow.widget.TextFieldView;
import com.garsadex.procuratorate.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Much of the state used here is inherited: formData, formValues, extraValues, mode, titleBar,
 * handler, stepIndex and the copy-to lists. This class fills the value maps from its own views and
 * reads formData in many places. formData is assigned in handleLoadResult before the UI-thread
 * steps that bind it are posted.
 */
public class CreateGoOutApplyActivity extends BaseApplyLoaderActivity {
    private static final String TAG = CreateGoOutApplyActivity.class.getSimpleName();
    protected RelativeLayout mainLayout;
    protected ScrollView scrollView;
    protected EditText reasonEdit;
    /**
     * The text shows the formatted departure time, and the view tag holds the same time as Long
     * millis; getDepartureTime and setDepartureTime keep the two together.
     */
    protected TextFieldView departureTimeField;
    protected TextFieldView returnTimeField;
    protected TextView addAddressTv;
    protected LinearLayout travelLayout;
    protected TravelLocationPanel locationPanel;
    protected TextView workflowDescTv;//工作流描述
    protected LinearLayout workflowDescLayout;//工作流描述布局

    /**
     * Step whose taskName the step field shows. It is set from the first actExts entry, from a
     * step returned by the step list, or lazily in fillAssignParams, which reads its assignUser
     * and taskID.
     */
    protected Map<String, Object> currentStep;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The loader result is cast to String, and all handling of it happens in handleLoadResult.
        handleLoadResult(loader, (String) data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_apply_goout);
        super.initialize();
        // The file service gets the same number that onFinishStep and onNextStep pass to
        // fillFormData, and it reports to apObserver.
        fileService = ApplyRequestHelper.createFileService(-40000, apObserver);
    }

    @Override
    @TargetApi(11)
    protected void initViews() {
        // Looks up every view this screen uses and wires the time fields, location panel, loading
        // tip and copy-to field. The form itself stays hidden until a load succeeds.
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        reasonEdit = (EditText) findViewById(R.id.et_workflow_reason);
        ccSelectField = (TextFieldView) findViewById(R.id.tfv_approval_step);
        workflowDescTv = (TextView) findViewById(R.id.tv_workflow_desc);//流程描述
        workflowDescLayout = (LinearLayout) findViewById(R.id.ll_workflow_desc);//流程描述布局
        loadingTipView = (TextView) findViewById(R.id.empty_bg_tip);

        //流程描述点击事件
        workflowDescTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                onClickQueryAllDescTv(view);
            }
        });


        departureTimeField = (TextFieldView) findViewById(R.id.tfv_departure_time);
        returnTimeField = (TextFieldView) findViewById(R.id.tfv_return_time);
        // Both time fields drop taps that FastClickUtils reports as too quick, so a rapid second
        // tap does not open the picker again.
        departureTimeField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (!FastClickUtils.isFastClick()) {
                    selectDepartureTime(view);
                }
            }
        });
        returnTimeField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!FastClickUtils.isFastClick()) {
                    selectReturnTime(view);
                }
            }
        });

        addAddressTv = (TextView) findViewById(R.id.tv_add_address);
        travelLayout = (LinearLayout) findViewById(R.id.ll_travel_layout);
        // 默认状态view gone
        mainLayout.setVisibility(View.GONE);
        loadingTipView.setVisibility(View.GONE);
        // The panel owns the location rows inside travelLayout, and the layout transition animates
        // rows as they are added.
        locationPanel = new TravelLocationPanel(this, travelLayout);
        LayoutTransitionUtils.enableLayoutTransition(travelLayout);
        addAddressTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // false means no scroll happens, and the new row takes focus only when it is not
                // the first row.
                locationPanel.addLocationItem(false);
            }
        });
        loadingTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tip is shown after an empty or failed load. Tapping it hides the tip and
                // disables the next action before initData loads again.
                setViewVisibility(View.GONE, View.GONE, false);
                // 执行加载
                initData();
            }
        });
        // Disables the first right title-bar action until a successful parse enables it.
        setViewVisibility(View.GONE, View.GONE, false);


        // 抄送给view
        copyToField = (TextFieldView) this.findViewById(R.id.tfv_select_ccto);
        if (null != copyToField) {
            // Shows how many copy-to contacts are chosen, followed by a person suffix. A tap
            // reopens the contact picker with the current and preselected lists.
            copyToField.setTextItemValue(copyToContacts.size() + getString(R.string.person));
            copyToField.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectContacts(copyToContacts, preselectedContacts);
                }
            });
        }

    }

    @Override
    public void onClickTitleLeftTv(View v) {
        onBackPressed();
    }


    @Override
    public void onBackPressed() {
        // 预览模式下直接关闭
        if (previewData != null && previewData.size() > 0) {
            finish();
            return;
        }
        confirmCancelApply();
    }

    private void confirmCancelApply() {
        // Only a new request asks before leaving; every other mode closes straight away.
        if (mode == BaseApplyActivity.ApplyMode.CREATE) {
            // 弹窗提示
            String departureTime = departureTimeField.getTextItemValue().toString().trim();
            String returnTime = returnTimeField.getTextItemValue().toString().trim();
            String reason = reasonEdit.getText().toString().trim();
            // Location rows count as entered input only while the location area is visible, which
            // bindFormData and showPreview tie to an outGoingLocations item. If every counted
            // input is blank, the screen closes without a dialog.
            if (travelLayout != null && travelLayout.getVisibility() == View.VISIBLE) {
                if (TextUtils.isEmpty(reason) && TextUtils.isEmpty(departureTime) && TextUtils.isEmpty(returnTime)
                        && !locationPanel.hasLocationText()) {
                    finish();
                    return;
                }
            } else {
                if (TextUtils.isEmpty(reason) && TextUtils.isEmpty(departureTime) && TextUtils.isEmpty(returnTime)) {
                    finish();
                    return;
                }
            }
            // Yes closes the screen and the dialog; no only dismisses the dialog. The built dialog
            // is also stored in the inherited alertDialog field.
            final MoaAlertDialog.Builder builder = new MoaAlertDialog.Builder(this);
            builder.setMessage(getString(R.string.cancel_apply));
            builder.setPositiveText(getString(R.string.yes));
            builder.setNegativeText(getString(R.string.no));
            builder.setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CreateGoOutApplyActivity.this.finish();
                    builder.dismiss();
                }
            });
            builder.setNegativeListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    builder.dismiss();
                }
            });
            alertDialog = builder.create();
            builder.show();
        } else {
            finish();
        }
    }

    public void onClickQueryAllDescTv(View view) {
        //点击事件描述TV 查看全部描述
        Intent intent = new Intent(CreateGoOutApplyActivity.this,
                WorkflowApplyShowDescActivity.class);
        // Passes the full remark from formData, because the description row itself only shows a
        // fixed label set in onFormLoaded.
        intent.putExtra("extra_workflow_desc", getStringValue(formData, "remark"));
        startActivity(intent);
        ActivityUtils.applyTransition(this);
    }

    // ui线程
    private void setViewVisibility(final int mainVisibility, final int loadingTipVisibility, final boolean enableNext) {
        // Posts to the UI thread so that the background parsing in handleLoadResult can call it.
        // enableNext turns the first right title-bar item on or off.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mainLayout.setVisibility(mainVisibility);
                loadingTipView.setVisibility(loadingTipVisibility);
                if (enableNext) {
                    titleBar.enableRightItem(0);
                } else {
                    titleBar.disableRightItem(0);
                }
            }
        });
    }


    @Override
    protected boolean isFormValid() {
        // Checks run only when formData has a view list; without one, the form counts as valid.
        // The first failing check shows its toast and returns, so the user sees one message at a
        // time, in the order reason, departure, return, time order, locations.
        ArrayList<Map<String, Object>> view = getMapListValue(formData, "view");
        if (view != null) {
            // 检查外出理由
            String reason = reasonEdit.getText().toString().trim();
            if (TextUtils.isEmpty(reason)) {
                showCenterToastById(R.string.please_input_apply_reason);
                return false;
            }

            // 检查开始时间
            String departureTime = departureTimeField.getTextItemValue().toString().trim();
            if (TextUtils.isEmpty(departureTime)) {
                showCenterToastById(R.string.select_goout_time);//请填写开始时间
                return false;
            }
            // 检查结束时间
            String returnTime = returnTimeField.getTextItemValue().toString().trim();
            if (TextUtils.isEmpty(returnTime)) {
                showCenterToastById(R.string.select_return_time);//请填写返回时间
                return false;
            }
            // The comparison uses the stored millis tags, not the text, and is skipped if either
            // tag is missing. Equal times fail as well as reversed ones: a departure and a return
            // on the same minute are rejected.
            Long departureTimeL = getDepartureTime();
            Long returnTimeL = getReturnTime();
            // 比较一下开始结束时间
            if (departureTimeL != null && returnTimeL != null && departureTimeL >= returnTimeL) {
                showCenterToastById(R.string.return_time_than_goout_time);
                return false;
            }
            Map<String, Object> locationsItem = ApplyRequestHelper.findItemById(view, "outGoingLocations");
            // Locations are validated only when both the add button and the rows are visible.
            // bindFormData and showPreview set that state when the form defines outGoingLocations.
            if (addAddressTv.getVisibility() == View.VISIBLE && travelLayout.getVisibility() == View.VISIBLE) {
                String locationsItemId = getStringValue(locationsItem, "itemId");
                boolean locationsItemAllowBlank = toBoolean(locationsItem.get("allowBlank"));
                //验证
                if (!locationPanel.validateLocations(locationsItemAllowBlank)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected void submit() {
        // Each step writes its own keys into formValues or extraValues. Both callers in this class
        // run isFormValid first.
        fillBaseParams();
        fillAssignParams();
        fillFormValues();
    }

    /**
     * The workflow type id and the process id are written only when the launching intent carried
     * the matching extra. reqId is always the inherited startTime, and taskInstId is added only
     * when non-empty.
     */
    private void fillBaseParams() {
        if (getIntent().hasExtra("extra_workflow_type_id")) {
            formValues.put("processDefineId", workflowTypeId);//工作流类型
        }
        if (getIntent().hasExtra("extra_workflow_process_id")) {
            formValues.put("processId", processId);//processId
        }

        formValues.put("reqId", startTime);
        if (!TextUtils.isEmpty(taskInstId)) {
            formValues.put("taskInstId", taskInstId);//taskInstId
        }

    }

    private void fillAssignParams() {
        // The assignment keys are filled only when formData says the next step needs assigning;
        // otherwise extraValues gets none of them.
        if (formData != null) {
            //设置下一步数据的key和value
            Map<String, Object> isNeedAssignNext = getMapValue(formData, "isNeedAssignNext");
            if (null != isNeedAssignNext) {
                String nextTaskID = getStringValue(isNeedAssignNext, "nextTaskID");
                // A step chosen earlier, by default or from the step list, wins. The lookup by
                // next task id happens only when no step is set.
                if (currentStep == null) {
                    currentStep = findActExtByTaskId(nextTaskID);
                }
                extraValues.put("nextTaskID", getStringValue(isNeedAssignNext, "nextTaskID"));
                Map<String, Object> assignUser = getMapValue(currentStep, "assignUser");
                // The whole assignUser map goes under assignUserID, not a single id string.
                extraValues.put("assignUserID", assignUser);
                extraValues.put("assignTaskID", getStringValue(currentStep, "taskID"));
                String reason = reasonEdit.getText().toString().trim();
                extraValues.put("reason", reason);
            }
        }
    }

    private void fillFormValues() {
        // Each value is stored under the itemId that the server gave the view item with a known
        // id: reason, departureTime, returnTime, goOutTime or outGoingLocations. An item missing
        // from the view, or one with an empty itemId, is skipped.
        ArrayList<Map<String, Object>> view = getMapListValue(formData, "view");
        if (view != null) {
            // 添加理由
            Map<String, Object> reasonItem = ApplyRequestHelper.findItemById(view, "reason");
            if (reasonItem != null) {
                // 添加理由
                String reason = reasonEdit.getText().toString().trim();
                String reasonItemId = getStringValue(reasonItem, "itemId");
                if (!TextUtils.isEmpty(reasonItemId)) {
                    extraValues.put(reasonItemId, reason);
                }
            }

            // 添加出差开始时间
            Map<String, Object> departureTimeItem = ApplyRequestHelper.findItemById(view, "departureTime");
            if (departureTimeItem != null) {
                Long departureTime = getDepartureTime();
                // WARNING 注意分钟的格式
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault());
                String departureTimeItemId = getStringValue(departureTimeItem, "itemId");
                if (!TextUtils.isEmpty(departureTimeItemId) && departureTime != null) {
                    extraValues.put(departureTimeItemId, sdf.format(departureTime));
                }
            }

            // 添加结束时间
            Map<String, Object> returnTimeItem = ApplyRequestHelper.findItemById(view, "returnTime");
            if (returnTimeItem != null) {
                Long returnTime = getReturnTime();
                // WARNING 注意分钟的格式
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault());
                String returnTimeItemId = getStringValue(returnTimeItem, "itemId");
                if (!TextUtils.isEmpty(returnTimeItemId) && returnTime != null) {
                    extraValues.put(returnTimeItemId, sdf.format(returnTime));
                }
            }


            // 添加时长，formatTime
            Map<String, Object> goOutTimeItem = ApplyRequestHelper.findItemById(view, "goOutTime");
            if (goOutTimeItem != null) {
                String goOutTimeItemId = getStringValue(goOutTimeItem, "itemId");
                // The duration is the return millis minus the departure millis, turned into text
                // by formatDuration.
                long delta = getReturnTime() - getDepartureTime();
                extraValues.put(goOutTimeItemId, formatDuration(delta));
            }

            // 出差地点
            Map<String, Object> locationsItem = ApplyRequestHelper.findItemById(view, "outGoingLocations");
            if (locationsItem != null) {
                String locationsItemId = getStringValue(locationsItem, "itemId");
                if (!TextUtils.isEmpty(locationsItemId)) {
                    // The value is a list of the trimmed, non-blank row texts in row order.
                    extraValues.put(locationsItemId, locationPanel.getLocations());
                }
            }
        }
    }

    // 格式：2小时 5分钟、2小时、5分钟
    private String formatDuration(long durationMillis) {
        // Leftover seconds round the minutes up. For 2 h 5 min 30 s, 7530 s gives mins 125 % 60 =
        // 5, plus 1 for the 30 s, so 6; hours is 2, and the text is the hour part then 6 with the
        // minute text. For 3599 s, mins becomes 59 + 1 = 60, which rolls over to hours 1 and mins
        // 0, so only the hour text is returned. Zero or negative durations give an empty string.
        long duration = durationMillis / 1000;//秒
        long mins = (duration / 60) % 60;
        if (duration % 60 > 0) {
            mins += 1;
        }
        long hours = (duration / (3600));
        if (mins == 60) {
            hours += 1;
            mins = 0;
        }
        if (hours == 0 && mins > 0) {
            return mins + " " + getString(R.string.workflow_minute);
        } else if (hours > 0 && mins > 0) {
            return hours + getString(R.string.workflow_hour) + " " + mins + getString(R.string.workflow_minute);
        } else if (hours > 0) {
            return hours + getString(R.string.workflow_hour);
        } else {
            return "";
        }
    }

    @Override
    public void onFinishStep() {
        // Validation comes first, then a network check that shows a toast on failure. Only after
        // both does submit gather the values. The progress indicator appears before the request
        // and its upload set are passed to FileNetService.
        if (isFormValid()) {
            if (!NetChangeReciver.isNetworkAvailable()) {
                showCenterToastById(R.string.workflow_network_failed_msg);
                return;
            }
            // 审批人已经选完,直接发送工作流
            submit();
            showProgress(R.string.commiting);
            LinkedHashSet<UploadInfo> uploadInfo = new LinkedHashSet<UploadInfo>();
            WorkflowFormData requestData = new WorkflowFormData();
            //生成form
            this.fillFormData(requestData, uploadInfo, -40000);
            FileNetService.getInstance().uploadFiles(uploadInfo, requestData);
        }
    }

    @Override
    public void onNextStep() {
        // Builds the same request as onFinishStep but does not upload it. The request, its upload
        // set and the current step name are sent to the approver-choosing screen. No network check
        // is made here.
        if (isFormValid()) {
            // 弹出框选择审批人
            submit();
            LinkedHashSet<UploadInfo> uploadInfo = new LinkedHashSet<UploadInfo>();
            WorkflowFormData requestData = new WorkflowFormData();
            //生成form
            this.fillFormData(requestData, uploadInfo, -40000);
            Intent intent = new Intent(this, ApplyChooseApprovalerActivity.class);
            intent.putExtra("extra_title", getString(R.string.select_approval_person));//选择审批人
            intent.putExtra("extra_tipBar_text", ccSelectField.getTextItemValue().toString().trim());
            intent.putExtra("extra_submit_params_data", requestData);
            intent.putExtra("extra_submit_params_uploadInfo", uploadInfo);
            startActivity(intent);
        }
    }

    /**
     * 选择起始步骤
     *
     * @param v
     */
    public void selectStartActivity(View v) {
        // Only a load with success true opens the step list, and it passes every actExts entry.
        // The chosen step comes back through onActivityResult under request code 1000.
        boolean success = getBooleanValue(formData, "success");
        if (success) {
            Intent intent = new Intent(this, WorkflowApplyStepListActivity.class);
            intent.putExtra("extra_workflow_step_list", getMapListValue(formData, "actExts"));
            startActivityForResult(intent, 1000);
            overridePendingTransition(R.anim.activity_open_down_up, R.anim.alpha_no_changed);
            v.requestFocus();
        }
    }

    /**
     * 选择出差开始时间
     *
     * @param v
     */
    public void selectDepartureTime(View v) {
        // Both time selectors share one picker; showTimePicker tells the fields apart by
        // reference.
        showTimePicker(departureTimeField);
    }

    /**
     * 选择出差结束时间
     *
     * @param v
     */
    public void selectReturnTime(View v) {
        showTimePicker(returnTimeField);
    }


    /**
     * Created on first use and then reused for both fields. showTimePicker resets its initial
     * value, title and listener on every call.
     */
    private OverTimeTimePickerDialog timeDialog = null;

    /**
     * Opens the picker preset to the time already stored in the field's tag, or to a default when
     * no time is stored.
     */
    private void showTimePicker(final TextFieldView field) {
        if (timeDialog == null) {
            timeDialog = new OverTimeTimePickerDialog(this, 1);
        }

        Long selectedTime = null;
        if (field == departureTimeField) {
            selectedTime = getDepartureTime();
        } else if (field == returnTimeField) {
            selectedTime = getReturnTime();
        }
        if (selectedTime != null) {// 如果已经选过时间了就不用去获取默认的时间了
            timeDialog.setInitialValue(selectedTime);
        } else {
            // The departure default is the current moment. The return default is two hours later
            // with minutes and seconds cleared: at 14:37:12 the picker opens on 16:00:00.
            Calendar calendar = Calendar.getInstance();
            if (field == departureTimeField) {// 选择出差开始时间
            } else if (field == returnTimeField) {// 选择出差结束时间
                calendar.add(Calendar.HOUR, 2);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
            }
            timeDialog.setInitialValue(calendar.getTimeInMillis());
        }
        if (field == departureTimeField) {// 选择出差开始时间
            timeDialog.setTitleText(R.string.select_goout_time2);
        } else if (field == returnTimeField) {// 选择出差结束时间
            timeDialog.setTitleText(R.string.select_return_time2);
        }
        // A new listener is set on each call, so it captures the field now being edited.
        timeDialog.setButtonListener(new BaseTimeSelectDialog.OnButttonListener() {
            @Override
            public void onClick(List<BaseTimeSelectDialog.OptionItem> options) {
                // Options are read by position: the first holds a day as Long millis, the second
                // the hour of day, and the third the minute. Any option that is absent keeps the
                // current time's value. Seconds and millis are cleared, so stored times sit on
                // whole minutes.
                Calendar cld = Calendar.getInstance();
                int size = options.size();
                if (size >= 1) {
                    Long value = (Long) options.get(0).value;
                    cld.setTimeInMillis(value);
                }
                if (size >= 2) {
                    Integer hour = (Integer) options.get(1).value;
                    cld.set(Calendar.HOUR_OF_DAY, hour);
                }
                if (size >= 3) {
                    Integer minute = (Integer) options.get(2).value;
                    cld.set(Calendar.MINUTE, minute);
                }
                cld.set(Calendar.SECOND, 0);
                cld.set(Calendar.MILLISECOND, 0);
                if (field == departureTimeField) {// 选择出差开始时间
                    setDepartureTime(cld.getTimeInMillis());
                } else if (field == returnTimeField) {// 选择出差结束时间
                    setReturnTime(cld.getTimeInMillis());
                }
                timeDialog.dismiss();
            }
        });
        timeDialog.show();
    }

    /**
     * The tag holds the chosen time as Long millis. Anything else, including no tag before a pick,
     * returns null.
     */
    public Long getDepartureTime() {
        Object tag = departureTimeField.getTag();
        if (tag != null && tag instanceof Long) {
            return (Long) tag;
        } else {
            return null;
        }
    }

    /**
     * Same as getDepartureTime, but for the return field's tag.
     */
    public Long getReturnTime() {
        Object tag = returnTimeField.getTag();
        if (tag != null && tag instanceof Long) {
            return (Long) tag;
        } else {
            return null;
        }
    }

    /**
     * Tag and text are set together, because isFormValid checks the text for emptiness but
     * compares the tags.
     */
    public void setDepartureTime(long departureTime) {
        departureTimeField.setTag(departureTime);
        departureTimeField.setTextItemValue(TimeUtils.formatTime(departureTime));
    }

    public void setReturnTime(long returnTime) {
        returnTimeField.setTag(returnTime);
        returnTimeField.setTextItemValue(TimeUtils.formatTime(returnTime));
    }

    /**
     * Same effect as setStepInfo, but it reads the map with direct casts; it is used for a step
     * returned from the step list. The finish label is chosen when assignUser has a non-empty
     * value, and next step otherwise.
     */
    protected void setStep(Map<String, Object> step) {
        if (step != null) {
            ccSelectField.setTextItemValue((String) step.get("taskName"));
            Map<String, Object> assignUser = (Map<String, Object>) step.get("assignUser");
            AppLogger.debug(TAG, "initStartActivity: assignUser = " + assignUser);
            if (assignUser != null && !TextUtils.isEmpty((String) assignUser.get("value"))) {
                titleBar.setRightItemResource(0, R.string.finish);
                ((TextView) titleBar.getRightView(0)).setTag(1111);
            } else {
                titleBar.setRightItemResource(0, R.string.next_step);
                ((TextView) titleBar.getRightView(0)).setTag(2222);
            }
            currentStep = step;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first. Only request 1000, the step list, is handled here, and a missing or
        // null result leaves the step unchanged; other codes are only logged.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 选择起始步骤节点处理
            case 1000: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Map<String, Object> resulrMap = (Map<String, Object>) data.getSerializableExtra("extra_workflow_step");
                    if (resulrMap != null) {
                        setStep(resulrMap);
                    }
                }
                break;
            }
            default: {
                AppLogger.debug("tag_view", "illegal argument requestCode");
            }
        }
    }

    public void selectStep(View view) {
        // Opens the step list in step-editing mode without passing actExts. It uses the same
        // request code as selectStartActivity, so the result is handled the same way.
        Intent intent = new Intent(this, WorkflowApplyStepListActivity.class);
        intent.putExtra("extra_edit_type", EditWorkflowTypeActivity.EditType.EDIT_STEP.toString());
        startActivityForResult(intent, 1000);
    }

    // 外出地点输入区
    public static class TravelLocationPanel {
        private CreateGoOutApplyActivity host;
        private LinearLayout travelLayout;
        private LayoutInflater inflater;
        /**
         * Rows in the order they were added. Every method of the panel reads this list, and
         * nothing in the panel removes rows.
         */
        private List<EditFieldView> locationsList = new ArrayList<EditFieldView>();

        /**
         * When false, new rows get an extra suffix on their hint. Only rows created after
         * setPlainHint use the new value, so it is set before the default row is added.
         */
        private boolean enableTxtUnlimited = false;//是否提示放开文本限制

        public TravelLocationPanel(CreateGoOutApplyActivity host, LinearLayout travelLayout) {
            super();
            this.host = host;
            this.travelLayout = travelLayout;
            this.inflater = LayoutInflater.from(host);
        }

        public void setPlainHint(boolean enableTxtUnlimited) {
            this.enableTxtUnlimited = enableTxtUnlimited;
        }

        /**
         * addLocationItem returns null once ten rows exist; in that case no text is set, and null
         * is returned to the caller.
         */
        public EditFieldView addLocation(String value, boolean fillDefalut) {
            EditFieldView item = addLocationItem(fillDefalut);
            if (item != null) {
                item.setTextItemValue(value);
            }
            return item;
        }

        public EditFieldView addLocationItem(boolean fillDefalut) {
            final EditFieldView locationItem;
            // At most ten location rows are allowed. The eleventh request shows a dialog and
            // returns null, which addLocation passes on without setting any text.
            if (locationsList.size() < 10) {
                locationItem = createLocationItem();
                // The first row gets a top line height and is collapsed. Each later row saves, and
                // so collapses, the row before it.
                if (locationsList.size() <= 0) {
                    locationItem.setTopLineHeight(host.getResources().getDimensionPixelSize(R.dimen.public_height_line));
                    locationItem.onHide();
                }
                if (locationsList.size() > 0) {// 收起前一个
                    locationsList.get(locationsList.size() - 1).onSave();
                } else {
                    locationItem.onHide();
                }
                // Rows are inflated without a parent, so the layout params are supplied when the
                // row is added.
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                locationsList.add(locationItem);
                travelLayout.addView(locationItem, param);
                // With fillDefalut, the screen scrolls to the bottom and focuses the row after a
                // delay. Otherwise only rows after the first take focus at once.
                if (fillDefalut) {
                    host.scrollToView(View.FOCUS_DOWN, locationItem);
                } else {
                    if (locationsList.size() > 1) {
                        locationItem.requestFocus();
                    }
                }
            } else {
                // A one-button dialog reports the ten-row limit, and no row is added.
                final MoaAlertDialog dialog = new MoaAlertDialog(host, MoaAlertDialog.AlertButtonStyle.ONE);

                dialog.setMessage(host.getString(R.string.max_ten_goout_location));
                dialog.setPositiveText(host.getString(R.string.ok));
                dialog.showDialog();
                return null;
            }
            return locationItem;
        }

        /**
         * 是否有文本
         *
         * @return 有返回true
         */
        public boolean hasLocationText() {
            // Returns true as soon as any row has non-blank trimmed text.
            if (locationsList != null) {
                final int size = locationsList.size();
                String locationValue;
                EditFieldView item;
                for (int i = 0; i < size; i++) {
                    item = locationsList.get(i);
                    locationValue = item.getTextItemValue().toString().trim();
                    if (!TextUtils.isEmpty(locationValue)) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * 验证出差地址
         *
         * @param allowBlank
         * @return 校验通过返回true
         */
        public boolean validateLocations(boolean allowBlank) {
            // Blank rows are skipped. A non-blank row shorter than two characters fails at once
            // with a toast. The flag matters only when no row has text: true fails with a prompt,
            // false passes. Rows "" and "AB" pass, while a lone row "A" fails.
            String locationValue;
            boolean emptyLocation = true;
            if (locationsList != null) {
                final int size = locationsList.size();
                EditFieldView item;
                for (int i = 0; i < size; i++) {
                    item = locationsList.get(i);
                    if (item == null) {
                        continue;
                    }
                    locationValue = item.getTextItemValue().toString().trim();
                    if (TextUtils.isEmpty(locationValue)) {
                    } else {
                        // 验证出差地址长度(必须不能小于2字节)
                        if (locationValue.length() < 2) {
                            // 出差地点必须大于一个字
                            host.showCenterToastById(R.string.input_goout_address_too_little);
                            return false;
                        }
                        emptyLocation = false;
                    }
                }
            }
            // 出差地址为空
            if (emptyLocation && allowBlank) {
                host.showCenterToastById(R.string.input_goout_address);
                return false;
            }
            return true;
        }

        /**
         * 创建一个出差地点
         *
         * @return
         */
        private EditFieldView createLocationItem() {
            // Inflates one row with the location label. The hint carries an extra suffix unless
            // setPlainHint was last given true.
            final EditFieldView item = (EditFieldView) inflater.inflate(R.layout.view_travel_location, null);
            item.setTextItemLabel(R.string.goout_address);
            if (enableTxtUnlimited) {
                item.getEditText().setHint(R.string.input_travel_location_name);
            } else {
                item.getEditText().setHint(host.getString(R.string.input_travel_location_name) + host.getString(R.string.xuantian2));
            }
            return item;
        }

        /**
         * Rows " A ", "" and "B" give [A, B]. With no rows, the list is empty.
         */
        public List<String> getLocations() {
            List<String> locations = new ArrayList<String>();
            String value;
            if (locationsList != null) {
                for (EditFieldView item : locationsList) {
                    if (item == null) {
                        continue;
                    }
                    value = item.getTextItemValue().toString().trim();
                    if (!TextUtils.isEmpty(value)) {
                        locations.add(value);
                    }
                }
            }
            return locations;
        }
    }


    /**
     * The scroll is posted 500 ms later on the calling thread's looper, so a row added just before
     * has been laid out when fullScroll runs. The view then takes focus if one was given.
     */
    public void scrollToView(final int type, final View view) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                scrollView.fullScroll(type);
                if (view != null) {
                    view.requestFocus();
                }
            }
        }, 500);
    }

    @Override
    public void handleLoadResult(Loader<String> loader, String res) {
        // Does nothing once the activity is finishing or destroyed. An empty result shows the
        // loading tip at once; otherwise the JSON is parsed on a background task.
        if (!isFinishing() && !isActivityDestroyed()) {
            onRefresh();
            // 开始处理返回的json数据，更新界面
            final String result = res;
            if (TextUtils.isEmpty(res)) {
                setViewVisibility(View.GONE, View.VISIBLE, false);
            } else {
                // 解析引擎返回的流程数据结构
                new BackgroundTask2<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Only a map with success true is used. A null map, success false or
                            // missing, or any exception during parsing shows the loading tip with
                            // next disabled.
                            final Map<String, Object> data = JsonConvertUtils.toMap(jsonObject);
                            if (data != null) {
                                if (data.containsKey("success") && getBooleanValue(data, "success")) {
                                    loadCopyTo(data);
                                    formData = data;
                                    try {
                                        // 是否允许选择起始步骤
                                        stepIndex = (Integer) data.get("allowSkip");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // View updates go to the UI thread in this order: description,
                                    // start step, then field values. formData is assigned before
                                    // the post, so each of them reads the new data.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            titleBar.setCenterText(getStringValue(data, "processName"));
                                            onFormLoaded();// 更新表单
                                            refreshStartStep();// 刷新起始步骤区
                                            bindFormData();
                                        }
                                    });
                                    // 更新一下view状态
                                    setViewVisibility(View.VISIBLE, View.GONE, true);
                                } else {
                                    setViewVisibility(View.GONE, View.VISIBLE, false);
                                }
                            } else {
                                setViewVisibility(View.GONE, View.VISIBLE, false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            setViewVisibility(View.GONE, View.VISIBLE, false);
                        }

                        // Runs whether parsing succeeded or not: the departure field gets focus
                        // after 500 ms, and loader 0 is destroyed on the UI thread.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                departureTimeField.requestFocus();
                            }
                        }, 500);

                        // 销毁loader
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getSupportLoaderManager().destroyLoader(0);
                            }
                        });
                        return null;
                    }
                }.executeTask();
            }
        }
    }

    @Override
    protected void showPreview(JsonArray jsonArray, String previewTitle) {
        // previewData is stored even when empty, but only a non-empty array switches to the
        // preview layout. The form is shown, the step and description rows are hidden, the title
        // is replaced when one is given, and the left button reads close.
        previewData = jsonArray;
        if (jsonArray != null && jsonArray.size() > 0) {
            if (mainLayout != null) {
                mainLayout.setVisibility(View.VISIBLE);
            }
            if (ccSelectField != null) {
                ccSelectField.setVisibility(View.GONE);
            }
            if (workflowDescLayout != null) {
                workflowDescLayout.setVisibility(View.GONE);
            }

            if (loadingTipView != null) {
                loadingTipView.setVisibility(View.GONE);
            }
            if (titleBar != null && !TextUtils.isEmpty(previewTitle)) {
                titleBar.setCenterText(previewTitle);
            }
            if (titleBar != null) {
                TextView leftButton = (TextView) titleBar.getLeftView(0);
                leftButton.setText(R.string.close);
            }

            try {
                // The array is read as a list of field maps. The location area is shown only if
                // some field has id outGoingLocations, and the last such field sets the hint
                // style. A malformed array is logged and leaves the location area as it was.
                ArrayList<Map<String, Object>> fields = (ArrayList<Map<String, Object>>)
                        gson.fromJson(jsonArray, new TypeToken<ArrayList<Map<String, Object>>>() {
                        }.getType());
                if (fields != null && fields.size() > 0) {
                    final int count = fields.size();
                    Map<String, Object> item;
                    String offAddressId = null;
                    boolean isAllowBlank = false;//是否能为空
                    for (int i = 0; i < count; i++) {
                        item = fields.get(i);
                        if ("outGoingLocations".equals(item.get("id"))) {
                            offAddressId = "has";
                            isAllowBlank = toBoolean(item.get("allowBlank"));
                        }
                    }
                    locationPanel.setPlainHint(isAllowBlank);
                    if (!TextUtils.isEmpty(offAddressId)) {
                        addAddressTv.setVisibility(View.VISIBLE);
                        travelLayout.setVisibility(View.VISIBLE);
                        if (mode == BaseApplyActivity.ApplyMode.CREATE) {
                            // In create mode, one empty row is added so the user has a field to
                            // type in.
                            locationPanel.addLocationItem(false); // 默认自动添加一个输入框
                        }

                    } else {
                        addAddressTv.setVisibility(View.GONE);
                        travelLayout.setVisibility(View.GONE);
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            departureTimeField.requestFocus();
                        }
                    }, 500);

                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 刷新起始步骤区
     */
    protected void refreshStartStep() {
        // The first actExts entry becomes the default step. The step field becomes tappable, with
        // an arrow, only when there is more than one entry and stepIndex is non-zero; otherwise
        // both the arrow and the listener are cleared.
        List<Map<String, Object>> actExts = getMapListValue(formData, "actExts");
        if (actExts != null) {
            int actExtsSize = actExts.size();
            if (actExtsSize > 0) {
                Map<String, Object> actExt = actExts.get(0);
                setStepInfo(actExt);
                if (actExtsSize > 1 && stepIndex != 0) {
                    ccSelectField.setCompoundDrawables(0, 0, R.drawable.contents_arrow, 0);
                    ccSelectField.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectStartActivity(v);
                        }
                    });
                } else {
                    ccSelectField.setCompoundDrawables(0, 0, 0, 0);
                    ccSelectField.setOnClickListener(null);
                }
            }
        }
    }

    /**
     * The right title action becomes finish when the step's assignUser has a non-empty value, and
     * next step otherwise. The view tag differs between the two cases. The step then becomes
     * currentStep for fillAssignParams.
     */
    protected void setStepInfo(Map<String, Object> actExt) {
        if (actExt != null) {
            ccSelectField.setTextItemValue(getStringValue(actExt, "taskName"));
            Map<String, Object> assignUser = getMapValue(actExt, "assignUser");
            AppLogger.debug(TAG, "initStartActivity: assignUser = " + assignUser);
            if (assignUser != null && !TextUtils.isEmpty(getStringValue(assignUser, "value"))) {
                titleBar.setRightItemResource(0, R.string.finish);
                ((TextView) titleBar.getRightView(0)).setTag(1111);
            } else {
                titleBar.setRightItemResource(0, R.string.next_step);
                ((TextView) titleBar.getRightView(0)).setTag(2222);
            }
            currentStep = actExt;
        }
    }

    /**
     * Works in two passes. First it collects the itemIds of the known view items and shows or
     * hides the location area. Then it reads the values under those ids in formData's data map to
     * fill the fields. In create mode, one empty row is added before any saved locations, so the
     * saved ones follow it.
     */
    protected void bindFormData() {
        // 获取各字段的itemId
        String departureTimeItemId = null;
        String returnTimeItemId = null;
        String goOutTimeItemId = null;
        String reason = null;
        String travelItemId = null;
        ArrayList<Map<String, Object>> view = getMapListValue(formData, "view");
        if (view != null) {
            //外出原因
            Map<String, Object> reasonItem = ApplyRequestHelper.findItemById(view, "reason");
            if (reasonItem != null) {
                reason = getStringValue(reasonItem, "itemId");
            }
            // 出差地点
            Map<String, Object> locationsItem = ApplyRequestHelper.findItemById(view, "outGoingLocations");
            if (locationsItem != null) {
                travelItemId = getStringValue(locationsItem, "itemId");
                boolean allowBlank = getBooleanValue(locationsItem, "allowBlank");
                addAddressTv.setVisibility(View.VISIBLE);
                travelLayout.setVisibility(View.VISIBLE);
                locationPanel.setPlainHint(allowBlank);// 设置提示
                if (mode == BaseApplyActivity.ApplyMode.CREATE) {
                    locationPanel.addLocationItem(false); // 默认自动添加一个输入框
                }
            } else {
                addAddressTv.setVisibility(View.GONE);
                travelLayout.setVisibility(View.GONE);
            }
            // 出差开始时间
            Map<String, Object> departureTimeItem = ApplyRequestHelper.findItemById(view, "departureTime");
            if (departureTimeItem != null) {
                departureTimeItemId = getStringValue(departureTimeItem, "itemId");
            }
            // 出差结束时间
            Map<String, Object> returnTimeItem = ApplyRequestHelper.findItemById(view, "returnTime");
            if (returnTimeItem != null) {
                returnTimeItemId = getStringValue(returnTimeItem, "itemId");
            }

            // 出差时长
            Map<String, Object> goOutTimeItem = ApplyRequestHelper.findItemById(view, "goOutTime");
            if (goOutTimeItem != null) {
                goOutTimeItemId = getStringValue(goOutTimeItem, "itemId");
            }
        }

        Map<String, Object> data = getMapValue(formData, "data");
        // A missing or empty data map leaves every field as it is.
        if (data != null && data.size() > 0) {
            if (!TextUtils.isEmpty(reason)) {
                reasonEdit.setText(getStringValue(data, reason));
            }

            if (!TextUtils.isEmpty(travelItemId)) {
                List<Object> locations = getListValue(data, travelItemId);
                if (locations != null) {
                    String location;
                    // Only String entries become rows. Past ten rows, addLocation shows the limit
                    // dialog and returns null.
                    for (Object o : locations) {
                        if (o != null && o instanceof String) {
                            location = (String) o;
                            locationPanel.addLocation(location, false);
                        }
                    }
                }
            }
            // Parses with the default locale. A missing or malformed time is logged and leaves
            // that field and its tag unset.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
            // 设置开始时间
            if (!TextUtils.isEmpty(departureTimeItemId)) {
                String departureTime = getStringValue(data, departureTimeItemId);
                try {
                    setDepartureTime(sdf.parse(departureTime).getTime());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // 设置结束时间
            if (!TextUtils.isEmpty(returnTimeItemId)) {
                String returnTime = getStringValue(data, returnTimeItemId);
                try {
                    setReturnTime(sdf.parse(returnTime).getTime());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onFormLoaded() {
        // The description row always shows a fixed label. It and its layout are hidden when
        // formData has no remark, since a tap on the row opens that remark.
        if (formData != null) {
            getStringValue(formData, "processName");
            // 刷新表单
            workflowDescTv.setText(getString(R.string.apply_desc2));
            String workflowDesc = getStringValue(formData, "remark");
            //如果没有工作流描述，则不显示工作流描述TV及其布局父类
            if (TextUtils.isEmpty(workflowDesc)) {
                workflowDescLayout.setVisibility(View.GONE);
                workflowDescTv.setVisibility(View.GONE);
            } else {
                workflowDescLayout.setVisibility(View.VISIBLE);
                workflowDescTv.setVisibility(View.VISIBLE);
            }
        }
    }
}
