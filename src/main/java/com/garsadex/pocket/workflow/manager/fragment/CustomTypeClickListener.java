/*
 * Click handler that opens CustomWorkflowTypeActivity from the fragment's host activity; the
 * fragment field must be set before any click arrives.
 */
package com.garsadex.pocket.workflow.manager.fragment;

import android.content.Intent;
import android.view.View;

import com.garsadex.pocket.workflow.custom.CustomWorkflowTypeActivity;

/**
 * 自定义类型监听
 */
class CustomTypeClickListener implements View.OnClickListener{

	WorkflowTemplateFragment fragment;

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(fragment.getActivity(), CustomWorkflowTypeActivity.class);
		fragment.getActivity().startActivity(intent);
	}
}
