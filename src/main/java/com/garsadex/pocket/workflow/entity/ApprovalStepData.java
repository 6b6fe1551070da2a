/*
 * Turns server approval steps into the rows the approval step adapter shows, with the current user
 * first. buildApprovalSteps parses each step's first assignee pid into localPid and asks
 * ContactService for those contacts. It then gives each step the contact stored under that id. The
 * contact map filled by the load callback is the only state shared between loading and building.
 */
package com.garsadex.pocket.workflow.entity;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.expenses.adapter.ApprovalStepAdapter;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 审批步骤数据
 */
public class ApprovalStepData {
    /**
     * Written by buildApprovalSteps from the first assignee's pid and used as the key into the
     * loaded contacts. It is left as it was when the pid is empty or does not parse.
     */
    @SerializedName("localPid")
    public Long localPid;
    @SerializedName("assignees")
    public List<Assignee> assignees;

    public static class Assignee {
        @SerializedName("pid")
        public String pid;
    }

    /**
     * Returns one entry when steps is null or empty, and otherwise steps.size() + 1 entries, all
     * unchecked: the current user, then one per step in input order. Null steps and steps without
     * a usable pid still get an entry, holding a new empty Contact. Example: steps with pids "12",
     * "abc" and no assignees give four entries, and only the entry for 12 can carry a loaded
     * contact.
     */
    public static List<ApprovalStepAdapter.ApprovalStepEntity> buildApprovalSteps(List<ApprovalStepData> steps) {
        List<ApprovalStepAdapter.ApprovalStepEntity> approvalSteps = new ArrayList<ApprovalStepAdapter.ApprovalStepEntity>();
        ApprovalStepAdapter.ApprovalStepEntity currentStep = new ApprovalStepAdapter.ApprovalStepEntity();
        currentStep.contact = MoaApplication.getInstance2().getCurrentContact();
        currentStep.checked = false;
        approvalSteps.add(currentStep);
        
        if (CollectionUtils.isNotEmpty(steps)) {
            final Map<Long,Contact> contactMap = new HashMap<Long, Contact>();
            // 获取pid列表
            final Set<Long> pids = new HashSet<Long>();
            for (ApprovalStepData step : steps) {
                if (null == step) {
                    continue;
                }
                if (CollectionUtils.isNotEmpty(step.assignees)) {
                    // Only the first assignee of a step is used, and any further assignees are
                    // ignored.
                    Assignee assignee = step.assignees.get(0);
                    if (null == assignee || TextUtils.isEmpty(assignee.pid)) {
                        continue;
                    }
                    try {
                        // Mutates the input step. A non-numeric pid throws here, is logged, and
                        // leaves the step out of the lookup set.
                        step.localPid = Long.valueOf(assignee.pid);
                        // The set collapses repeated pids, so each contact is asked for once per
                        // call.
                        pids.add(step.localPid);
                    } catch (Exception e) {
                        AppLogger.error("ActsProcessEntity.changeApprovalStep", "pid = " + assignee.pid + Log.getStackTraceString(e));
                    }
                }
            }
            
            // 获取联系人
            ContactService.loadContacts(pids, new Callback() {
                @Override
                public <T> void deliver(CallbackInfo<T> callbackInfo) {
                    @SuppressWarnings("unchecked")
                    List<Contact> contacts = (List<Contact>) callbackInfo.dataList;
                    if (CollectionUtils.isNotEmpty(contacts)) {
                        for (Contact contact : contacts) {
                            if (null != contact) {
                                contactMap.put(contact.serverId, contact);
                            }
                        }
                    }
                }
            });
            
            // 构建审批步骤数据
            for (ApprovalStepData step : steps) {
                Contact contact = null;
                if (null != step && null != step.localPid) {
                    contact = contactMap.get(step.localPid);
                    
                }
                ApprovalStepAdapter.ApprovalStepEntity asEntity = new ApprovalStepAdapter.ApprovalStepEntity();
                if (null == contact) {
                    contact = new Contact();
                }
                asEntity.contact = contact;
                asEntity.checked = false;
                approvalSteps.add(asEntity);
            }
        }
        
        return approvalSteps;
    }
    
}
