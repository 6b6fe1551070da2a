package com.garsadex.pocket.workflow.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.common.vo.AnnexViewItemVo;
import com.garsadex.pocket.expenses.activity.manager.WorkFlowEditExpensesAddStepActivity;
import com.garsadex.pocket.expenses.format.ExpenseWorkflowUtils;
import com.garsadex.pocket.expenses.vo.ApprovalStepVo;
import com.garsadex.pocket.location.LocationPointInfo;
import com.garsadex.pocket.map.CommonMapOptions;
import com.garsadex.pocket.map.launcher.MapLauncher;
import com.garsadex.pocket.roster.RosterNavigator;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.sangforwidget.dialog.any.base.preset.SingleContentDialogBuilder;
import com.garsadex.pocket.ui.common.AnnexView;
import com.garsadex.pocket.uin.widget.FlexiblePictureLayout;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.workflow.activity.apply.WorkflowApplyShowDescActivity;
import com.garsadex.pocket.workflow.activity.approval.HistoryRecordActivity;
import com.garsadex.pocket.workflow.activity.approval.NewWorkFlowApprovalActivity;
import com.garsadex.pocket.workflow.custom.item.ItemCustomerValue;
import com.garsadex.pocket.workflow.custom.item.ItemField;
import com.garsadex.pocket.workflow.entity.ApplyMsgEntity;
import com.garsadex.pocket.workflow.entity.AttachmentInfo;
import com.garsadex.pocket.workflow.entity.BackpayChangeInfo;
import com.garsadex.pocket.workflow.entity.CrmBackpayInfo;
import com.garsadex.pocket.workflow.entity.CrmOrderInfo;
import com.garsadex.pocket.workflow.entity.CrmRefundInfo;
import com.garsadex.pocket.workflow.entity.ImageInfoEntity;
import com.garsadex.pocket.workflow.entity.OrderChangeInfo;
import com.garsadex.pocket.workflow.entity.PlanWorkList;
import com.garsadex.pocket.workflow.entity.ProcessDetail;
import com.garsadex.pocket.workflow.entity.RefundChangeInfo;
import com.garsadex.pocket.workreport.wedgit.TextViewFixTouch;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 审批详情头部
 */
public class ApprovalHeaderView extends BaseApprovalHeaderView implements View.OnClickListener {

    /** 审批详情 */
    private ProcessDetail approvalInfo;
    /** 外层布局 */
    private LinearLayout headerLayout;
    /** 申请信息 */
    private LinearLayout applyInfoLayout;
    /** 底部同意按钮 */
    private LinearLayout buttonLayout;
    /** 底部修改按钮 */
    private LinearLayout modifyLayout;
    /** 标题区 */
    private LinearLayout titleLayout;
    /** 流程名称 */
    private TextView processNameView;
    /** 申请人头像 */
    private ImageView headImageView;
    /** 申请人姓名 */
    private TextView realNameView;
    /** 申请部分部门、职位 */
    private TextView departmentView;
    /** 流程描述 */
    private TextView processDescView;
    /** 历史记录 */
    private TextView historyRecordView;
    /** 申请时间 */
    private TextView applyTimeView;
    /** 审批意见 */
    private TextView approveMsgView;
    /** 审批意见头部框 */
    private LinearLayout approveMsgLayout;
    /** 流水号 */
    private TextView processNoView;
    /** 流水号头部框 */
    private LinearLayout processLayout;
    /** 附件控件 */
    private AnnexView annexView;
    /** 同意按钮 */
    private Button agreeButton;
    /** 拒绝按钮 */
    private Button refuseButton;
    /** 修改按钮 */
    private Button modifyButton;

    /** 流程实例ID */
    private String processInstanceId;
    /** 任务id */
    protected String taskInstId;

    /** 审批提交监听器 */
    private ApprovalSubmitListener submitListener;

    private Handler handler = new Handler();

    public void setmOnApprovalSubmitListener(ApprovalSubmitListener listener) {
        this.submitListener = listener;
    }

    public void setTaskInstId(String taskInstId) {
        this.taskInstId = taskInstId;
    }

    private FlexiblePictureLayout pictureLayout;

    @Override
    public void onClick(View v) {
        if (submitListener == null || approvalInfo == null) {
            return;
        }
        switch (v.getId()) {
        case R.id.btn_agree:
            String title = getResources().getString(R.string.workflow_agree_title);
            String hint = getResources().getString(R.string.workflow_apply_reason_agree_hint);
            showConfirmDialog(title, hint);
            break;
        case R.id.btn_refuse:
            title = getResources().getString(R.string.workflow_refuse_title);
            hint = getResources().getString(R.string.workflow_apply_reason_refuse_hint);
            showConfirmDialog(title, hint);
            break;
        case R.id.btn_modify:
            submitListener.onSubmit(null, approvalInfo.state, "modify");
            break;
        default:
            break;
        }
    }

