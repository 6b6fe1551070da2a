/*
 * Holds one row of the pending-items message list, built by a static factory per source: workflow
 * approvals, notifications, expenses, field work, tasks, attendance, plan work and their drafts.
 * Each factory sets msgType plus the ids, text and receiveTime that its source supplies, reading
 * display strings from the application's resources. equals decides identity per type: workflow
 * rows by uniqueId and task type, field work by localId, and the rest by serverId, with plan work
 * also compared on the complete flag.
 */
package com.garsadex.pocket.IM.activity.message;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.expenses.vo.ExpenseLineVo;
import com.garsadex.pocket.legwork.vo.LegWorkVo;
import com.garsadex.pocket.notify.model.NotificationLine;
import com.garsadex.pocket.notify.pojo.Notification;
import com.garsadex.pocket.planwork.vo.PwClockInfoVo;
import com.garsadex.pocket.planwork.vo.PwShiftItemVo;
import com.garsadex.pocket.task.pojo.Task;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.workattendance.data.AttendanceData;
import com.garsadex.pocket.workflow.common.ApprovalState;
import com.garsadex.pocket.workflow.pojo.WorkflowEntity;
import com.garsadex.procuratorate.R;

import java.io.Serializable;
import java.text.ParseException;

/**
 * 封装了与组件关联的数据
 * 
 * 
 */
