/*
 * Shows one editable name field for a workflow type and reports whether it holds a usable name.
 * onCreateView prefills it from the EDIT_NAME argument, or from the host's workflow name when that
 * argument is empty and the host is a CreateWorkflowTypeActivity. onResume later focuses the field
 * and opens the keyboard, and the two public getters read the trimmed text.
 */
package com.garsadex.pocket.workflow.manager.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garsadex.pocket.uin.widget.PureEditableForm;
import com.garsadex.pocket.utils.KeyboardUtils2;
import com.garsadex.pocket.workflow.base.BaseWorkflowFragment;
import com.garsadex.pocket.workflow.manager.CreateWorkflowTypeActivity;
import com.garsadex.pocket.workflow.manager.edit.EditWorkflowTypeActivity;
import com.garsadex.procuratorate.R;

/**
 * 功能描述：工作流名称Tab
 */
public class WorkflowNameFragment extends BaseWorkflowFragment {

    private PureEditableForm nameForm;

    public static WorkflowNameFragment newInstance(Bundle args) {
        WorkflowNameFragment fragment = new WorkflowNameFragment();

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_workflow_name, null);

        nameForm = (PureEditableForm) v.findViewById(R.id.workflow_name);

        String text = null;
        int selection = 0;
        Bundle args = getArguments();

        if (args != null) {
            // The key is the EDIT_NAME constant's string form; a missing key leaves text null.
            text = args.getString(EditWorkflowTypeActivity.EditType.EDIT_NAME.toString());
        }
        // The cursor goes after the last character, so a 6-character name gives selection 6 and
        // null gives 0.
        selection = text == null ? 0 : text.length();
        nameForm.setText(text);
        nameForm.setSelection(selection);

        // With no name passed in and a create host, the name is prefilled from the activity's
        // workflow name and the cursor is put at the end of that text.
        if (TextUtils.isEmpty(text) && getActivity() instanceof CreateWorkflowTypeActivity) {
            CreateWorkflowTypeActivity activity = (CreateWorkflowTypeActivity) getActivity();
            activity.getWorkflowName();
            nameForm.setText(activity.getWorkflowName());
            selection = nameForm.getValueTrim() != null ? nameForm.getValueTrim().length() : selection;
            nameForm.setSelection(selection);
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // On every resume, the cursor, focus and keyboard steps run 200 ms after onResume returns.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int selection = nameForm.getValueTrim() == null ? 0 : nameForm.getValueTrim().length();
                nameForm.setSelection(selection);
                nameForm.requestFocus();
                KeyboardUtils2.showKeyboard(getActivity(), nameForm);
            }
        }, 200);
    }

    /**
     * Valid means at least two characters after trimming: "a" or " a " fails and "ab" passes; it
     * is false before the view exists.
     */
    public boolean isNameValid() {
        return nameForm != null && nameForm.getValueTrim() != null && nameForm.getValueTrim().toString().trim().length() >= 2;
    }

    /**
     * Returns the trimmed name, or an empty string when the view is not created or the form has no
     * value.
     */
    public String getNameText() {
        return nameForm != null && nameForm.getValueTrim() != null ? nameForm.getValueTrim().toString().trim() : "";
    }
}
