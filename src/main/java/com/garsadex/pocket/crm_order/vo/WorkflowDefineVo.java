/*
 * Converts a workflow-definition protobuf response into plain step objects, and then into
 * approval-step rows for an adapter. fromResponse copies the result code and maps each data entry
 * through fromData. fromData turns each step's participant ids into Contact objects through
 * ContactService and VoHelper. buildApprovalSteps uses findContacts to pick the step whose type
 * matches, then puts the currently logged-in contact first as the creator row. Missing protobuf
 * fields leave zero defaults, and absent lists become empty lists.
 */
package com.garsadex.pocket.crm_order.vo;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.vo.VoHelper;
import com.garsadex.pocket.expenses.adapter.ApprovalStepAdapter;
import com.garsadex.pocket.protobuf.order.PB_WorkFlowDefineGetRsp;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 流程定义
 */
public class WorkflowDefineVo {

    /**
     * One step of the definition: its type code, its define id and the resolved contacts taking
     * part in it, in the order their ids arrived.
     */
    public static class WorkflowStepVo {
        public long defineId;
        public int type;
        public List<Contact> contacts;
    }

    /**
     * 返回结果
     */
    public int result;
    /**
     * 步骤结果
     */
    public List<WorkflowStepVo> steps;

    /**
     * 工作流步骤
     */
    public static WorkflowDefineVo fromResponse(PB_WorkFlowDefineGetRsp response) {
        WorkflowDefineVo wfVo = new WorkflowDefineVo();
        // A null response gives result 0 and leaves steps null, unlike an empty response, which
        // gets an empty steps list below.
        if (null == response) {
            return wfVo;
        }
        // The protobuf fields are boxed and may be absent; checking for null before unboxing keeps
        // 0 as the default instead of throwing.
        if (null != response.result) {
            wfVo.result = response.result;
        }
        if (CollectionUtils.isNotEmpty(response.datas)) {
            List<WorkflowStepVo> lvos = new ArrayList<>();
            for (PB_WorkFlowDefineGetRsp.PB_WfData data : response.datas) {
                lvos.add(fromData(data));
            }
            wfVo.steps = lvos;
        } else {
            wfVo.steps = new ArrayList<>();
        }
        return wfVo;
    }

    /**
     * 流程数据
     */
    public static WorkflowStepVo fromData(PB_WorkFlowDefineGetRsp.PB_WfData data) {
        WorkflowStepVo vo = new WorkflowStepVo();
        if (null == data) {
            return vo;
        }
        if (null != data.type) {
            vo.type = data.type;
        }
        if (null != data.define_id) {
            vo.defineId = data.define_id;
        }
        // Null ids are dropped first, and the remaining ids keep their order and repeats, e.g.
        // vpids [7, null, 7, 9] gives contactIds [7, 7, 9] and contactSet {7, 9}.
        if (CollectionUtils.isNotEmpty(data.vpids)) {
            List<Long> contactIds = new ArrayList<Long>();
            for (Long value : data.vpids) {
                if (null != value) {
                    contactIds.add(value);
                }
            }
            Set<Long> contactSet = new HashSet<Long>();
            if (CollectionUtils.isNotEmpty(contactIds)) {
                contactSet.addAll(contactIds);
            }
            // Loading is requested once for each distinct id, before VoHelper builds the list from
            // the ordered ids.
            ContactService.loadContacts(contactSet);
            List<Contact> contacts = VoHelper.loadContacts(contactIds);
            vo.contacts = contacts;
        } else {
            vo.contacts = new ArrayList<>();
        }
        return vo;
    }

    /**
     * 构建审批步骤
     *
     * @param type        步骤类型
     * @param currentStep 流程定义
     */
    public static List<ApprovalStepAdapter.ApprovalStepEntity> buildApprovalSteps(int type,
                                                                                  WorkflowDefineVo currentStep) {
        List<ApprovalStepAdapter.ApprovalStepEntity> entitys = new ArrayList<ApprovalStepAdapter.ApprovalStepEntity>();
        List<Contact> contacts = findContacts(type, currentStep);
        // If the requested type has no contacts, no rows are built at all, not even the creator
        // row.
        if (CollectionUtils.isNotEmpty(contacts)) {
            // 创建者
            ApprovalStepAdapter.ApprovalStepEntity creator = new ApprovalStepAdapter.ApprovalStepEntity();
            // The creator row is always first and holds the current login contact, so contacts [A,
            // B] give [current user, A, B], all unchecked.
            Contact curLogin = MoaApplication.getInstance2().getCurrentContact();
            creator.contact = curLogin;
            creator.checked = false;
            entitys.add(creator);

            for (Contact item : contacts) {
                ApprovalStepAdapter.ApprovalStepEntity entity = new ApprovalStepAdapter.ApprovalStepEntity();
                entity.contact = item;
                entity.checked = false;
                entitys.add(entity);
            }
        }
        return entitys;
    }

    /**
     * Returns the contacts of the first step whose type equals the given type, as that step's own
     * list and not a copy; with no definition, no steps or no match it returns a new empty list.
     */
    private static List<Contact> findContacts(int type, WorkflowDefineVo currentStep) {
        if (null != currentStep && CollectionUtils.isNotEmpty(currentStep.steps)) {
            for (WorkflowStepVo step : currentStep.steps) {
                if (null != step && step.type == type) {
                    return step.contacts;
                }
            }
        }
        return new ArrayList<Contact>();
    }

}
