/*
 * Builds four children in init, in this order: the reason box, the delete block, a spacer and the
 * help link. The screen shows or hides them through the setters. bindExpense first empties and
 * hides the three bottom bars it is given, then adds a button for each action the rules allow.
 * Each button hands the reason box, its index and its action name to submitListener. A tap before
 * setOnApprovalSubmitListener is called does nothing.
 */
package com.garsadex.pocket.expenses.wedgit;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.expenses.vo.ExpenseDetailVo;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.WorkStatus;

/**
 * Footer of the expense claim screen: the approver's reason box, the delete block and the help
 * link. bindExpense also fills the screen's bottom bars with the actions the current user may
 * take; a tap reports the action name ("agree", "refuse", "modify", "modify_cashier",
 * "modify_approvaler", "pay") with the reason box and the button's index.
 */
public class ApprovalFooterView extends LinearLayout {

    public interface ApprovalSubmitListener {
        void onSubmit(EditText et, int index, String action);
    }

    /** Claim states: in approval, approved (then paid or not), rejected. */
    private static final int STATUS_APPROVING = 1;
    /**
     * These values are compared directly with ExpenseDetailVo.status in bindExpense.
     */
    private static final int STATUS_APPROVED = 2;
    private static final int STATUS_REJECTED = 3;

    /**
     * Hidden by default and only shown to the current approver of a claim in approval. The box
     * goes to the listener on every tap, so the listener reads the reason from it.
     */
    private EditText reasonEdit;
    private LinearLayout deleteLayout;
    private Button deleteButton;
    private TextView deleteDescView;
    private View marginView;
    private TextView helpView;
    private ApprovalSubmitListener submitListener;

    public ApprovalFooterView(Context context) {
        super(context);
        init();
    }

    public ApprovalFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        int pad = dp(15);

        reasonEdit = new EditText(getContext());
        // The hint asks for a reason when rejecting. This view does not check the text; the
        // listener receives the box and does any check.
        reasonEdit.setHint("请输入审批意见（驳回时必填）");
        reasonEdit.setMinLines(2);
        reasonEdit.setGravity(Gravity.TOP | Gravity.START);
        reasonEdit.setBackgroundColor(Color.WHITE);
        reasonEdit.setPadding(pad, pad, pad, pad);
        reasonEdit.setVisibility(GONE);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp(10);
        addView(reasonEdit, lp);

