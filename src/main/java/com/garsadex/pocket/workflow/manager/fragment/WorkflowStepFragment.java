/*
 * Edits the ordered list of approval steps for a workflow type. The steps list, seeded from the
 * EDIT_STEP argument, is the shared state: the footer's add dialog appends to it, the edit dialog
 * opened by tapping a row can delete from it, drag-and-drop reorders it, and getSteps hands out
 * that same list. Changes are followed by the adapter's notifyDataSetChanged, which also toggles
 * the empty tip and the divider lines. A background call decides the dialogs' editable flag, and
 * setContacts forwards chosen approvers into whichever dialogs exist.
 */
package com.garsadex.pocket.workflow.manager.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.uin.widget.dslv.DragSortListView;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.workflow.base.BaseWorkflowFragment;
import com.garsadex.pocket.workflow.manager.edit.EditWorkflowTypeActivity;
import com.garsadex.pocket.workflow.manager.param.IDName;
import com.garsadex.pocket.workflow.manager.param.WorkflowStep;
import com.garsadex.pocket.workflow.service.WorkflowHttpService;
import com.garsadex.pocket.workflow.widget.CreateApprovalDialog;
import com.garsadex.pocket.workflow.widget.EditApprovalDialog;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：工作流步骤Tab
 */
public class WorkflowStepFragment extends BaseWorkflowFragment {
    private DragSortListView stepList;
    /**
     * The adapter reads steps directly, so a change to that list shows only after
     * notifyDataSetChanged.
     */
    private StepAdapter stepAdapter = new StepAdapter();
    private List<WorkflowStep> steps = new ArrayList<WorkflowStep>();
    private CreateApprovalDialog createDialog;
    private EditApprovalDialog editDialog;
    private MoaAlertDialog limitDialog;
    private RelativeLayout footerTopLine;
    private RelativeLayout topLine;
    private TextView addStepTip;
    private LayoutInflater layoutInflater;

    /**
     * Stays false until the background call in loadApprovalPermission returns; dialogs opened
     * before then get false.
     */
    private boolean approvalAllowed = false;
    WorkflowHttpService approvalChecker = new WorkflowHttpService();

    public static WorkflowStepFragment newInstance(Bundle args) {
        WorkflowStepFragment fragment = new WorkflowStepFragment();

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the adapter, which inflates step rows with it.
        layoutInflater = getLayoutInflater(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_workflow_step, null);

        // initViews must run first: loading steps calls notifyDataSetChanged, which touches the
        // tip and line views bound there.
        initViews(v);

        loadStepsFromArguments();

        return v;
    }

