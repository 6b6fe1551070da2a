/*
 * Lets the user pick the approval step that an expense is sent back to, then submits the
 * rejection. The base class fills stepList from the intent. loadStepsFromIntent also reads the
 * expense id and the rejection text, and orders the steps by descending seqNo so the latest step
 * comes first. Tapping a row moves selectedPosition and redraws the check marks. The title bar's
 * finish button sends the step at selectedPosition through ExpenseService.rejectExpense, and the
 * screen closes with RESULT_OK once the service returns a non-null id.
 */
package com.garsadex.pocket.expenses.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.expenses.format.ExpenseWorkflowUtils;
import com.garsadex.pocket.expenses.service.ExpenseService;
import com.garsadex.pocket.expenses.vo.ExpenseDetailVo;
import com.garsadex.procuratorate.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 选择驳回到的审批步骤
 */
public class ExpensesRejectToListActivity extends ExpenseApplyStepListActivity {

    /**
     * Expense id read from the intent and sent with the rejection; the id returned on success
     * replaces it.
     */
    private String serverId;

    /**
     * Rejection text read from the intent and passed on unchanged to the service.
     */
    private String content;

    /**
     * Index into the sorted stepList. It stays 0 until a row is tapped, so the step with the
     * highest seqNo starts out selected.
     */
    protected int selectedPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void createTitleBar() {
        super.createTitleBar();
        //显示完成按钮
        titleBar.showRightItem(0);
        titleBar.setRightItemResource(0, R.string.finish);
        titleBar.setCenterTextResource(R.string.workflow_refuse_to_title);
    }

    @Override
    protected void loadStepsFromIntent() {
        super.loadStepsFromIntent();
        //获取传入参数
        if (getIntent() != null) {
            serverId = getIntent().getStringExtra("extra_param_serverid");
            content = getIntent().getStringExtra("extra_param_content");
        }

        // Sorting happens after the base class has filled stepList, so both the drawn rows and the
        // rejection use this order.
        if (stepList != null && stepList.size() > 0) {
            Collections.sort(stepList, new Comparator() {
                @Override
                public int compare(Object first, Object second) {
                    ExpenseDetailVo.ApprovalInfo info0 = (ExpenseDetailVo.ApprovalInfo) first;
                    ExpenseDetailVo.ApprovalInfo info1 = (ExpenseDetailVo.ApprovalInfo) second;
                    return compareApprovals(info0, info1);
                }

                public int compareApprovals(ExpenseDetailVo.ApprovalInfo user1, ExpenseDetailVo.ApprovalInfo user2) {
                    // Orders by seqNo, largest first, and places a null entry after a non-null
                    // one. For example, seqNo 1, 3, 2 becomes 3, 2, 1.
                    int flag = -1;
                    if (user1 != null && user2 == null) {
                        flag = -1;
                    } else if (user1 == null && user2 != null) {
                        flag = 1;
                    } else if (user1.seqNo > user2.seqNo) {
                        flag = -1;
                    } else if (user1.seqNo < user2.seqNo) {
                        flag = 1;
                    } else if (user1.seqNo == user2.seqNo) {
                        flag = 0;
                    }
                    return flag;
                }
            });
        }
    }