        deleteLayout = new LinearLayout(getContext());
        deleteLayout.setOrientation(VERTICAL);
        deleteLayout.setPadding(pad, pad, pad, pad);
        deleteButton = new Button(getContext());
        deleteButton.setText("删除报销");
        deleteButton.setTextColor(Color.parseColor("#ff4000"));
        deleteLayout.addView(deleteButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        deleteDescView = new TextView(getContext());
        deleteDescView.setText("删除后，审批人将无法再处理这条报销");
        deleteDescView.setTextColor(Color.parseColor("#999999"));
        deleteDescView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        deleteLayout.addView(deleteDescView);
        addView(deleteLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        marginView = new View(getContext());
        marginView.setVisibility(GONE);
        // The spacer is 20 dp high and hidden until setDeleteVisibility shows it.
        addView(marginView, new LayoutParams(LayoutParams.MATCH_PARENT, dp(20)));

        helpView = new TextView(getContext());
        helpView.setText("使用帮助");
        helpView.setTextColor(Color.parseColor("#576b95"));
        helpView.setGravity(Gravity.CENTER);
        helpView.setPadding(pad, pad, pad, pad);
        helpView.setVisibility(GONE);
        addView(helpView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public void setOnApprovalSubmitListener(ApprovalSubmitListener listener) {
        this.submitListener = listener;
    }

    public void setDeleteOnClickListener(OnClickListener listener) {
        deleteButton.setOnClickListener(listener);
    }

    /** The spacer shows exactly when the delete block is GONE, so the footer keeps its height. */
    public void setDeleteVisibility(int visibility) {
        deleteLayout.setVisibility(visibility);
        // For example, VISIBLE hides the spacer, and INVISIBLE also hides it because the delete
        // block keeps its space.
        marginView.setVisibility(visibility == GONE ? VISIBLE : GONE);
    }

    public void setUseHelp(int visibility, OnClickListener listener) {
        helpView.setVisibility(visibility);
        // Passing a null listener leaves the link with no click action.
        helpView.setOnClickListener(listener);
    }

    /**
     * Shows the actions for the current user: the current approver agrees or rejects; the cashier
     * pays an approved claim; the applicant modifies a rejected claim, replaces an approver who
     * has left, or replaces the cashier while the claim is unpaid. A claim opened from the deleted
     * list offers nothing.
     */
    public void bindExpense(ExpenseDetailVo data, LinearLayout bottomLayout, LinearLayout modifyLayout,
                            LinearLayout payLayout, boolean fromDelete) {
        // Clearing first means rebinding never stacks buttons. Each bar stays GONE unless an
        // action is added to it below.
        clear(bottomLayout);
        clear(modifyLayout);
        clear(payLayout);
        reasonEdit.setVisibility(GONE);
        // With no claim, or with a claim opened from the deleted list, every bar and the reason
        // box stay hidden.
        if (data == null || fromDelete) {
            return;
        }
        long me = MoaApplication.getInstance2().getCurrentUserId();
        boolean isApplicant = me == data.createdById;
        // A claim with no current approval has no current approver.
        boolean isCurrentApprover = data.currentApproval != null && data.currentApproval.createdById == me;

        if (data.status == STATUS_APPROVING && isCurrentApprover) {
            reasonEdit.setVisibility(VISIBLE);
            // In the bottom bar, agree has index 0 and refuse has index 1.
            addAction(bottomLayout, "同意", "agree", 0);
            addAction(bottomLayout, "驳回", "refuse", 1);
        }
        // The pay action depends on data.isOwner, not on the user id, so an applicant can see both
        // pay and the cashier change.
        if (data.status == STATUS_APPROVED && data.isOwner && !data.withdrawn) {
            addAction(payLayout, "确认支付", "pay", 0);
        }
        // This else-if chain adds at most one modify action. For example, a claim in approval
        // whose approver is still active and working gives the applicant nothing here.
        if (isApplicant) {
            if (data.status == STATUS_REJECTED) {
                addAction(modifyLayout, "修改报销", "modify", 0);
            } else if (data.status == STATUS_APPROVING && data.currentApproval != null
                    && hasLeft(data.currentApproval.createBy)) {
                addAction(modifyLayout, "更换审批人", "modify_approvaler", 0);
            } else if (data.status == STATUS_APPROVED && !data.withdrawn) {
                addAction(modifyLayout, "更换出纳", "modify_cashier", 0);
            }
        }
    }

    private static boolean hasLeft(Contact contact) {
        // A missing contact counts as having left, as does a deleted contact or one whose work
        // status is LEAVE.
        return contact == null || contact.isDelete() == IsDelete.YES || contact.workStatus == WorkStatus.LEAVE;
    }

    private static void clear(LinearLayout layout) {
        if (layout != null) {
            layout.removeAllViews();
            layout.setVisibility(GONE);
        }
    }

    private void addAction(LinearLayout layout, String text, final String action, final int index) {
        if (layout == null) {
            return;
        }
        // Every button is added with width 0 and weight 1, so buttons share the bar's width
        // equally. Agree and refuse each take half.
        layout.setOrientation(HORIZONTAL);
        layout.setVisibility(VISIBLE);
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (submitListener != null) {
                    // The reason box is passed for every action, including pay and modify, even
                    // when it is hidden.
                    submitListener.onSubmit(reasonEdit, index, action);
                }
            }
        });
        layout.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }
}
