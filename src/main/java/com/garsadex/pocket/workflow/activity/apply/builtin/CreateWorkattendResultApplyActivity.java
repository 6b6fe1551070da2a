/*
 * Reuses the parent's results-permission form. Once the parent's views exist, it sets the shown
 * privilege category to attendance and the permission type sent to "7".
 */
package com.garsadex.pocket.workflow.activity.apply.builtin;

import com.garsadex.procuratorate.R;

/**
 * 考勤结果查看权限的申请 (流程类型 7): 与外勤、日志结果的权限申请同一张表单 (申请事由、查询范围、审批步骤),
 * 权限类别为考勤.
 */
public class CreateWorkattendResultApplyActivity extends CreateOutattendResultApplyActivity {

    @Override
    protected void initViews() {
        super.initViews();
        privilegeTypeForm.setValue(R.string.privilege_type_workattend);
        permType = "7";
    }
}
