/*
 * Builds a fixed column of text views, with a container for expense lines, once in init. setData
 * fills them from an ExpenseDetailVo. The lines container is emptied and refilled on each call, so
 * setData can be called again. A null claim leaves whatever was shown before.
 */
package com.garsadex.pocket.expenses.wedgit;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.expenses.format.ExpenseWorkflowUtils;
import com.garsadex.pocket.expenses.vo.ExpenseDetailVo;
import com.garsadex.pocket.utils.TimeUtils;

/**
 * Head of the expense claim screen: who applied and when, the claim's title and number, its
 * expense lines and the amounts. setData rebuilds it from a loaded claim.
 */
public class ApprovalHeaderView extends LinearLayout {

    private TextView applicantView;
    private TextView titleView;
    private TextView numberView;
    private LinearLayout linesLayout;
    private TextView amountView;

    public ApprovalHeaderView(Context context) {
        super(context);
        init();
    }

    public ApprovalHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        int pad = dp(15);
        setPadding(pad, pad, pad, pad);
        // The order of these calls sets the vertical order: applicant, title, number, then the
        // lines and finally the amounts.
        applicantView = addText(16, "#333333");
        titleView = addText(15, "#333333");
        numberView = addText(13, "#999999");
        linesLayout = new LinearLayout(getContext());
        linesLayout.setOrientation(VERTICAL);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp(10);
        addView(linesLayout, lp);
        amountView = addText(15, "#ff4000");
    }

    private TextView addText(int sp, String color) {
        TextView view = new TextView(getContext());
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(Color.parseColor(color));
        // Every text gets a 4 dp top margin.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp(4);
        addView(view, lp);
        return view;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public void setData(ExpenseDetailVo data) {
        // A null claim keeps the current content as it is.
        if (data == null) {
            return;
        }
        String name = data.createBy == null ? "" : data.createBy.name;
        // A creation time of zero or less shows the name alone. Otherwise the name is followed by
        // two spaces and the time formatted as year-month-day hour:minute.
        String time = data.createTime > 0 ? TimeUtils.formatTime(data.createTime, "yyyy-MM-dd HH:mm") : "";
        applicantView.setText(TextUtils.isEmpty(time) ? name : name + "  " + time);
        titleView.setText(data.title);
        numberView.setText(TextUtils.isEmpty(data.reimbNumber) ? "" : "申请单号：" + data.reimbNumber);
        // The number row is hidden when the claim has no number, so it leaves no empty gap.
        numberView.setVisibility(TextUtils.isEmpty(data.reimbNumber) ? GONE : VISIBLE);

        // Emptied first, so calling setData again does not add the lines twice.
        linesLayout.removeAllViews();
        if (data.purchaseLines != null) {
            for (ExpenseDetailVo.ExpenseLine line : data.purchaseLines) {
                TextView row = new TextView(getContext());
                row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                row.setTextColor(Color.parseColor("#666666"));
                String type = line.purchaseType == null ? "" : line.purchaseType.value;
                // Each line reads as its type name, two spaces, ￥ and the formatted line amount,
                // with the line's name on a second row when it has one.
                String text = type + "  ￥" + ExpenseWorkflowUtils.formatAmount(line.lineAmount);
                if (!TextUtils.isEmpty(line.name)) {
                    text += "\n" + line.name;
                }
                row.setText(text);
                row.setPadding(0, dp(4), 0, dp(4));
                linesLayout.addView(row);
            }
        }

        String amount = "报销金额：￥" + ExpenseWorkflowUtils.formatAmount(data.amount);
        // The paid-amount row is added only when reimbAmount is positive. A zero value shows the
        // claimed amount alone.
        if (data.reimbAmount > 0) {
            amount += "\n实报金额：￥" + ExpenseWorkflowUtils.formatAmount(data.reimbAmount);
        }
        amountView.setText(amount);
    }
}
