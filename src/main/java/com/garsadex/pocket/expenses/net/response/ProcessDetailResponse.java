/*
 * Detailed view of one approval process instance as Gson parses it: form data with its consume
 * records, comment history, task entries, current handler, next-assignment hint, cashier and state
 * fields. Nested static classes mirror the JSON objects under curDealUser, data, comments,
 * actExts, nextAssign and headmsg. Boxed fields read as null when their key is missing, so callers
 * must check before unboxing.
 */
package com.garsadex.pocket.expenses.net.response;

import com.google.gson.annotations.SerializedName;
import com.garsadex.pocket.expenses.json.ConsumeJson;

import java.util.List;

/**
 * 审批单详情
 *
 */
public class ProcessDetailResponse extends BaseResponse2 {

    /**
     * One entry of actExts; the JSON key "taskID" differs in case from the field name taskId.
     */
    public static class TaskInfo{

        @SerializedName("taskID")
        public String taskId;

        @SerializedName("pid")
        public Long pid;

        @SerializedName("taskName")
        public String taskName;
    }

    /**
     * One entry of the comment history; cid uses the same key name that TaskOpinionRequest sends,
     * and seqNo is an Integer here.
     */
    public static class CommentInfo{
        @SerializedName("cid")
        public String cid;

        @SerializedName("uid")
        public Long uid;

        @SerializedName("realName")
        public String realName;

        @SerializedName("dealTime")
        public Long dealTime;

        @SerializedName("canReject")
        public Boolean canReject; //是否可以驳回

        @SerializedName("rejectTo")
        public String rejectTo; //驳回到哪一次审批

        @SerializedName("img")
        public String img; //审批人头像

        @SerializedName("opinion")
        public String opinion;

        @SerializedName("opt")
        public String opt;

        @SerializedName("reason")
        public String reason;

        @SerializedName("taskName")
        public String taskName;

        @SerializedName("seqNo")
        public Integer seqNo;
    }

    /**
     * Current handler; unlike CommentInfo, uid is an Integer and seqNo a String, so a uid beyond
     * the int range fails to parse and a numeric seqNo is read as text.
     */
    public static class CurrentDealUser{
        @SerializedName("uid")
        public Integer uid;

        @SerializedName("name")
        public String name;

        @SerializedName("taskName")
        public String taskName;

        @SerializedName("img")
        public String img;

        @SerializedName("seqNo")
        public String seqNo;

    }

    /**
     * Header parsed from "headmsg"; totalAmount is a Long here, so a fractional value such as 12.5
     * fails to parse, while ProcessData.totalAmount is a Double.
     */
    public static class HeadMessage{

        @SerializedName("applyTime")
        public Long applyTime;

        @SerializedName("totalAmount")
        public Long totalAmount;

    }

    /**
     * Form contents from "data": title, number, the included consume records, totals, assistance,
     * remark and step name, with amount and reimbAmount as separate Double keys.
     */
    public static class ProcessData {

        @SerializedName("reimTitle")
        public String reimTitle;
        
        @SerializedName("reimbNumber")
        public String reimbNumber;

        @SerializedName("reimBurseList")
        public List<ConsumeJson> reimBurseList;
        
        @SerializedName("totalAmount")
        public Double totalAmount;

        @SerializedName("assistance")
        public Double assistance;

        @SerializedName("remark")
        public String remark;

        @SerializedName("ownerProcessId")
        public String ownerProcessId;

        @SerializedName("currentStepName")
        public String currentStepName;

        @SerializedName("amount")
        public Double amount;

        @SerializedName("reimbAmount")
        public Double reimbAmount;
    }
    /**
     * Next-step hint; nextTaskId uses the same key as TaskOpinionRequest.nextTaskId, and
     * nextExecutorId is a String while that request's nextUser is a Long.
     */
    public static class NextAssignInfo {

        @SerializedName("isNeedAssign")
        public Boolean isNeedAssign;

        @SerializedName("nextTaskId")
        public String nextTaskId;

        @SerializedName("nextTaskName")
        public String nextTaskName;

        @SerializedName("nextExecutorId")
        public String nextExecutorId;

        @SerializedName("nextExecutorName")
        public String nextExecutorName;
    }

    @SerializedName("processInstId")
    public String processInstId;

    @SerializedName("curDealUser")
    public CurrentDealUser curDealUser;

    @SerializedName("data")
    public ProcessData data;

    @SerializedName("ptlMessageId")
    public Long ptlMessageId;

    @SerializedName("comments")
    public List<CommentInfo> comments;

    @SerializedName("actExts")
    public List<TaskInfo> actExts;

    @SerializedName("nextAssign")
    public NextAssignInfo nextAssign;

    /**
     * A String here, while ReimburseApproveRequest and ReimburseDetailResponse carry cashier as a
     * Long.
     */
    @SerializedName("cashier")
    public String cashier;

    @SerializedName("cashierName")
    public String cashierName;

    @SerializedName("lastUpdateTime")
    public Long lastUpdateTime;

    @SerializedName("state")
    public Integer state;

    @SerializedName("processState")
    public Integer processState;

    @SerializedName("uid")
    public Long uid;

    @SerializedName("headmsg")
    public HeadMessage headMessage;

    @SerializedName("processTypeId")
    public Long processTypeId;
}
