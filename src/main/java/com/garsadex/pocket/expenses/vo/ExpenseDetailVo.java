/*
 * Holds the detail of one reimbursement process as the app shows it: header values, expense lines,
 * approval history, the current handler, activity extensions and next-assignment info.
 * ExpenseDetailConverter turns a ProcessDetailResponse into this object. It copies scalar fields
 * only when they are non-null, folds approval status 4 into 3 with the withdrawn flag, and hands
 * each nested list or object to a private mapper that returns null for null input. ApprovalInfo
 * then supplies the reason text, label, icon, status text, ordering and equality used to render a
 * workflow step. It keys these on the stepType and actionType strings.
 */
package com.garsadex.pocket.expenses.vo;

import android.content.Context;
import android.text.TextUtils;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.expenses.net.response.ProcessDetailResponse;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.vo.BaseContactVo;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class ExpenseDetailVo extends BaseContactVo {

    /**
     * 报销申请实例id
     */
    public String ownerProcessId;
    /**
     * 新增标识某一类报销申请抬头属性，对应reim_define_id
     */
    public long expenseId;
    /**
     * 新增标识某一类报销申请抬头名称，对应类别名称
     */
    public String title;
    /**
     * 报销原因
     */
    public String reason;
    /**
     * 报销申请人id
     */
    public long applicantId;
    /**
     * 报销申请人
     */
    public Contact applicant;

    /**
     * Copied from headMessage.totalAmount and kept as a long, unlike the double amount fields
     * below.
     */
    public long totalAmount;

    /**
     * 申请报销总金额
     */
    public double amount;

    /**
     * 批准的报销总金额
     */
    public double reimbAmount;

    public String reimbNumber;

    /**
     * 报销标题、备注和补助，编辑时填入表单
     */
    public String reimTitle;
    public String remark;
    public double assistance;

    /**
     * 创建时间，单位毫秒
     */
    public long createTime;

    /**
     * 最后更新时间，单位毫秒
     */
    public long lastUpdateTime;

    /**
     * 单据状态
     */
    public int status;

    /**
     * 审批步骤状态，4 表示已撤回，读取时转换为 3
     */
    public int approvalStatus;

    /**
     * 当前节点名称
     */
    public String currentStepName;

    /**
     * The converter replaces this list with the one ExpenseConverter builds from the response
     * lines.
     */
    public List<ExpenseLine> purchaseLines = new ArrayList<>();

    /**
     * The converter sets this to null when the response has no comments, so the initial empty list
     * does not always survive conversion.
     */
    public List<ApprovalInfo> approvalHistory = new ArrayList<ApprovalInfo>();

    /**
     * 是否是流程所有人
     */
    public boolean isOwner = false;

    public List<ActExt> activityExts;

    /**
     * Null when the response has no current deal user. Otherwise the converter sets its stepType
     * to currentProcessing.
     */
    public ApprovalInfo currentApproval;

    /**
     * Null when the response has no next-assignment block.
     */
    public NextAssign nextAssign;

    /**
     * Set by the converter only when the server's process state is 4.
     */
    public boolean withdrawn;// 是否撤回

    public static class ExpenseDetailConverter {
        public static ExpenseDetailVo fromResponse(ProcessDetailResponse rsp) {
            // Returns null for a null response. Because scalar fields are copied only when
            // non-null, absent values keep their zero, false or null defaults.
            ExpenseDetailVo result = null;
            if (rsp == null) {
                result = null;
            } else {
                result = new ExpenseDetailVo();
                // title receives the response's process instance id.
                result.title = rsp.processInstId;
                if (rsp.uid != null) {
                    result.createdById = rsp.uid;
                }

                if (rsp.ptlMessageId != null) {
                    result.createTime = rsp.ptlMessageId;
                }

                if (rsp.cashier != null && !rsp.cashier.isEmpty()) {
                    // cashier arrives as a numeric string. A non-numeric value throws
                    // NumberFormatException out of this method, unlike the parses inside the
                    // helpers below, which are caught and logged.
                    result.applicantId = Long.parseLong(rsp.cashier);
                }
                // Without a cashier, applicantId stays 0, so isOwner is then true only if
                // getServerId also returns 0.
                if (ApplicationUtils.getServerId() == result.applicantId) {
                    result.isOwner = true;
                } else {
                    result.isOwner = false;
                }

                // reason receives the response's cashierName field.
                result.reason = rsp.cashierName;

                if (rsp.processTypeId != null) {
                    result.expenseId = rsp.processTypeId;
                }

                // 报销状态
                if (rsp.state != null) {
                    result.status = rsp.state;
                }

                // 审批步骤状态
                if (rsp.processState != null) {
                    result.approvalStatus = rsp.processState;
                }

                if (rsp.lastUpdateTime != null) {
                    result.lastUpdateTime = rsp.lastUpdateTime;
                }

                // Runs after processState is copied, so it sees the server's value. Example:
                // processState 4 gives approvalStatus 3 and withdrawn true, while processState 3
                // gives 3 with withdrawn false.
                if (result.approvalStatus == 4) {
                    result.approvalStatus = 3;
                    result.withdrawn = true;
                }

                if (rsp.headMessage != null && rsp.headMessage.totalAmount != null) {
                    result.totalAmount = rsp.headMessage.totalAmount;
                }

                if (rsp.data != null) {
                    result.ownerProcessId = rsp.data.ownerProcessId;
                    result.reimbNumber = rsp.data.reimbNumber;
                    result.currentStepName = rsp.data.currentStepName;
                    result.reimTitle = rsp.data.reimTitle;
                    result.remark = rsp.data.remark;
                    if (rsp.data.assistance != null) {
                        result.assistance = rsp.data.assistance;
                    }

                    if (rsp.data.amount != null) {
                        result.amount = rsp.data.amount;
                    }

                    if (rsp.data.reimbAmount != null) {
                        result.reimbAmount = rsp.data.reimbAmount;
                    }
                }

                result.purchaseLines = com.garsadex.pocket.expenses.service.ExpenseConverter.toPurchaseDetailItems(rsp.data.reimBurseList);
                // Each nested part goes through a private helper below that returns null when its
                // input is null.
                result.nextAssign = toNextAssign(rsp.nextAssign);
                result.approvalHistory = toApprovalInfos(rsp.comments);
                result.currentApproval = toCurrentApproval(rsp.curDealUser);
                result.activityExts = toActExts(rsp.actExts);

                // Marks the current handler so that ApprovalInfo shows it with the current icon
                // and the processing status text.
                if (result.currentApproval != null) {
                    result.currentApproval.stepType = "currentProcessing";
                }

            }
            return result;
        }

        private static NextAssign toNextAssign(ProcessDetailResponse.NextAssignInfo rspNextAssign) {
            // Copies fields under shifted names: nextTaskId goes to nextExecutorName, nextTaskName
            // to nextExecutorTitle, and nextExecutorName to nextStepType.
            NextAssign result = null;
            if (rspNextAssign == null) {
                result = null;
            } else {
                result = new NextAssign();

                if (rspNextAssign.isNeedAssign != null) {
                    result.hasNext = rspNextAssign.isNeedAssign;
                }

                if (rspNextAssign.nextTaskId != null) {
                    result.nextExecutorName = rspNextAssign.nextTaskId;

                }

                if (rspNextAssign.nextTaskName != null) {
                    result.nextExecutorTitle = rspNextAssign.nextTaskName;
                }

                if (rspNextAssign.nextExecutorId != null) {
                    // A non-numeric nextExecutorId is logged and leaves nextExecutorId at 0
                    // instead of failing the whole conversion.
                    try {
                        result.nextExecutorId = Integer.parseInt(rspNextAssign.nextExecutorId);
                    } catch (Exception e) {
                        AppLogger.error("[ExpenseDetailVo]"
                                + "rspNextAssign.nextExecutorId " + rspNextAssign.nextExecutorId + " parseInt Exception", e);
                    }

                }

                if (rspNextAssign.nextExecutorName != null) {
                    result.nextStepType = rspNextAssign.nextExecutorName;
                }
            }
            return result;
        }

        private static List<ApprovalInfo> toApprovalInfos(List<ProcessDetailResponse.CommentInfo> comments) {
            // Keeps one entry per comment, in order. A null comment becomes a null element rather
            // than being skipped.
            List<ApprovalInfo> result = null;
            if (comments == null) {
                result = null;
            } else {
                result = new ArrayList<ApprovalInfo>();
                for (ProcessDetailResponse.CommentInfo r : comments) {
                    result.add(toApprovalHistoryItem(r));
                }
            }
            return result;
        }

        private static ApprovalInfo toCurrentApproval(ProcessDetailResponse.CurrentDealUser dealUser) {
            // Stores img as date and taskName as label, and takes uid through intValue before
            // assigning it to createdById.
            ApprovalInfo result = null;
            if (dealUser == null) {
                result = null;
            } else {
                result = new ApprovalInfo();
                if (dealUser.name != null) {
                    result.displayText = dealUser.name;
                }

                if (dealUser.taskName != null) {
                    result.label = dealUser.taskName;
                }

                if (dealUser.img != null) {
                    result.date = dealUser.img;
                }
                if (dealUser.uid != null) {
                    result.createdById = dealUser.uid.intValue();
                }
                if (dealUser.seqNo != null) {
                    try {
                        // A non-numeric seqNo is logged and leaves seqNo at 0, which equals then
                        // treats as unset.
                        result.seqNo = Integer.parseInt(dealUser.seqNo);
                    } catch (Exception e) {
                        AppLogger.error("[ExpenseDetailVo]" + "dealUser.seqNo: " + dealUser.seqNo
                                + " parseInt Exception", e);
                    }

                }
            }
            return result;
        }

        private static List<ActExt> toActExts(List<ProcessDetailResponse.TaskInfo> lst) {
            // Keeps one entry per task, in order. A null task becomes a null element.
            List<ActExt> result = null;
            if (lst == null) {
                result = null;
            } else {
                result = new ArrayList<ActExt>();
                for (ProcessDetailResponse.TaskInfo r : lst) {
                    result.add(toActExt(r));
                }
            }
            return result;
        }

        private static ActExt toActExt(ProcessDetailResponse.TaskInfo ext) {
            ActExt result = null;
            if (ext == null) {
                result = null;
            } else {
                result = new ActExt();
                // taskId fills actorName and taskName fills actionName.
                result.actorName = ext.taskId;
                result.actionName = ext.taskName;
                if (ext.pid != null) {
                    result.createdById = ext.pid;
                }
            }
            return result;
        }

        private static ApprovalInfo toApprovalHistoryItem(ProcessDetailResponse.CommentInfo map) {
            // Copies each non-null field of the comment: cid to assignee, realName to displayText,
            // reason to comment, img to date, opinion to actionType, opt to stepType, taskName to
            // label, uid to createdById, dealTime to approvalId, and seqNo to seqNo.
            ApprovalInfo result = null;
            if (map == null) {
                result = null;
            } else {
                result = new ApprovalInfo();
                if (map.cid != null) {
                    result.assignee = map.cid;
                }

                if (map.realName != null) {
                    result.displayText = map.realName;
                }

                if (map.reason != null) {
                    result.comment = map.reason;
                }

                if (map.img != null) {
                    result.date = map.img;
                }

                if (map.opinion != null) {
                    result.actionType = map.opinion;
                }

                if (map.opt != null) {
                    result.stepType = map.opt;
                }

                if (map.taskName != null) {
                    result.label = map.taskName;
                }
                if (map.uid != null) {
                    result.createdById = map.uid;
                }

                if (map.canReject != null) {
                }

                if (map.rejectTo != null) {
                    // rejectTo carries only a name, so it is held in a new Contact whose only
                    // field set here is name.
                    result.approver = new Contact();
                    result.approver.name = (map.rejectTo);
                }

                if (map.dealTime != null) {
                    result.approvalId = map.dealTime;
                }
                if (map.seqNo != null) {
                    result.seqNo = map.seqNo;
                }
            }
            return result;
        }

        /**
         * purchaseTime receives purchaseTypeId, and serverId receives the line id. expenseLine is
         * dereferenced directly, so it must not be null.
         */
        public static PurchaseLineVo toPurchaseLine(ExpenseLine expenseLine) {
            PurchaseLineVo result = new PurchaseLineVo();
            result.purchaseTime = expenseLine.purchaseTypeId;
            result.serverId = expenseLine.lineId;
            result.sum = expenseLine.lineAmount;
            result.info = expenseLine.name;
            result.purchaseType = expenseLine.purchaseType;
            return result;
        }
    }

    /**
     * One expense line as the converter builds it. toPurchaseLine maps it to a PurchaseLineVo.
     */
    public static class ExpenseLine {
        public long lineId; // line id
        public PurchaseTypeVo purchaseType; // 采购项
        public String name; // 报销名称
        public double lineAmount; // 报销费用
        public List<ImJsonParser.ImPictureOrFile> pictures; // 报销图片

        /**
         * 采购项ID
         */
        public long purchaseTypeId;

        /**
         * pictures starts empty so callers can add to it without a null check.
         */
        public ExpenseLine() {
            this.pictures = new ArrayList<>();
        }
    }

    /**
     * Filled by toActExt from one task entry of the response.
     */
    public static class ActExt extends BaseContactVo {
        public String actionName;
        public String actorName;
    }

    public static class NextAssign extends BaseContactVo {
        public long nextExecutorId;// 下一任务执行人id
        public boolean hasNext;// 是否需要指派下一环节
        public String nextExecutorName;
        public String nextExecutorTitle;
        public String nextStepType;
    }


    public static class ApprovalInfo extends BaseContactVo {
        /**
         * Holds the comment's dealTime value.
         */
        public long approvalId; // 审核id

        public String stepType; // 步骤类型
        public String assignee; // 步骤的执行人，一个流程的创建者
        /**
         * Drives both ordering and equality. 0 counts as unset in equals.
         */
        public int seqNo;
        /**
         * 状态文本，如：xx 处理中、xx 刚刚审批同意
         */
        public String displayText; // 步骤的显示文本
        public String actionType; // reject, pass

        public Contact approver;

        public String label;// 任务名称
        public String date;// 处理时间
        public String comment;// 处理原因


        /**
         * For sys_rej and normal steps, a reject returns the refuse prefix plus the comment. Any
         * other action returns the agree prefix plus the comment, or an empty string when the
         * comment is empty. reApply returns a fixed update text, and every other step type returns
         * the raw comment, which may be null.
         */
        public String getReasonText(Context context) {
            String result = null;
            if ("sys_rej".equals(stepType) || "normal".equals(stepType)) {
                if ("reject".equals(actionType)) {
                    result = context.getResources().getString(R.string.workflow_reason_refuse) + comment;
                } else {
                    result = TextUtils.isEmpty(comment) ? "" : context.getResources().getString(R.string.workflow_reason_agree) + comment;
                }
            } else if ("reApply".equals(stepType)) {
                result = context.getResources().getString(R.string.workflow_reason_update);
            } else {
                result = comment;
            }
            return result;
        }

        /**
         * firstApply steps show a fixed start text. All other steps show label.
         */
        public String getStepLabel(Context context) {
            String result = null;
            if ("firstApply".equals(stepType)) {
                result = context.getResources().getString(R.string.expenses_apply_start2);
            } else {
                result = label;
            }
            return result;
        }


        /**
         * Defaults to the agree icon. currentProcessing gets the current icon, and a reject on a
         * normal or sys_rej step gets the refuse icon. Example: stepType normal with actionType
         * pass keeps the agree icon.
         */
        public int getStatusIcon() {
            int result = R.drawable.workflow_agree_icon;
            if ("currentProcessing".equals(stepType)) {
                result = R.drawable.workflow_current_icon;
            } else if ("reApply".equals(stepType) && "pass".equals(actionType)) {
                result = R.drawable.workflow_agree_icon;
            } else if ("normal".equals(stepType) && "reject".equals(actionType)) {
                result = R.drawable.workflow_refuse_icon;
            } else if ("sys_rej".equals(stepType) && "reject".equals(actionType)) {
                result = R.drawable.workflow_refuse_icon;
            }
            return result;
        }

        /**
         * For the current step, the current user id is compared with createBy's serverId, or with
         * this object's serverId when createBy is null. A match returns the me-processing text;
         * otherwise it returns the current-process label plus the handler's name. A sys_rej reject
         * returns displayText. Every other step returns only the creator's name. Wherever a name
         * is used, a deleted, missing or empty-named creator is shown with the placeholder string.
         */
        public String getStatusText(Context context) {
            String result = null;
            if ("currentProcessing".equals(stepType)) {
                String opName = null;
                if (MoaApplication.getInstance2().getCurrentUserId() == (createBy == null ? serverId : createBy.serverId)) {
                    result = context.getResources().getString(R.string.workflow_me_process);
                } else {
                    if (createBy != null && createBy.isDelete() == IsDelete.YES) {
                        opName = context.getString(R.string.workflow_wu);
                    } else if (createBy != null) {
                        opName = createBy.getName();
                    } else {
                        opName = "";
                    }
                    if (TextUtils.isEmpty(opName)) {
                        opName = context.getString(R.string.workflow_wu);
                    }
                    result = context.getResources().getString(R.string.workflow_current_process) + ": " + opName;
                }
            } else if ("sys_rej".equals(stepType) && "reject".equals(actionType)) {
                result = displayText;
            } else {
                String opName = null;
                result = displayText;
                if (createBy != null && createBy.isDelete() == IsDelete.YES) {
                    opName = context.getString(R.string.workflow_wu);
                } else if (createBy != null) {
                    opName = createBy.getName();
                } else {
                    opName = "";
                }
                if (TextUtils.isEmpty(opName)) {
                    opName = context.getString(R.string.workflow_wu);
                }
                result = opName;
            }
            return result;
        }

        @Override
        public int compareTo(Object o) {
            // Passes the argument on to compareByServerId, which casts it, so it must be an
            // ApprovalInfo.
            return compareByServerId(((BaseContactVo) o));
        }

        @Override
        public boolean equals(Object obj) {
            boolean result = false;
            // Two ApprovalInfo objects with the same non-zero seqNo are equal. In every other
            // case, including a seqNo of 0 on either side, baseEquals decides. Example: 3 and 3
            // gives true without calling baseEquals, while 0 and 0 goes to baseEquals.
            if (obj == null || !(obj instanceof ApprovalInfo)) {
                result = super.baseEquals(obj);
            } else {
                ApprovalInfo another = (ApprovalInfo) obj;
                if (seqNo != 0 && another.seqNo != 0 && seqNo == another.seqNo) {
                    result = true;
                } else {
                    result = super.baseEquals(obj);
                }
            }
            return result;
        }

        @Override
        public int compareByServerId(BaseContactVo another) {
            int result = 0;
            if (this == another) {
                result = 0;
            } else {
                ApprovalInfo item = (ApprovalInfo) another;
                if (seqNo > item.seqNo) {
                    result = -1;
                } else if (seqNo < item.seqNo) {
                    result = 1;
                }
            }
            return result;
        }
    }
}
