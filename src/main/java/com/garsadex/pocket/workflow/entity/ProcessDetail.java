/*
 * Holds a process instance's detail as parsed from JSON, plus contacts attached afterwards for the
 * applicant and the approval records. resolveContacts fills initiator and each record's
 * submitContact through resolveContact. resolveContact takes a cached contact from ContactService
 * or starts a fetch. A contact that arrives after the fetch call returns reaches the caller only
 * through the listener in callback, which must be set before that delivery.
 */
package com.garsadex.pocket.workflow.entity;

import com.google.gson.annotations.SerializedName;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;

import java.util.ArrayList;
import java.util.List;

public class ProcessDetail {

    private static final String TAG = ProcessDetail.class.getSimpleName();

    // 工单编号
    @SerializedName("flowWorkNumber")
    public String flowWorkNumber = "";

    // 用户标识
    @SerializedName("uid")
    public String userId = "";

    // 表单标识
    @SerializedName("formId")
    public String formId = "";

    // 流程名称
    @SerializedName("processName")
    public String processName = "";

    // 定义来源
    @SerializedName("defineOrgin")
    public String defineOrigin;

    // 审批状态
    @SerializedName("state")
    public int state = 0;

    // 是否内置流程
    @SerializedName("isInnerProcess")
    public boolean isInnerProcess = false;

    /**
     * 流程实例ID
     */
    @SerializedName("processInstId")
    public String processInstId;

    @SerializedName("processTypeId")
    public String processTypeId;

    @SerializedName("taskInstId")
    public String taskInstanceId;

    @SerializedName("processId")
    public String processId;

    @SerializedName("processState")
    public int processState;

    /**
     * 标签数据
     */
    public LabelValue labelValue;

    /**
     * 工作流中文本类的显示
     */
    public WorkflowTextInfo textInfo;

    /**
     * 审批记录
     */
    public List<ApprovalRecordEntity> approvalRecords;

    /**
     * 当前审批记录
     */
    public ApprovalRecordEntity currentRecord;

    public ArrayList<ApplyMsgEntity> applyMsgs;

    /**
     * 附件
     */
    public List<AttachmentInfo> attachments;

    /**
     * Whether the server answered the request successfully ("success"), and its message otherwise ("msg").
     */
    public boolean flagSet = false;

    public String tempText = "";

    /**
     * 审批状态说明信息
     */
    @SerializedName("approveMsg")
    public String approveMsg = "";

    /**
     * 审批历史信息
     */
    @SerializedName("hisMsg")
    public String hisMsg = "";

    /**
     * 自定义标记
     */
    @SerializedName("useCustm")
    public String useCustm = "";

    public NextTaskInfo nextTask;

    @SerializedName("remark")
    public String remark;

    /**
     * 节点设置电子签名验证
     */
    @SerializedName("signatureValid")
    public boolean signatureValid = false;

    /**
     * 审批流中是否可加签
     */
    @SerializedName("addApproval")
    public int addApproval = 0;

    /**
     * 是否有加签
     */
    @SerializedName("hasAddApproval")
    public int hasAddApproval = 0;

    /**
     * 当前审批步骤
     */
    public ArrayList<ApprovalStepEntity> approvalSteps;

    /**
     * Carries no data, and is called once per delivered contact, not once for the whole resolve
     * pass.
     */
    public interface ContactResolveListener {
        void onResolved();
    }

    /**
     * Sets initiator from userId, and submitContact on currentRecord and on each non-null approval
     * record. Jump and sys_rej records are skipped and keep their submitContact. Each field can
     * end up null when the uid is not a number, or when the contact is neither cached nor
     * delivered during the fetch call.
     */
    public void resolveContacts() {
        initiator = resolveContact(this.userId);

        if (null != currentRecord) {
            currentRecord.submitContact = resolveContact(currentRecord.uid);
        }

        if (approvalRecords != null) {
            for (ApprovalRecordEntity currentRecord : approvalRecords) {
                if (null != currentRecord) {
                    // 跳过跳转记录和系统驳回记录
                    if ("jump".equals(currentRecord.opt) || "sys_rej".equals(currentRecord.opt)) {
                        continue;
                    }
                    currentRecord.submitContact = resolveContact(currentRecord.uid);
                }
            }

        }

    }

    /**
     * Non-static so that deliver can reach the enclosing callback field. It stores the delivered
     * contact and notifies that listener, and it ignores a null info or a null contact.
     */
    class ContactCallback implements Callback {
        Contact contact;

        @Override
        public <T> void deliver(CallbackInfo<T> callbackInfo) {
            if (callbackInfo != null) {
                @SuppressWarnings("unchecked")
                Contact c = (Contact) callbackInfo.data;
                if (c != null) {
                    this.contact = c;
                    if (callback != null)
                        callback.onResolved();
                }
            }
        }
    }

    /**
     * Notified by ContactCallback for each delivered contact. While it is null, a delivery only
     * updates the callback object's own contact field.
     */
    public ContactResolveListener callback = null;

    /**
     * Returns null when userIdStr is null or not a long, because the parse exception is caught and
     * logged. On a cache miss it returns cb.contact right after fetchContact, which is non-null
     * only if the contact was delivered before fetchContact returned. A later delivery reaches
     * only callback.
     */
    private Contact resolveContact(String userIdStr) {

        Contact current = null;
        try {
            long userId = Long.valueOf(userIdStr);
            current = ContactService.getContact(userId);
            // 未取到时再请求加载
            if (current == null) {
                ContactCallback cb = new ContactCallback();
                ContactService.fetchContact(userId, cb);
                current = cb.contact;
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error(TAG, e.toString());
        }
        return current;
    }

    /**
     * 申请人联系人
     */
    public Contact initiator;
}