    private void initViews(View v) {
        topLine = (RelativeLayout) v.findViewById(R.id.rl_top_line);
        stepList = (DragSortListView) v.findViewById(android.R.id.list);
        addStepTip = (TextView) v.findViewById(R.id.add_step_tip);
        // initFooter runs before the adapter is set; it binds footerTopLine, which
        // notifyDataSetChanged needs.
        initFooter();
        stepList.setAdapter(stepAdapter);
        stepList.setDropListener(dropListener);
        stepList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns null for a position past the last step, so such a click opens no
                // dialog.
                WorkflowStep item = (WorkflowStep) parent.getAdapter().getItem(position);
                if (item != null) {
                    showEditStepDialog(item, position);
                }
            }
        });
    }

    private void initFooter() {
        View footer = getActivity().getLayoutInflater().inflate(R.layout.view_workflow_step_footer, null);
        footerTopLine = (RelativeLayout) footer.findViewById(R.id.rl_footer_top_line);
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At most 20 steps: with 20 already present, the footer shows a one-button limit
                // dialog instead of the add dialog.
                if (steps == null || steps.size() < 20) {
                    showAddStepDialog();
                } else {
                    MoaAlertDialog.Builder builder = new MoaAlertDialog.Builder(getActivity(),
                            MoaAlertDialog.AlertButtonStyle.ONE);
                    builder.setMessage(getString(R.string.step_limit_20));

                    builder.setPositiveListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            builder.dismiss();
                        }
                    });

                    // Kept in a field so that onDestroy can dismiss it if it is still showing.
                    limitDialog = builder.create();
                    limitDialog.show();
                }
            }
        });

        stepList.addFooterView(footer);
    }

    private void loadStepsFromArguments() {
        Bundle args = getArguments();
        if (args != null) {
            // A missing EDIT_STEP list clears the steps; with no arguments at all, the list is
            // left as it was.
            ArrayList<WorkflowStep> list = args.getParcelableArrayList(EditWorkflowTypeActivity.EditType.EDIT_STEP.toString());
            if (list != null) {
                steps.clear();
                steps.addAll(list);
                stepAdapter.notifyDataSetChanged();
            } else {
                steps.clear();
                stepAdapter.notifyDataSetChanged();
            }
        }
        // Runs whether or not arguments exist.
        loadApprovalPermission();
    }

    private void loadApprovalPermission() {
        // The server check runs off the UI thread and only stores its result; no view is updated
        // when it finishes.
        new BackgroundTask2<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                approvalAllowed = approvalChecker.isCounterSignEnabled();
                return null;
            }
        }.execute(new Object[0]);
    }

    /**
     * Builds a fresh add dialog on each call and stores it in the field, so setContacts and the
     * confirm listener act on the newest one.
     */
    public void showAddStepDialog() {
        createDialog = new CreateApprovalDialog(getActivity());
        createDialog.setEditable(approvalAllowed);
        createDialog.setCanceledOnTouchOutside(false);
        createDialog.setButtonClickListener(confirmAddListener);
        createDialog.setButtonText(R.string.confirm);
        // The title comes from the chinese_number array, indexed by the current step count (3
        // steps use entry 3); the guard keeps the index below 20 and skips the title otherwise.
        String[] numbers = getResources().getStringArray(R.array.chinese_number);
        int size = steps.size();
        if (size >= 0 && size < 20) {
            createDialog.setTitleText(getString(R.string.step_count2, numbers[size]));
        }

        createDialog.show();
    }

    /**
     * index is the tapped row's position: the first row gives 0, which selects entry 0 of the same
     * array for the heading.
     */
    public void showEditStepDialog(WorkflowStep step, int index) {
        editDialog = new EditApprovalDialog(getActivity());
        editDialog.setEditable(approvalAllowed);
        editDialog.setCanceledOnTouchOutside(false);
        editDialog.setConfirmListener(editConfirmListener);
        editDialog.setDeleteListener(deleteStepListener);
        editDialog.setDeleteText(R.string.delete);
        editDialog.setConfirmText(R.string.confirm);
        String[] numbers = getResources().getStringArray(R.array.chinese_number);
        if (index >= 0 && index < 20) {
            editDialog.setStepCountText(getString(R.string.step_count2, numbers[index]));
        }
        editDialog.setWorkflowStep(step);
        editDialog.show();
    }

    private View.OnClickListener confirmAddListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An invalid name keeps the dialog open and shows the less_two_text toast.
            boolean isStepNameValid = createDialog.isStepNameValid();

            if (isStepNameValid) {
                WorkflowStep step = createDialog.buildStep();
                Gson gson = new Gson();

                AppLogger.info("Workflow", "updateConfirmBtnClickLis-->:WorkflowStep" + gson.toJson(step));
                // Only a non-null built step is appended, and it goes at the end of the list.
                if (step != null) {
                    steps.add(step);
                    stepAdapter.notifyDataSetChanged();
                }

                AppLogger.info("Workflow", "updateConfirmBtnClickLis-->:mAdapter.getCount="
                        + stepAdapter.getCount() + ",mWorkflowSteps=" + gson.toJson(steps));
                createDialog.dismiss();
            } else {
                toast(R.string.less_two_text);
            }
        }
    };

    private View.OnClickListener deleteStepListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Removes the first element equal to the step the dialog returns, then closes the
            // dialog even when that step is null.
            WorkflowStep step = editDialog.getWorkflowStep();
            if (step != null) {
                steps.remove(step);
                stepAdapter.notifyDataSetChanged();
            }

            editDialog.dismiss();
        }
    };


    private View.OnClickListener editConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean isStepNameValid = editDialog.isStepNameValid();

            // The list itself is not changed here; the refresh shows edits only if the dialog
            // altered the step object held in the list.
            if (isStepNameValid) {
                WorkflowStep step = editDialog.getWorkflowStep();
                Gson gson = new Gson();

                AppLogger.info("Workflow", "updateConfirmBtnClickLis-->:WorkflowStep" + gson.toJson(step));
                if (step != null) {
                    stepAdapter.notifyDataSetChanged();
                }

                AppLogger.info("Workflow", "updateConfirmBtnClickLis-->:mAdapter.getCount="
                        + stepAdapter.getCount() + ",mWorkflowSteps=" + gson.toJson(steps));
                editDialog.dismiss();
            } else {
                toast(R.string.less_two_text);
            }
        }
    };


    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // Moves by removing and then inserting at the target: [A,B,C] with from 0 and to 2
            // becomes [B,C,A]. Equal positions do nothing.
            if (from != to) {
                WorkflowStep item = steps.get(from);
                steps.remove(item);
                steps.add(to, item);
                stepAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Each field keeps the last dialog of its kind that was opened, so both can be set at once,
     * and then both receive the contacts.
     */
    public void setContacts(List<Contact> contacts) {
        if (createDialog != null) {
            createDialog.setApprovers(contacts);
        }

        if (editDialog != null) {
            editDialog.setApprovers(contacts);
        }
    }

    /**
     * Returns the live list, not a copy, so callers see later edits and their own changes reach
     * the adapter.
     */
    public List<WorkflowStep> getSteps() {
        return steps;
    }

    public boolean hasSteps() {
        return steps != null && steps.size() > 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismisses any dialog still showing when the fragment is destroyed.
        if (createDialog != null && createDialog.isShowing()) {
            createDialog.dismiss();
        }

        if (editDialog != null && editDialog.isShowing()) {
            editDialog.dismiss();
        }

        if (limitDialog != null && limitDialog.isShowing()) {
            limitDialog.dismiss();
        }
    }

    private class StepAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return steps == null ? 0 : steps.size();
        }

        @Override
        public Object getItem(int position) {
            return steps == null || position >= steps.size() ? null : steps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public void notifyDataSetChanged() {
            // An empty list shows the add-step tip, hides both lines and zeroes the footer line's
            // bottom margin; otherwise the tip is hidden, both lines are shown and the margin is
            // set to public_form_margin.
            if (steps.size() <= 0) {
                addStepTip.setVisibility(View.VISIBLE);
                topLine.setVisibility(View.GONE);
                footerTopLine.setVisibility(View.GONE);
                LinearLayout.LayoutParams footerTopParam = (LinearLayout.LayoutParams) footerTopLine.getLayoutParams();
                footerTopParam.bottomMargin = 0;
            } else {
                addStepTip.setVisibility(View.GONE);
                topLine.setVisibility(View.VISIBLE);
                footerTopLine.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams footerTopParam = (LinearLayout.LayoutParams) footerTopLine.getLayoutParams();
                footerTopParam.bottomMargin = getResources().getDimensionPixelSize(R.dimen.public_form_margin);
            }

            super.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not used, so each holder is
            // built fresh.
            View contentView = layoutInflater.inflate(R.layout.item_workflow_step, null);
            ViewHolder viewHolder = new ViewHolder();

            bindViews(viewHolder, contentView, position);

            // Every row but the last shows a divider: with 3 steps, rows 0 and 1 show it and row 2
            // hides it.
            if (position < steps.size() - 1) {
                viewHolder.divider.setVisibility(View.VISIBLE);
            } else {
                viewHolder.divider.setVisibility(View.GONE);
            }
            bindStep(position, viewHolder);

            return contentView;
        }

        private void bindViews(ViewHolder viewHolder, View contentView, int position) {
            viewHolder.stepNumber = (Button) contentView.findViewById(R.id.workflow_step_num);
            viewHolder.stepName = (TextView) contentView.findViewById(R.id.workflow_step_name);
            viewHolder.applierText = (TextView) contentView.findViewById(R.id.workflow_step_applier);
            viewHolder.leftLayout = (LinearLayout) contentView.findViewById(R.id.left_layout);
            viewHolder.divider = (RelativeLayout) contentView.findViewById(R.id.iv_divider);
        }


        private void bindStep(int position, ViewHolder holder) {
            WorkflowStep step = steps.get(position);
            if (step != null) {
                // Step numbers are 1-based, so position 0 shows "1".
                holder.stepNumber.setText(position + 1 + "");
                holder.stepName.setText(step.getName());
                if (step.getExecutors() != null && step.getExecutors().size() > 0) {
                    // Executor names are joined with "、" and the trailing separator is cut off:
                    // names A and B give "A、B、" and then "A、B".
                    String applier = "";
                    for (IDName name : step.getExecutors()) {
                        applier = applier + name.realname + "、";
                    }
                    if (!TextUtils.isEmpty(applier)) {
                        applier = applier.substring(0, applier.length() - 1);
                    }
                    holder.applierText.setText(getString(R.string.workflow_approvaler, " " + applier));
                } else {
                    // When there are no executors, or the list is null, the weizhiding string is
                    // shown as the approver.
                    holder.applierText.setText(getString(R.string.workflow_approvaler, " " + getString(R.string.weizhiding)));
                }

            }

            // The bound step is kept on the holder and as the left layout's tag, even when it is
            // null.
            holder.step = step;
            holder.leftLayout.setTag(step);
        }

    }


    /**
     * Per-row view references filled by bindViews; a new one is created on every getView call.
     */
    static class ViewHolder {
        public Button stepNumber;
        public TextView stepName;
        public TextView applierText;
        public LinearLayout leftLayout;
        public WorkflowStep step;
        public RelativeLayout divider;
    }

}
