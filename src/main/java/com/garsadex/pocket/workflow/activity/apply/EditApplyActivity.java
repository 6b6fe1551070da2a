/*
 * Reuses the custom workflow application screen as it is. It only replaces the centered title,
 * after the parent's onCreate has built the title bar.
 */
package com.garsadex.pocket.workflow.activity.apply;

import android.os.Bundle;

import com.garsadex.pocket.workflow.custom.CustomWorkflowApplyActivity;
import com.garsadex.procuratorate.R;

/**
 * 重新编辑一条通用申请 (流程类型 0): 同一张表单, 填入原申请的值 (按 extra_workflow_task_id 与
 * extra_workflow_process_id 加载), 标题为"编辑申请".
 */
public class EditApplyActivity extends CustomWorkflowApplyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar.setCenterText(getString(R.string.workflow_edit_apply));
    }
}
