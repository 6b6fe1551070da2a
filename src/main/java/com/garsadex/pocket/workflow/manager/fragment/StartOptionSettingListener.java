/*
 * Click handler that passes its stored template to the fragment's startOptionSettingActivity; both
 * fields must be assigned before a click.
 */
package com.garsadex.pocket.workflow.manager.fragment;

import android.view.View;

import com.garsadex.pocket.workflow.common.WorkflowTemplate;

class StartOptionSettingListener implements View.OnClickListener{

	WorkflowTemplate item;
	WorkflowTemplateFragment fragment;

	@Override
	public void onClick(View v) {
		fragment.startOptionSettingActivity(item);
	}
}
