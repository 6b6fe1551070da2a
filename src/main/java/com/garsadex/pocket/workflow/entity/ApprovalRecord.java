/*
 * Holds one approval history entry from JSON and turns its opt and opinion codes into what a
 * record row shows: an icon, a display name and a reason text. Records that are not system reject
 * or system pass need submitContact set before getDisplayName is called, or they show the
 * workflow_wu string.
 */
package com.garsadex.pocket.workflow.entity;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.procuratorate.R;

public class ApprovalRecord {
    @SerializedName("uid")
    public String userId;

    @SerializedName("dealTime")
    public long dealTime;
    @SerializedName("reason")
    public String reason;
    @SerializedName("realName")
    public String realName;
    @SerializedName("opt")
    public String opt;
    @SerializedName("opinion")
    public String opinion;
    @SerializedName("signature")
    public String signature;

    public Contact submitContact;

    /**
     * Agree is the default, and only opt normal or sys_rej with opinion reject gives the refuse
     * icon. So sys_pass with reject, or a null opt, also shows the agree icon.
     */
    public int getIconResId() {
        int resId = R.drawable.workflow_agree_icon;
        if ("reApply".equals(this.opt) 
                && "pass".equals(this.opinion)) {
            return resId;
        }
        
        // 正常审批拒绝
        if ("normal".equals(this.opt)
                && "reject".equals(this.opinion)) {
            resId = R.drawable.workflow_refuse_icon;
        }
        
        // 系统审批驳回
        if ("sys_rej".equals(this.opt)
                && "reject".equals(this.opinion)) {
            resId = R.drawable.workflow_refuse_icon;
        }
        
        return resId;
    }

    /**
     * System reject and system pass records return realName as is, even when it is empty. All
     * other records use the contact's name, and a null or deleted contact or an empty name gives
     * the workflow_wu string.
     */
    public String getDisplayName(Context context) {
     // 系统审批驳回
        String displayName = "";
        if ("sys_rej".equals(this.opt)
                && "reject".equals(this.opinion) 
                ) {
            displayName = this.realName;
            return displayName;
        }

        // 系统审批同意
        if ("sys_pass".equals(this.opt)
                && "pass".equals(this.opinion)
                ) {
            displayName =  this.realName;
            return displayName;
        }

        displayName = realName;

        // 联系人存在且未删除时显示其姓名，否则显示“无”
        if (this.submitContact != null && this.submitContact.isDelete() == IsDelete.NO) {
            displayName = this.submitContact.getName();
        } else {
            displayName = context.getString(R.string.workflow_wu);
        }

        if (TextUtils.isEmpty(displayName)) {
            displayName = context.getString(R.string.workflow_wu);
        }

        return displayName;
    }
    
    /**
     * For normal, sys_rej and sys_pass, reject puts the refuse text before reason. Any other
     * opinion puts the agree text before reason only when reason is non-empty. reApply always
     * gives the fixed update text, and any other opt, null included, returns reason unchanged.
     * Example: normal, pass and an empty reason give an empty string.
     */
    public String getReasonText(Context context) {
       
        // 系统审批或正常审批
        if ("sys_rej".equals(this.opt) || "normal".equals(this.opt) || "sys_pass".equals(this.opt)) {
       
            // 带上 同意 或 拒绝 的前缀
            if ("reject".equals(this.opinion)) 
                return context.getResources().getString(R.string.workflow_reason_refuse) + this.reason;
            else {

                if (TextUtils.isEmpty(this.reason)) {
                    return "";
                } else {
                    return context.getResources().getString(R.string.workflow_reason_agree) + this.reason;
                }
            }

        } else if ("reApply".equals(this.opt)) {
            // 重新申请
            return context.getResources().getString(R.string.workflow_reason_update);
        } else {
            return this.reason;
        }
        
    }
}