public class MsgItemVo implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized rows readable across builds as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 123456L;

    public WorkflowEntity workflowEntity; // 审批信息实例

    // 所有消息收到的时间
    public long receiveTime;
    // 每条消息对应的信息属于什么消息类型（审批，消息，考勤，计划工作，工作圈）
    public MsgType msgType;

    public String untreatedInfo; // 未处理事项的信息
    public int unreadCount; // 未处理事项数量

    /**
     * Plan work entries use shiftId*10+actionType, e.g. shift 42 with end (1) gives 421; clock
     * records use clockId*100, e.g. 7 gives 700. The two ranges can overlap, so for plan work equals
     * also compares the complete flag, which is set only for clock records.
     */
    public long serverId;// 服务器消息ID(计划工作的消息id为shiftId*10+类型(0为开始，1为结束))
    public String workflowUniqueId; // 工作流审批唯一标示
    public int version; // 工作任务的version

    /**
     * Stays -1 when a factory does not set it, as in fromWorkflow, fromExpense, fromShiftItem,
     * fromClockInfo and fromClockDraft.
     */
    public long localId = -1;// 本地id 业务id
    public long finishId;// 任务的完成id
    public int locationTime; // 外勤的locationTime
    public SendStatus sendStatus;
    /**
     * Only fromClockInfo sets this to true; equals uses it to tell clock records from shift
     * entries.
     */
    public boolean complete = false;
    public boolean deleted = false; // 用来封装消息是否删除

    public String taskInstanceId;
    public String taskOrigin;

    /**
     * No factory here sets it; only the workflow form of toString prints it.
     */
    public String sectionsContent;

    public AttendanceData attendanceInfo; // 考勤草稿实例
    public PwClockInfoVo clockInfo; // 计划外打卡草稿

    /**
     * equals handles WORKFLOW and the two LEGWRK kinds specially and compares all other types by
     * serverId.
     */
    public enum MsgType {
        NOTIFY, // 通知
        WORKFLOW, // 审批
        WA, // 考勤
        WA_DRAFT, // 考勤草稿
        PW, // 计划外打卡
        PW_DRAFT, // 计划外打卡草稿
        LEGWRK, // 外勤
        MISSION, // 任务
        LEGWRK_DRAFT, // 外勤草稿
        EXPENSES, // 报销
        SIGN, // 签到
    }

    public static MsgItemVo fromWorkflow(WorkflowEntity workFlow, boolean keepTime) {
        Resources res = MoaApplication.getInstance2().getResources();
        MsgItemVo msgItemVo = new MsgItemVo();
        msgItemVo.msgType = MsgType.WORKFLOW;

        // 设置接收时间
        try {
            // keepTime keeps the exact parsed update time; otherwise the time is passed through
            // TimeUtils.toDayEnd. If parsing fails, the row takes the current time.
            if (keepTime) {
                msgItemVo.receiveTime = TimeUtils.parseTime(workFlow.processLastUpdate, TimeUtils.DATE_FORMAT);
            } else {
                msgItemVo.receiveTime = TimeUtils.toDayEnd(TimeUtils.parseTime(workFlow.processLastUpdate, TimeUtils.DATE_FORMAT));
            }
        } catch (ParseException e) {
            e.printStackTrace();
            msgItemVo.receiveTime = System.currentTimeMillis();
        }

        // 设置审批类型 , 申请人
        String type = workFlow.type;
        // A missing type or applicant becomes an empty string, so the formatted text never shows
        // null.
        if (TextUtils.isEmpty(type)) {
            type = "";
        }
        String applicant = workFlow.submitUserName;
        if (TextUtils.isEmpty(applicant)) {
            applicant = "";
        }
        String untreatedInfo = "";
        if (workFlow.taskType != null) {
            switch (workFlow.taskType) {
            case copyto:
                untreatedInfo = res.getString(R.string.new_workflow_copyto, applicant, type);
                break;
            case todo:
                untreatedInfo = res.getString(R.string.new_workflow_should_handle, applicant, type);
                break;
            case submit:
                // A submitted item reads as passed when its state string is "3" or the decimal
                // form of WAIT_CONFIRM's ordinal, and as not passed for REJECT's ordinal; any
                // other state leaves the text empty.
                if ("3".equals(workFlow.currentState)
                        || ("" + ApprovalState.WAIT_CONFIRM.ordinal()).equals(workFlow.currentState)) {
                    untreatedInfo = res.getString(R.string.workflow_has_pass, type);
                } else if (("" + ApprovalState.REJECT.ordinal()).equals(workFlow.currentState)) {
                    untreatedInfo = res.getString(R.string.workflow_not_pass, type);
                }
                break;
            default:
                break;
            }
        }
        msgItemVo.untreatedInfo = untreatedInfo;

        // 设置未处理事项数量 workFlow sum
        try {
            // A null or non-numeric sum throws NumberFormatException and yields 0.
            msgItemVo.unreadCount = Integer.parseInt(workFlow.sum);
        } catch (NumberFormatException e) {
            msgItemVo.unreadCount = 0;
        }

        // 设置serverId
        try {
            // The same rule applies to the id: a null or non-numeric processInstanceId gives
            // serverId 0.
            msgItemVo.serverId = Long.parseLong(workFlow.processInstanceId);
        } catch (NumberFormatException e) {
            msgItemVo.serverId = 0;
        }

        // Both the workflow's unique id and the whole entity are kept; equals reads the entity's
        // uniqueId, not workflowUniqueId.
        msgItemVo.workflowUniqueId = workFlow.uniqueId;
        msgItemVo.taskInstanceId = workFlow.taskInstanceId;
        msgItemVo.taskOrigin = workFlow.taskOrigin;
        msgItemVo.workflowEntity = workFlow;

        return msgItemVo;
    }

    public static MsgItemVo fromNotifyDetail(NotificationLine line) {
        MsgItemVo msgItemVo = new MsgItemVo();
        msgItemVo.msgType = MsgType.NOTIFY;

        // A positive scheduled time wins over the line's date; a null or zero scheduled time falls
        // back to getDate.
        if (line.getScheduledTime() != null && line.getScheduledTime().getTime() > 0) {
            msgItemVo.receiveTime = line.getScheduledTime().getTime();
        } else {
            msgItemVo.receiveTime = line.getDate().getTime();
        }

        msgItemVo.untreatedInfo = line.getContent();

        msgItemVo.serverId = line.getServerId();
        msgItemVo.localId = line.getNotificationId();
        return msgItemVo;
    }

    public static MsgItemVo fromExpense(ExpenseLineVo vo) {
        // Returns null when the expense has no creator, since the text needs the creator's name.
        if (vo.createBy == null) {
            return null;
        }
        Resources res = MoaApplication.getInstance2().getResources();
        MsgItemVo msgVo = new MsgItemVo();

        msgVo.untreatedInfo = res.getString(R.string.need_handle_expenses, vo.createBy.name);
        // serverId is the process instance id parsed to a long with 0 as the default, while the
        // raw string goes into taskInstanceId.
        msgVo.serverId = com.garsadex.pocket.utils.StringUtils.parseLong(vo.processInstId, 0);
        msgVo.taskInstanceId = vo.processInstId;
        msgVo.receiveTime = vo.lastApprovalTime;
        msgVo.msgType = MsgType.EXPENSES;
        return msgVo;
    }

    public static MsgItemVo fromNotification(Notification notify) {
        MsgItemVo msgItemVo = new MsgItemVo();
        msgItemVo.msgType = MsgType.NOTIFY;
        msgItemVo.receiveTime = notify.getCreatedTime();
        msgItemVo.untreatedInfo = notify.getContent();
        msgItemVo.serverId = notify.getServerId();
        msgItemVo.localId = notify.getId();
        // Only this factory copies a send status.
        msgItemVo.sendStatus = notify.getSendStatus();
        return msgItemVo;
    }

    public static MsgItemVo fromLegwork(LegWorkVo legwork) {
        Resources res = MoaApplication.getInstance2().getResources();
        MsgItemVo msgItemVo = new MsgItemVo();
        // A locationMode with a nonzero locationTime marks a draft; the same test picks the text
        // below.
        msgItemVo.msgType = ((legwork.locationMode != null) && (legwork.locationMode.locationTime != 0)) ? MsgType.LEGWRK_DRAFT
                : MsgType.LEGWRK;
        msgItemVo.receiveTime = legwork.workTime;
        msgItemVo.localId = legwork.localId;

        if (legwork.locationMode != null) {
            msgItemVo.locationTime = legwork.locationMode.locationTime;
        }
        // Rows without a start address are logged and dropped by returning null, because the text
        // is built from that address.
        if (legwork.startPosition == null || TextUtils.isEmpty(legwork.startPosition.mapaddr)) {
            Log.e("MsgItemVo", "legwork id:" + legwork.localId + " addr is empty");
            return null;
        }

        // Null resources also drop the row.
        if (res != null) {
            msgItemVo.untreatedInfo = res.getString(((legwork.locationMode != null) && (legwork.locationMode.locationTime != 0)) ? R.string.legwrk_untreat_sign_out
                    : R.string.legwrk_untreat_draft, legwork.startPosition.mapaddr);
        } else {
            return null;
        }
        return msgItemVo;
    }

    public static MsgItemVo fromTask(Task task) {
        MsgItemVo msgItemVo = new MsgItemVo();
        msgItemVo.msgType = MsgType.MISSION;
        // Task rows keep both the local and the server id, plus finishId and version.
        msgItemVo.receiveTime = task.createdTime;
        msgItemVo.localId = task.getId();
        msgItemVo.serverId = task.serverId;
        msgItemVo.untreatedInfo = task.taskContent;
        msgItemVo.finishId = task.finishId;
        msgItemVo.version = task.version;
        return msgItemVo;
    }

    public static MsgItemVo fromAttendance(AttendanceData vo, boolean onWork, boolean isMorning) {
        MsgItemVo msgItemVo = new MsgItemVo();
        msgItemVo.msgType = MsgType.WA;

        // signed picks the on- or off-work text; otherwise isMorning picks the morning or
        // afternoon pair.
        if (vo.signed) {// 包含了打卡的考勤信息
            msgItemVo.untreatedInfo = MoaApplication.getInstance2().getResources()
                    .getString(onWork ? R.string.sign_on_work : R.string.sign_off_work);
        } else {
            if (isMorning) {
                msgItemVo.untreatedInfo = MoaApplication.getInstance2().getResources()
                        .getString(onWork ? R.string.morning_on_work : R.string.morning_off_work);
            } else {
                msgItemVo.untreatedInfo = MoaApplication.getInstance2().getResources()
                        .getString(onWork ? R.string.afternoon_on_work : R.string.afternoon_off_work);
            }
        }

        // Without a shift, localId stays -1 and serverId and receiveTime stay 0.
        if (vo.shift != null) {
            msgItemVo.localId = vo.shift.getId();
            msgItemVo.serverId = vo.shift.serverId;

            // receiveTime comes from the item list by slot: index 0 gives the begin time for
            // on-work, index 1 the late time for off-work, and unsigned afternoon rows use indexes
            // 2 and 3. Each read checks the size first, e.g. an unsigned afternoon off-work row
            // with three items keeps receiveTime 0.
            if (CollectionUtils.isNotEmpty(vo.items)) {
                int size = vo.items.size();
                if (vo.signed) {
                    if (onWork && size > 0) {
                        msgItemVo.receiveTime = vo.items.get(0).shift.beginTime;
                    } else if (!onWork && size > 1) {
                        msgItemVo.receiveTime = vo.items.get(1).shift.lateTime;
                    }
                } else {
                    if (isMorning) {
                        if (onWork && size > 0) {
                            msgItemVo.receiveTime = vo.items.get(0).shift.beginTime;
                        } else if (!onWork && size > 1) {
                            msgItemVo.receiveTime = vo.items.get(1).shift.lateTime;
                        }
                    } else {
                        if (onWork && size > 2) {
                            msgItemVo.receiveTime = vo.items.get(2).shift.beginTime;
                        } else if (!onWork && size > 3) {
                            msgItemVo.receiveTime = vo.items.get(3).shift.lateTime;
                        }
                    }
                }
            }
        }

        return msgItemVo;
    }

    public static MsgItemVo fromShiftItem(PwShiftItemVo item) {
        MsgItemVo msgItemVo = new MsgItemVo();
        msgItemVo.msgType = MsgType.PW;

        // Combines shift id and action into one id as the serverId Javadoc shows; complete stays
        // false.
        msgItemVo.serverId = item.shiftId * 10 + item.actionType;
        msgItemVo.untreatedInfo = MoaApplication.getInstance2().getResources()
                .getString(item.actionType == 0 ? R.string.planwork_todo_begin_work : R.string.planwork_todo_end_work);
        msgItemVo.receiveTime = item.time;

        return msgItemVo;
    }

    public static MsgItemVo fromClockInfo(PwClockInfoVo vo) {
        MsgItemVo msgItemVo = new MsgItemVo();
        msgItemVo.msgType = MsgType.PW;
        // Marked complete so equals keeps this row apart from a shift entry with the same
        // serverId; e.g. shift 70 with begin gives 700, and so does clock 7.
        msgItemVo.complete = true;

        // The 100L literal makes the multiplication long.
        msgItemVo.serverId = vo.clockId * 100L;
        msgItemVo.untreatedInfo = MoaApplication.getInstance2().getResources()
                .getString(vo.actionType == 0 ? R.string.planwork_todo_begin_work : R.string.planwork_todo_end_work);
        msgItemVo.receiveTime = vo.time;

        return msgItemVo;
    }

    public static MsgItemVo fromClockDraft(PwClockInfoVo pwClockDraft) {
        MsgItemVo msgItemVo = new MsgItemVo();
        msgItemVo.msgType = MsgType.PW_DRAFT;
        msgItemVo.untreatedInfo = MoaApplication.getInstance2().getResources().getString(R.string.please_complete_reason);

        // Drafts keep the raw clockId without the factor of 100 and are PW_DRAFT, so equals
        // compares them only by type and serverId.
        msgItemVo.serverId = pwClockDraft.clockId;
        msgItemVo.receiveTime = pwClockDraft.time;

        msgItemVo.clockInfo = pwClockDraft;

        return msgItemVo;
    }

    public static MsgItemVo fromAttendanceDraft(AttendanceData attendanceDraft) {
        MsgItemVo msgItemVo = new MsgItemVo();
        msgItemVo.msgType = MsgType.WA_DRAFT;
        msgItemVo.untreatedInfo = MoaApplication.getInstance2().getResources().getString(R.string.please_complete_reason);

        // Requires a shift and at least one item with a sign; receiveTime is the first item's sign
        // time.
        msgItemVo.localId = attendanceDraft.shift.id;
        msgItemVo.serverId = attendanceDraft.shift.serverId;
        msgItemVo.receiveTime = attendanceDraft.items.get(0).sign.signTime;

        msgItemVo.attendanceInfo = attendanceDraft;

        return msgItemVo;
    }

    @Override
    public String toString() {
        // Workflow rows print all fields; other types print only the type, the text and both ids.
        if (msgType == MsgType.WORKFLOW) {
            return "MsgItemVo [workEntity=" + workflowEntity + ", mReceiverTime=" + receiveTime + ", untreatedInfo=" + untreatedInfo
                    + ", mUnReadCount=" + unreadCount + ", msgType=" + msgType + ", serverid=" + serverId + ", workflowUniquId="
                    + workflowUniqueId + ", localId=" + localId + ", mSendStatus=" + sendStatus + ", isComplete=" + complete
                    + ", isDelete=" + deleted + ", taskInstanceId=" + taskInstanceId + ", taskorigin=" + taskOrigin + ", sectionsContent="
                    + sectionsContent + "]";
        } else {
            return "MsgItemVo [msgType=" + msgType + ", untreatedInfo=" + untreatedInfo + ", localId:" + localId + ", serverId:"
                    + serverId + "]";
        }
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if ((o != null) && (o instanceof MsgItemVo)) {
            MsgItemVo vo = (MsgItemVo) o;

            // Workflow rows are equal only when both entities exist with a non-empty uniqueId and
            // a non-null taskType and both pairs match; otherwise the result stays false.
            if ((msgType == vo.msgType) && (msgType == MsgType.WORKFLOW)) {
                if ((workflowEntity != null) && (vo.workflowEntity != null) && !TextUtils.isEmpty(workflowEntity.uniqueId)
                        && !TextUtils.isEmpty(vo.workflowEntity.uniqueId) && (vo.workflowEntity.taskType != null)
                        && (workflowEntity.taskType != null)) {
                    if (workflowEntity.uniqueId.equals(vo.workflowEntity.uniqueId) && (workflowEntity.taskType == vo.workflowEntity.taskType)) {
                        result = true;
                    } else {
                        result = false;
                    }
                }
            } else if ((msgType == vo.msgType) && ((msgType == MsgType.LEGWRK) || (msgType == MsgType.LEGWRK_DRAFT))) {
                // Field work rows, draft or not, match by localId alone.
                if (localId == vo.localId) {
                    result = true;
                } else {
                    result = false;
                }
            } else if ((msgType == vo.msgType) && (serverId == vo.serverId) && (msgType != MsgType.PW || complete == vo.complete)) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }
}
