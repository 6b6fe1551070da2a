/*
 * Shows an EditText prefilled from the arguments with the cursor at the end, and hands the trimmed
 * text back through getDesc, which the host reads after the view exists.
 */
package com.garsadex.pocket.workflow.manager.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garsadex.pocket.workflow.base.BaseWorkflowFragment;
import com.garsadex.pocket.workflow.manager.edit.EditWorkflowTypeActivity;
import com.garsadex.procuratorate.R;

/**
 * Edits an approval type's description; the text comes in under the EDIT_DESC key of the
 * arguments.
 */
public class WorkflowEditDescFragment extends BaseWorkflowFragment {

	private EditText descEdit;

	public static WorkflowEditDescFragment newInstance(Bundle args) {
		WorkflowEditDescFragment fragment = new WorkflowEditDescFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_workflow_edit_desc, container, false);
		descEdit = (EditText) v.findViewById(R.id.et_workflow_desc);
		Bundle args = getArguments();
		// The arguments may be absent, for example when newInstance got null; the field then
		// starts empty.
		String text = args == null ? null : args.getString(EditWorkflowTypeActivity.EditType.EDIT_DESC.toString());
		if (text != null) {
			descEdit.setText(text);
			// Puts the cursor after the existing text so typing continues it.
			descEdit.setSelection(text.length());
		}
		return v;
	}

	/** The description as entered, trimmed. */
	public String getDesc() {
		// Before onCreateView has run, descEdit is null and the result is an empty string, not
		// null.
		return descEdit == null ? "" : descEdit.getText().toString().trim();
	}
}