    @Override
    protected void onRightClick(View v) {
        try {
            if (stepList != null) {
                // The step is looked up when the button is pressed, so it is whichever row is
                // marked at that moment.
                ExpenseDetailVo.ApprovalInfo info = stepList.get(selectedPosition);
                ExpenseService.rejectExpense(this, serverId, info.assignee, content, new ResultCallback<String>() {
                    @Override
                    public void onSuccess(final String result, List<String> executes) {
                        // Both callbacks post their work through runOnUiThread, so setting the
                        // result, finishing and toasting run on the main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A successful call that returns a null id leaves the screen open
                                // and sets no result.
                                if (result != null) {
                                    serverId = result;
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(final int errCode) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onRefresh();

                                String errStr = new ErrorMessages().resolveErrorString(
                                        ExpensesRejectToListActivity.this,
                                        errCode);

                                // Only a non-empty resolved message is shown; otherwise a failure
                                // only ends the refresh.
                                if (!TextUtils.isEmpty(errStr)) {
                                    showCenterToast(errStr);
                                }
                            }
                        });
                    }

                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedPosition = position;
        // Redrawing every row lets fillStepItem move the check mark from the old row to the new
        // one.
        adapter.notifyDataSetChanged();
    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent) {
        StepViewHolder holder = null;
        if (convertView == null) {
            holder = new StepViewHolder();
            convertView = inflater.inflate(R.layout.item_workflow_step_list, null);
            initViewHolder(holder, convertView);
        } else {
            // Reusing a view relies on initViewHolder having stored the holder as that view's tag.
            holder = (StepViewHolder) convertView.getTag();
        }

        fillStepItem(position, holder);

        return convertView;
    }

    @Override
    public void fillStepItem(int position, StepViewHolder holder) {
        ExpenseDetailVo.ApprovalInfo info = stepList.get(position);
        if (info == null) {
            return;
        }

        String fullText = "";
        String stepActionName = "";
        String stepName = "";
        // Submission steps always show the submit label, followed by the step's display text in
        // parentheses.
        if ("firstApply".equals(info.stepType) || "reApply".equals(info.stepType)) {
            stepName = String.valueOf(info.getStepLabel(ExpensesRejectToListActivity.this) == null ? "" : info.getStepLabel(ExpensesRejectToListActivity.this));
            stepActionName = String.valueOf(info.displayText == null ? "" : info.displayText);
            stepName = getString(R.string.expenses_approver_step_submit);
            fullText = stepName + "(" + stepActionName + ")";
        } else {
            try {
                stepActionName = String.valueOf(info.displayText == null ? "" : info.displayText);
                // Other steps are numbered from seqNo minus one, so seqNo 3 shows the record label
                // with the ordinal for 2. If formatting throws, the row falls back to the submit
                // label.
                stepName = getString(R.string.expenses_approver_step_record, ExpenseWorkflowUtils.toChineseNumber(info.seqNo - 1));
                fullText = stepName + "(" + stepActionName + ")";
            } catch (Exception e) {
                e.printStackTrace();
                stepName = String.valueOf(info.getStepLabel(ExpensesRejectToListActivity.this) == null ? "" : info.getStepLabel(ExpensesRejectToListActivity.this));
                stepActionName = String.valueOf(info.displayText == null ? "" : info.displayText);
                stepName = getString(R.string.expenses_approver_step_submit);
                fullText = stepName + "(" + stepActionName + ")";
            }
        }


        SpannableString string = new SpannableString(fullText);
        int nameLength = stepName.length();
        int textLength = fullText.length();
        // Only the part in parentheses after the step name is grey. 34 is
        // Spanned.SPAN_EXCLUSIVE_INCLUSIVE, so text inserted at the span's end would also turn
        // grey.
        string.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_color_gray_info)), nameLength, textLength, 34);
        holder.stepNameView.setText(string);

        if (selectedPosition == position) {
            holder.selectedView.setVisibility(View.VISIBLE);
        } else {
            holder.selectedView.setVisibility(View.INVISIBLE);
        }

        holder.positionButton.setText(String.valueOf(info.seqNo));
        // The last row uses the long connector instead of the short one.
        if (position == stepList.size() - 1) {
            holder.shortLineView.setVisibility(View.GONE);
            holder.longLineView.setVisibility(View.VISIBLE);
        } else {
            holder.shortLineView.setVisibility(View.VISIBLE);
            holder.longLineView.setVisibility(View.GONE);
        }

        // In a one-step list, position 0 is also the last row. This first branch then hides the
        // top line and shows the bottom one, while the check above still picks the long connector.
        if (position == 0) {//如果是第一个
            holder.topLineView.setVisibility(View.GONE);
            holder.bottomLineView.setVisibility(View.VISIBLE);
        } else if (position == stepList.size() - 1) {//如果是最后一个
            holder.topLineView.setVisibility(View.VISIBLE);
            holder.bottomLineView.setVisibility(View.GONE);
        } else {
            holder.topLineView.setVisibility(View.VISIBLE);
            holder.bottomLineView.setVisibility(View.VISIBLE);
        }

    }
}