    private void showConfirmDialog(final String title, String hint) {
        final SingleContentDialogBuilder dialog = new SingleContentDialogBuilder(getContext(), false)
                .finishSelf();
        dialog.getTitlePart().setTitle(title);
        dialog.getContentPart().showEditText();
        dialog.getContentPart().setHint(hint);
        dialog.show();
        dialog.getButtonPart().setRightClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getResources().getString(R.string.workflow_refuse_title).equals(title)) {
                    String reason = dialog.getContentPart().getValue();
                    if (reason == null || TextUtils.isEmpty(reason.trim())) {
                        ((NewWorkFlowApprovalActivity) getContext())
                                .showCenterToastById(R.string.workflow_refuse_reason);
                        return;
                    }
                    submitListener.onSubmit(dialog.getContentPart().getEditText(), approvalInfo.state,
                            "refuse");
                } else if (getResources().getString(R.string.workflow_agree_title).equals(title)) {
                    submitListener.onSubmit(dialog.getContentPart().getEditText(), approvalInfo.state,
                            "agree");
                }
                dialog.dismiss();
            }
        });
        dialog.getButtonPart().setNegativeVisible(true);
    }

    public ApprovalHeaderView(Context context) {
        super(context);
        initViews();
    }

    public ApprovalHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    @TargetApi(11)
    public ApprovalHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void setProcessInstanceId(String processInstanceId) {
        this.processInstanceId = processInstanceId;
    }

    public void setOnApprovalSubmitListener(ApprovalSubmitListener listener) {
        this.submitListener = listener;
    }

    /**
     * 初始化
     */
    private void initViews() {
        inflater = LayoutInflater.from(getContext());
        setOrientation(VERTICAL);

        headerLayout = (LinearLayout) inflater.inflate(R.layout.workflow_approval_header, this,
                false);
        removeAllViews();
        addView(headerLayout);
        processNameView = (TextView) findViewById(R.id.tv_process_name);
        processDescView = (TextView) findViewById(R.id.tv_process_desc);
        historyRecordView = (TextView) findViewById(R.id.tv_his_records);
        headImageView = (ImageView) findViewById(R.id.iv_head_image);
        realNameView = (TextView) findViewById(R.id.tv_realname);
        departmentView = (TextView) findViewById(R.id.tv_department);
        applyInfoLayout = (LinearLayout) findViewById(R.id.ll_applyinfo_layout);
        annexView = (AnnexView) findViewById(R.id.attach_view);
        pictureLayout = (FlexiblePictureLayout) findViewById(R.id.fpl_picture_layout);
        titleLayout = (LinearLayout) findViewById(R.id.ll_title_layout);
        applyTimeView = (TextView) findViewById(R.id.tv_apply_time);
        approveMsgView = (TextView) findViewById(R.id.tv_approve_msg);
        approveMsgLayout = (LinearLayout) findViewById(R.id.approve_msg_layout);
        processNoView = (TextView) findViewById(R.id.tv_process_no);
        processLayout = (LinearLayout) findViewById(R.id.process_layout);
        this.imageFetcher = new ImageWorker2(getContext()).getImageFetcher();
        this.pictureLayout.setImageWorker(this.imageFetcher);
    }

    /**
     * 绑定审批操作按钮
     */
    private void updateButtons() {
        switch (approvalInfo.state) {
        case 0:
            buttonLayout.setVisibility(View.GONE);
            modifyLayout.setVisibility(View.GONE);
            titleLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.img_line3).setVisibility(View.VISIBLE);
            break;
        case 1:
            buttonLayout.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(approvalInfo.approveMsg)) {
                approveMsgLayout.setVisibility(View.VISIBLE);
                approveMsgView.setText(approvalInfo.approveMsg);
            } else {
                approveMsgLayout.setVisibility(View.GONE);
            }

            modifyLayout.setVisibility(View.GONE);
            findViewById(R.id.img_line3).setVisibility(View.VISIBLE);
            break;
        case 2:
            buttonLayout.setVisibility(View.GONE);
            modifyLayout.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.img_line3).setVisibility(View.VISIBLE);
            break;
        case 3:
            buttonLayout.setVisibility(View.GONE);
            modifyLayout.setVisibility(View.GONE);
            titleLayout.setVisibility(View.VISIBLE);
            approveMsgLayout.setVisibility(View.GONE);
            findViewById(R.id.img_line3).setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
    }

    /**
     * 绑定历史记录按钮
     */
    private void bindHistoryButton() {
        if (TextUtils.isEmpty(approvalInfo.hisMsg)) {
            historyRecordView.setVisibility(View.GONE);
        } else if ("14".equals(approvalInfo.processTypeId)
                || "3".equals(approvalInfo.processTypeId)) {
            historyRecordView.setVisibility(View.VISIBLE);
            historyRecordView.setText(approvalInfo.hisMsg);
            historyRecordView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), HistoryRecordActivity.class);
                    intent.putExtra("extra_process_instance_id",
                            processInstanceId);
                    intent.putExtra("extra_process_name",
                            approvalInfo.processName);
                    getContext().startActivity(intent);
                }
            });
        } else {
            historyRecordView.setVisibility(View.GONE);
        }
    }

    private void bindProcessDesc() {
        // 权限申请流程不显示描述
        if (getResources().getString(R.string.privilege_apply).equals(approvalInfo.processName)
                || TextUtils.isEmpty(approvalInfo.remark)) {
            processDescView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.processNameView
                    .getLayoutParams();
            params.rightMargin = 0;
            this.processNameView.setLayoutParams(params);
        } else {
            // 描述
            processDescView.setVisibility(View.VISIBLE);
            processDescView.setText(getResources().getString(R.string.workflow_desc));
            processDescView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), WorkflowApplyShowDescActivity.class);
                    intent.putExtra("extra_workflow_desc",
                            approvalInfo.remark);
                    intent.putExtra(WorkflowApplyShowDescActivity.EXTRA_WORKFLOW_TITLE,
                            approvalInfo.processName);
                    getContext().startActivity(intent);
                    ActivityUtils.applyTransition((Activity) getContext());
                }
            });
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.processNameView
                    .getLayoutParams();
            params.rightMargin = getResources().getDimensionPixelSize(
                    R.dimen.workflow_margin_105dp);
            this.processNameView.setLayoutParams(params);
        }
        // 流程名称
        processNameView.setText(approvalInfo.processName);
    }

    /**
     * 绑定申请人信息：头像、姓名、职务、部门 申请时间
     */
    private void bindApplicantInfo() {
        if (approvalInfo.textInfo != null) {
            // 申请时间
            if (!TextUtils.isEmpty(approvalInfo.textInfo.applyTime)) {
                try {
                    long applyTime = Long.parseLong(approvalInfo.textInfo.applyTime) + 28800 * 1000;
                    applyTimeView.setText(formatDateTime(applyTime));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // 申请人信息
            if (approvalInfo.initiator != null) {
                PictureInfo picInfo = PictureInfo.newContactSmall(approvalInfo.initiator.thumbLabel);
                if (approvalInfo.initiator.isDelete() == IsDelete.NO) {
                    String strDepartment = TextUtils.isEmpty(approvalInfo.initiator.department) ? ""
                            : approvalInfo.initiator.department;
                    String strPost = TextUtils.isEmpty(approvalInfo.initiator.post) ? ""
                            : approvalInfo.initiator.post;
                    departmentView.setText(strDepartment + " " + strPost);
                    realNameView.setText(approvalInfo.initiator.name);
                    imageFetcher.displayImage(picInfo, approvalInfo.initiator.name, headImageView);
                } else {
                    realNameView.setText(R.string.workflow_wu);
                    imageFetcher.setDefaultImage(headImageView);
                    departmentView.setText("");
                }
            } else {
                imageFetcher.setDefaultImage(headImageView);
                realNameView.setText(R.string.workflow_wu);
                departmentView.setText("");
            }
            headImageView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        RosterNavigator.openPersonDetail(getContext(),
                                Long.parseLong(approvalInfo.userId));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void bindExtraInfo() {
        if (approvalInfo.labelValue != null) {
            TextView textView = new TextView(getContext());
            int minHeight = getResources().getDimensionPixelSize(R.dimen.workflow_text_height);
            int textSize = getResources().getDimensionPixelSize(R.dimen.workflow_text_size);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            params.rightMargin = getResources().getDimensionPixelSize(
                    R.dimen.public_form_margin_15);
            textView.setLayoutParams(params);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            textView.setLineSpacing(0, 1.2f);
            textView.setMinHeight(minHeight);
            String extraLabel = approvalInfo.labelValue.label;
            String extraValue = approvalInfo.labelValue.value;
            if (extraValue == null) {
                extraValue = "";
            } else {
                extraValue = extraValue.trim();
            }
            textView.setText(extraLabel + ": " + extraValue);
            textView.setTextColor(getColor3(R.color.workflow_orange2));
            applyInfoLayout.addView(textView);
        }
    }

    public void bindData(ProcessDetail approvalInfo, LinearLayout buttonLayout, LinearLayout modifyLayout) {
        this.approvalInfo = approvalInfo;
        this.buttonLayout = buttonLayout;
        this.modifyLayout = modifyLayout;

        if (this.buttonLayout != null) {
            agreeButton = (Button) this.buttonLayout.findViewById(R.id.btn_agree);
            refuseButton = (Button) this.buttonLayout.findViewById(R.id.btn_refuse);
            agreeButton.setOnClickListener(this);
            refuseButton.setOnClickListener(this);
        }
        if (this.modifyLayout != null) {
            modifyButton = (Button) this.modifyLayout.findViewById(R.id.btn_modify);
            modifyButton.setOnClickListener(this);
        }

        if (this.approvalInfo != null) {
            updateButtons();
            bindHistoryButton();
            bindProcessDesc();
            bindApplicantInfo();
            applyInfoLayout.removeAllViews();
            bindExtraInfo();
            bindApplyMessages();
            bindAnnexList(this.approvalInfo.attachments);
            bindTaskNumber();
        }
    }

    private void bindApplyMessages() {
        if (approvalInfo.applyMsgs != null) {
            // 云盘文件组申请：添加流程指定的描述
            if ("25".equals(approvalInfo.processTypeId)) {
                TextView descView = createDescTextView();
                descView.setSingleLine(true);
                descView.setEllipsize(TextUtils.TruncateAt.END);
                descView.setText(R.string.cloud_filegroup_apply_desc);
                descView.setTextColor(getColor3(R.color.workflow_999999));
                applyInfoLayout.addView(descView);
            }
            for (int i = 0; i < approvalInfo.applyMsgs.size(); i++) {
                ApplyMsgEntity msgEntity = approvalInfo.applyMsgs.get(i);
                // 图片类型
                if ("photofield".equals(msgEntity.xtype)) {
                    bindPictureField(msgEntity);
                    continue;
                }
                // 一般字段
                String label = msgEntity.label;
                // 计划总结
                if ("-30".equals(approvalInfo.processTypeId)
                        && getResources().getString(R.string.query_range).equals(label)) {
                    PlanworkRangeLayoutView rangeLayoutview = new PlanworkRangeLayoutView(
                            getContext());
                    LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT);
                    layoutParams.rightMargin = getResources().getDimensionPixelSize(
                            R.dimen.public_form_margin_15);
                    rangeLayoutview.setLayoutParams(layoutParams);
                    PlanWorkList planWorkList = null;
                    try {
                        String rangeData = msgEntity.fieldValue;
                        JsonParser jsonParser = new JsonParser();
                        planWorkList = new Gson().fromJson(jsonParser.parse(rangeData)
                                .getAsJsonObject(), PlanWorkList.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    rangeLayoutview.setRangeData(planWorkList);
                    applyInfoLayout.addView(rangeLayoutview);
                } else if ("attendance-list".equals(msgEntity.xtype)
                        || "legwork-list".equals(msgEntity.xtype)
                        || (msgEntity.xtype != null && msgEntity.xtype.contains("-list"))
                        || getResources().getString(R.string.query_range).equals(label)) {
                    ShowMoreTextView showMoreTextView = new ShowMoreTextView(getContext());
                    int minHeight = getResources().getDimensionPixelSize(
                            R.dimen.workflow_text_height);
                    int textSize = getResources().getDimensionPixelSize(R.dimen.workflow_text_size);
                    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT);
                    params.rightMargin = getResources().getDimensionPixelSize(
                            R.dimen.public_form_margin_15);
                    showMoreTextView.setLayoutParams(params);
                    showMoreTextView.setMinHeight(minHeight);
                    showMoreTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    showMoreTextView.setLineSpacing(0, 1.2f);
                    String extraValue = "";
                    // 有附加的集合数据
                    if (msgEntity.fieldArrayValue != null) {
                        for (int r = 0; r < msgEntity.fieldArrayValue.size(); r++) {
                            if (r == msgEntity.fieldArrayValue.size() - 1) {
                                // 最后一行
                                extraValue += msgEntity.fieldArrayValue.get(r);
                            } else {
                                extraValue += msgEntity.fieldArrayValue.get(r);
                            }
                        }
                    } else if (msgEntity.fieldValue != null) {// 非数组数据
                        extraValue = msgEntity.fieldValue;
                    }
                    if (extraValue == null) {
                        extraValue = "";
                    } else {
                        extraValue = extraValue.trim();
                    }
                    showMoreTextView.setContent(label + ": ", extraValue);
                    applyInfoLayout.addView(showMoreTextView);

                } else if ("travel".equals(msgEntity.xtype)) {// 出差
                    if (msgEntity.fieldMapValue != null) {
                        for (Map<String, String> data : msgEntity.fieldMapValue) {
                            // 出发时间
                            TextView chufadesc = createDetailTextView();
                            String temp = data.get("departuretime");
                            if (temp == null) {
                                temp = "";
                            } else {
                                temp = temp.trim();
                            }
                            setLabelValueText(chufadesc, getResources().getString(
                                    R.string.chufashijian)
                                    + ": ", temp);
                            applyInfoLayout.addView(chufadesc);

                            // 出发地
                            TextView chufaAddress = createDetailTextView();
                            temp = data.get("departure");
                            if (temp == null) {
                                temp = "";
                            } else {
                                temp = temp.trim();
                            }
                            setLabelValueText(chufaAddress, getResources()
                                    .getString(R.string.chufadi) + ": ", temp);
                            applyInfoLayout.addView(chufaAddress);

                            // 目的地
                            TextView mudidi = createDetailTextView();
                            temp = data.get("destination");
                            if (temp == null) {
                                temp = "";
                            } else {
                                temp = temp.trim();
                            }
                            setLabelValueText(mudidi, getResources().getString(R.string.mudidi)
                                    + ": ", temp);
                            applyInfoLayout.addView(mudidi);

                            // 交通工具
                            TextView vehicleText = createDetailTextView();
                            temp = data.get("transport");
                            if (temp == null) {
                                temp = "";
                            } else {
                                temp = temp.trim();
                            }
                            setLabelValueText(vehicleText, getResources().getString(R.string.vehicle)
                                    + ": ", temp);
                            applyInfoLayout.addView(vehicleText);

                            View line = createDriverLine();
                            applyInfoLayout.addView(line);
                        }
                    }
                } else if ("reimburse".equals(msgEntity.id)) {// 费用操作
                    try {
                        String reimPersonName = getContactName(msgEntity.reimPerson);
                        processNameView.setText(reimPersonName
                                + getResources().getString(R.string.expenses_de)
                                + approvalInfo.processName);
                        approveMsgLayout.setVisibility(View.GONE);
                        if (msgEntity.approvalPersons != null && msgEntity.cashier != null) {
                            TextView descView = createDescTextView();
                            descView.setSingleLine(true);
                            descView.setEllipsize(TextUtils.TruncateAt.END);
                            descView.setText(R.string.expenses_step_apply_desc);
                            descView.setTextColor(getColor3(R.color.workflow_999999));
                            applyInfoLayout.addView(descView);
                            int number = 1;
                            for (Contact contact : msgEntity.approvalPersons) {
                                TextView number_content = createLineSpacedTextView(1.5f);
                                String numberStr = formatStepNumber(number);
                                String contactName = getContactName(contact);
                                setLabelValueTextColored(number_content, numberStr + ": ",
                                        contactName, R.color.expenses_ff7f00,
                                        R.color.workflow_value_color);
                                applyInfoLayout.addView(number_content);
                                number++;
                            }
                            TextView chashier = createLineSpacedTextView(1.5f);
                            String cashierTitle = getResources().getString(
                                    R.string.expense_select_cashier);
                            String cashierName = getContactName(msgEntity.cashier);
                            setLabelValueTextColored(chashier, cashierTitle + ": ", cashierName,
                                    R.color.expenses_ff7f00, R.color.workflow_value_color);
                            applyInfoLayout.addView(chashier);
                            // 1:代表待审批可以修改
                            if (approvalInfo.state == 1) {
                                View driverLine = createDriverLine();
                                applyInfoLayout.addView(driverLine);
                                String modifyStepTitle = getResources().getString(
                                        R.string.expenses_step_modify, reimPersonName);

                                View modify_step = createModifyStepView(modifyStepTitle,
                                        new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                openModifyStep();
                                            }
                                        });
                                applyInfoLayout.addView(modify_step);
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if ("delprocess".equals(msgEntity.xtype)) {// 删除流程的申请
                    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT);
                    params.setMargins(
                            0,
                            0,
                            (int) getResources()
                                    .getDimension(R.dimen.public_form_margin_15),
                            (int) getResources()
                                    .getDimension(R.dimen.public_form_margin_15));
                    DeleteApplayInfoView deleteView = new DeleteApplayInfoView(getContext());
                    deleteView.setLayoutParams(params);
                    applyInfoLayout.addView(deleteView);
                    deleteView.setData(msgEntity.processShortInfo);
                } else if ("delReim".equals(msgEntity.xtype)) {// 删除报销的申请
                    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT);
                    params.setMargins(
                            0,
                            0,
                            (int) getResources()
                                    .getDimension(R.dimen.public_form_margin_15),
                            (int) getResources()
                                    .getDimension(R.dimen.public_form_margin_15));
                    DeleteExpensesInfoView deleteExpensesInfoView = new DeleteExpensesInfoView(
                            getContext());
                    deleteExpensesInfoView.setLayoutParams(params);
                    applyInfoLayout.addView(deleteExpensesInfoView);
                    deleteExpensesInfoView.setData(msgEntity.expenseShortInfo);
                } else if ("customerfield".equals(msgEntity.xtype)) {
                    // 客户字段
                    TextViewFixTouch tvCustomerValue = createTouchTextView();
                    tvCustomerValue.setTextColor(getColor3(R.color.workflow_label_999));
                    setCustomerText(tvCustomerValue, msgEntity.itemCustomerValues, label + ": ",
                            msgEntity.id);
                    applyInfoLayout.addView(tvCustomerValue);
                } else if ("locationfield".equals(msgEntity.xtype)) {
                    // 位置字段, 点击地址, 到Map显示
                    TextViewFixTouch tvLocationValue = createTouchTextView();
                    tvLocationValue.setTextColor(getColor3(R.color.workflow_label_999));
                    setLocationText(tvLocationValue, msgEntity.locationPointInfo, label + ": ");
                    applyInfoLayout.addView(tvLocationValue);
                } else if ("jsonData".equals(msgEntity.xtype)) {
                    // CRM订单、回款、退款详情
                    View v = createDetailView(approvalInfo.processTypeId, msgEntity.extendData);
                    if (v != null) {
                        applyInfoLayout.addView(v);
                    }
                } else {
                    TextView extraView = createDetailTextView();
                    String extraValue = msgEntity.fieldValue;
                    if (extraValue == null) {
                        extraValue = "";
                    } else {
                        extraValue = extraValue.trim();
                    }
                    setLabelValueText(extraView, label + ": ", extraValue);
                    applyInfoLayout.addView(extraView);
                }
            }
        }
    }

    private void bindTaskNumber() {
        String processTypeId = approvalInfo.processTypeId;
        if ("26".equals(processTypeId) || "28".equals(processTypeId)
                || "30".equals(processTypeId)
                || "27".equals(processTypeId)
                || "31".equals(processTypeId)
                || "29".equals(processTypeId)
                || "35".equals(processTypeId)
                || "37".equals(processTypeId)
                || "36".equals(processTypeId)) {

            processLayout.setVisibility(View.GONE);
        } else {
            long processId = 0;
            try {
                processId = Long.parseLong(approvalInfo.processId);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(approvalInfo.flowWorkNumber) && processId > 0) {
                processLayout.setVisibility(View.VISIBLE);
                processNoView.setText(getResources().getString(R.string.flowWork_number_title)
                        + " " + approvalInfo.flowWorkNumber);
            } else {
                processLayout.setVisibility(View.GONE);
            }
        }
    }

    public View createDetailView(String processTypeId, Object object) {
        BaseApprovalHeaderView detailView = null;
        try {
            // crm预约下单
            if ("26".equals(processTypeId)) {
                CrmOrderInfo info = (CrmOrderInfo) object;
                detailView = new CrmOrderInfoView(getContext());
                ((CrmOrderInfoView) detailView).setShowTitle(View.GONE);
                ((CrmOrderInfoView) detailView).setData(info);
            } else if ("28".equals(processTypeId)) {
                OrderChangeInfo changeInfo = (OrderChangeInfo) object;
                detailView = new CrmOrderInfoEditView(getContext());
                ((CrmOrderInfoEditView) detailView).setShowTitle(View.GONE);
                ((CrmOrderInfoEditView) detailView).setData(changeInfo);
            } else if ("30".equals(processTypeId)) {
                CrmOrderInfo info = (CrmOrderInfo) object;
                detailView = new CrmOrderInfoView(getContext());
                ((CrmOrderInfoView) detailView).setShowTitle(View.GONE);
                ((CrmOrderInfoView) detailView).setData(info);
            } else if ("27".equals(processTypeId)) {
                CrmBackpayInfo info = (CrmBackpayInfo) object;
                detailView = new CrmBackpayInfoView(getContext());
                ((CrmBackpayInfoView) detailView).setShowTitle(View.GONE);
                ((CrmBackpayInfoView) detailView).setData(info);
            } else if ("29".equals(processTypeId)) {
                BackpayChangeInfo changeInfo = (BackpayChangeInfo) object;
                detailView = new CrmBackpayInfoEditView(getContext());
                ((CrmBackpayInfoEditView) detailView).setShowTitle(View.GONE);
                ((CrmBackpayInfoEditView) detailView).setData(changeInfo);
            } else if ("31".equals(processTypeId)) {
                CrmBackpayInfo info = (CrmBackpayInfo) object;
                detailView = new DeleteCrmBackpayInfoView(getContext());
                ((DeleteCrmBackpayInfoView) detailView).setShowTitle(View.GONE);
                ((DeleteCrmBackpayInfoView) detailView).setData(info);
            } else if ("35".equals(processTypeId)) {
                CrmRefundInfo info = (CrmRefundInfo) object;
                detailView = new CrmRefundInfoView(getContext());
                ((CrmRefundInfoView) detailView).setShowTitle(View.GONE);
                ((CrmRefundInfoView) detailView).setData(info);
            } else if ("36".equals(processTypeId)) {
                RefundChangeInfo changeInfo = (RefundChangeInfo) object;
                detailView = new CrmRefundInfoEditView(getContext());
                ((CrmRefundInfoEditView) detailView).setShowTitle(View.GONE);
                ((CrmRefundInfoEditView) detailView).setData(changeInfo);
            } else if ("37".equals(processTypeId)) {
                CrmRefundInfo info = (CrmRefundInfo) object;
                detailView = new DeleteCrmRefundInfoView(getContext());
                ((DeleteCrmRefundInfoView) detailView).setShowTitle(View.GONE);
                ((DeleteCrmRefundInfoView) detailView).setData(info);
            }
            if (detailView == null) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        try {
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            params.rightMargin = getResources().getDimensionPixelSize(
                    R.dimen.public_form_margin_15);
            params.bottomMargin = getResources().getDimensionPixelSize(
                    R.dimen.public_form_margin_15);
            detailView.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detailView;
    }

    public void setLocationText(TextViewFixTouch fiximageText, LocationPointInfo locationPointInfo,
            String title) {
        String address = "";
        if (locationPointInfo != null) {
            address = locationPointInfo.getDisplayAddress();
        }
        String url = ItemField.locationToString(locationPointInfo);
        String text = title + address;
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.setSpan(new ForegroundColorSpan(getColor3(R.color.workflow_label_666)), 0,
                title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                // 返回一个LocationPointInfo对象
                LocationPointInfo locationPointInfo = ItemField.parseLocation(url);

                if (locationPointInfo != null) {
                    CommonMapOptions options = new CommonMapOptions.Builder()
                            .setIconResId(R.string.check_location).build();
                    MapLauncher.showLocation(getContext(), options, locationPointInfo);
                }

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getContext().getResources().getColor(R.color.workflow_link_text_color));
                ds.setUnderlineText(false);
            }

        }, title.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        fiximageText.setText(builder);
    }

    public void setCustomerText(TextViewFixTouch fiximageText, ArrayList<ItemCustomerValue> customerValues,
            String title, String formItemId) {
        try {
            ArrayList<ItemCustomerValue> customerList = customerValues;
            ItemField.prepareCustomerValues(customerList);

            TextViewFixTouch.OnClickableSpanListener onCustomerClick = new TextViewFixTouch.OnClickableSpanListener() {
                @Override
                public void onClickableSpan(TextViewFixTouch.ClickableTextItem item) {
                    ItemCustomerValue customer = ItemField.parseCustomer(item.data);
                    if (customer != null) {
                        AppRouter.CustomerIntents.startCustomerInfo((Activity) ApprovalHeaderView.this.getContext(),
                                customer.id, false);
                    }
                }
            };
            fiximageText.setClickableText(title, buildCustomerSpans(customerValues), onCustomerClick);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ArrayList<TextViewFixTouch.ClickableTextItem> buildCustomerSpans(
            ArrayList<ItemCustomerValue> customerValues) {
        ArrayList<TextViewFixTouch.ClickableTextItem> itemList = new ArrayList<TextViewFixTouch.ClickableTextItem>();
        if (customerValues != null && customerValues.size() > 0) {
            for (int i = 0; i < customerValues.size(); i++) {
                ItemCustomerValue itemCustomerValue = customerValues.get(i);
                TextViewFixTouch.ClickableTextItem item = new TextViewFixTouch.ClickableTextItem();
                if (itemCustomerValue != null) {
                    if (i < customerValues.size() - 1) {
                        item.data = ItemField.customerToString(itemCustomerValue);
                        item.text = itemCustomerValue.name + "、";
                    } else {
                        item.data = ItemField.customerToString(itemCustomerValue);
                        item.text = itemCustomerValue.name;
                    }
                    itemList.add(item);
                }
            }
        }
        return itemList;
    }

    // 点击修改步骤
    private void openModifyStep() {
        Intent intent = new Intent(getContext(), WorkFlowEditExpensesAddStepActivity.class);
        intent.putExtra("extra_workflow_task_id", taskInstId);
        intent.putExtra("extra_workflow_process_id", "" + approvalInfo.processId);

        if (approvalInfo.applyMsgs != null) {
            for (int i = 0; i < approvalInfo.applyMsgs.size(); i++) {
                ApplyMsgEntity msgEntity = approvalInfo.applyMsgs.get(i);
                if ("reimburse".equals(msgEntity.id)) {
                    ApprovalStepVo data = new ApprovalStepVo();
                    data.approvalPersons = msgEntity.approvalPersons;
                    data.cashier = msgEntity.cashier;
                    data.reimPerson = msgEntity.reimPerson;
                    intent.putExtra("data_sign_flag", approvalInfo.signatureValid);
                    intent.putExtra("data", data);
                    intent.putExtra("old_data", data);
                    break;
                }
            }
        }
        intent.putExtra("modify_step_flag", true);

        ((NewWorkFlowApprovalActivity) getContext()).startActivityForResult(intent, 19);
    }

    private String getContactName(Contact reimContact) {
        String reimPerson = "";
        if (reimContact != null) {
            if (reimContact.isDelete == IsDelete.YES) {
                reimPerson = getResources().getString(R.string.workflow_wu);
            } else {
                reimPerson = reimContact.name;
            }
        }
        return reimPerson;
    }

    /**
     * 格式化步骤中的数字
     * 
     * @param number
     *            阿拉伯数字
     */
    private String formatStepNumber(int number) {
        // 第几步。。转换为这种格式
        String result = "";
        try {
            String num = ExpenseWorkflowUtils.toChineseNumber(number);
            result = getResources().getString(R.string.approval_number_desc, num);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 绑定图片
     */
    private void bindPictureField(final ApplyMsgEntity msgEntity) {
        pictureLayout.removeAll();
        try {
            if (msgEntity.fieldArrayValue != null) {
                this.pictureLayout.setImageSizeFree(msgEntity.fieldArrayValue.size() == 1);
                pictureLayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < msgEntity.fieldArrayValue.size(); i++) {
                    String path = msgEntity.fieldArrayValue.get(i);
                    ImJsonParser.ImPictureOrFile picture = new ImJsonParser.ImPictureOrFile();
                    picture.setFileKey(path);
                    this.pictureLayout.add(picture, i);
                }
                this.pictureLayout.enableClick();
                this.pictureLayout.setOnPictureClicListener(new FlexiblePictureLayout.OnPictureClickListener() {

                    @Override
                    public void onClick(int offset, String svrUrl, List<String> sourceList) {
                        AppRouter.MiscIntents.startImageShow(getContext(),
                                msgEntity.fieldArrayValue, true, offset);
                    }
                });
            } else if (msgEntity.fieldImageArray != null) {
                this.pictureLayout.setImageSizeFree(msgEntity.fieldImageArray.size() == 1);
                pictureLayout.setVisibility(View.VISIBLE);
                final ArrayList<String> picList = new ArrayList<String>();
                for (int i = 0; i < msgEntity.fieldImageArray.size(); i++) {
                    ImJsonParser.ImPictureOrFile picture = ImageInfoEntity
                            .convertToImPictureOrFile(msgEntity.fieldImageArray.get(i));
                    this.pictureLayout.add(picture, i);
                    picList.add(msgEntity.fieldImageArray.get(i).toString());
                }
                this.pictureLayout.enableClick();
                this.pictureLayout.setOnPictureClicListener(new FlexiblePictureLayout.OnPictureClickListener() {

                    @Override
                    public void onClick(int offset, String svrUrl, List<String> sourceList) {
                        AppRouter.MiscIntents.startImageShow(getContext(),
                                picList, true, offset);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindAnnexList(List<AttachmentInfo> attachments) {
        if (attachments != null) {
            List<AnnexViewItemVo> annexVos = new ArrayList<AnnexViewItemVo>();
            for (AttachmentInfo attachment : attachments) {
                long createTime = 0;
                try {
                    createTime = Long.valueOf(attachment.createTime);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                annexVos
                        .add(AnnexViewItemVo.AnnexConverter.create(attachment.fileName, attachment.fileHash,
                                createTime));
            }
            annexView.setVisibility(View.VISIBLE);
            annexView.setSelectedDrawable(R.drawable.workflow_list_selector);
            annexView.setAnnex(annexVos);
        }
    }

    private TextView createDetailTextView() {
        TextView textView = new TextView(getContext());
        int minHeight = getResources().getDimensionPixelSize(R.dimen.workflow_text_height);
        int textSize = getResources().getDimensionPixelSize(R.dimen.workflow_text_size);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        params.rightMargin = getResources().getDimensionPixelSize(R.dimen.public_form_margin_15);
        textView.setLayoutParams(params);
        textView.setMinHeight(minHeight);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setLineSpacing(0, 1.2f);
        return textView;
    }
    
    private TextViewFixTouch createTouchTextView() {
        TextViewFixTouch textView = new TextViewFixTouch(getContext());
        int minHeight = getResources().getDimensionPixelSize(R.dimen.workflow_text_height);
        int textSize = getResources().getDimensionPixelSize(R.dimen.workflow_text_size);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        params.rightMargin = getResources().getDimensionPixelSize(R.dimen.public_form_margin_15);
        textView.setLayoutParams(params);
        textView.setMinHeight(minHeight);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setLineSpacing(0, 1.2f);
        return textView;
    }

    private View createModifyStepView(String title, OnClickListener onClick) {
        View view = inflater.inflate(R.layout.work_flow_modify_step_layout, this, false);
        TextView desc = (TextView) view.findViewById(R.id.tv_desc);
        desc.setText(title);
        view.setOnClickListener(onClick);
        return view;
    }

    private TextView createLineSpacedTextView(float spacingMult) {
        TextView textView = new TextView(getContext());
        int minHeight = getResources().getDimensionPixelSize(R.dimen.workflow_text_height);
        int textSize = getResources().getDimensionPixelSize(R.dimen.workflow_text_size);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        params.rightMargin = getResources().getDimensionPixelSize(R.dimen.public_form_margin_15);
        textView.setLayoutParams(params);
        textView.setMinHeight(minHeight);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setLineSpacing(0, spacingMult);
        return textView;
    }

    private TextView createDescTextView() {
        TextView textView = new TextView(getContext());
        getResources().getDimensionPixelSize(R.dimen.workflow_text_height);
        int textSize = getResources().getDimensionPixelSize(R.dimen.workflow_text_size13);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        params.rightMargin = getResources().getDimensionPixelSize(R.dimen.public_form_margin_15);
        textView.setLayoutParams(params);
        params.bottomMargin = getResources().getDimensionPixelSize(
                R.dimen.workflow_padding_10dp);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setLineSpacing(0, 1.2f);
        return textView;
    }

    private View createDriverLine() {
        return inflater.inflate(R.layout.work_flow_driver_line2, this, false);
    }

    /**
     * 审批提交监听器
     */
    public interface ApprovalSubmitListener {

        /** 审批提交 */
        public void onSubmit(EditText reason, int state, String mark);
    }
}
