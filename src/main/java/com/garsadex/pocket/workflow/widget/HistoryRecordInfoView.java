/*
 * Renders a vertical list of label and value rows from history record form items, rebuilding every
 * row on each setData call.
 */
package com.garsadex.pocket.workflow.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.workflow.activity.approval.HistoryRecordActivity;
import com.garsadex.procuratorate.R;

import java.util.List;

public class HistoryRecordInfoView extends LinearLayout {
    private LayoutInflater inflater;

    public HistoryRecordInfoView(Context context) {
        super(context);
        init();
    }

    public HistoryRecordInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(11)
    public HistoryRecordInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public HistoryRecordInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Every constructor ends here, so the inflater and the vertical orientation are set however
     * the view is created.
     */
    private void init() {
        inflater = LayoutInflater.from(getContext());
        this.setOrientation(LinearLayout.VERTICAL);
    }

    public void setData(List<HistoryRecordActivity.FormItem2> formItems) {
        // Old rows are removed first, so a null list leaves the view empty.
        removeAllViews();
        try {
            if (formItems != null) {
                for (HistoryRecordActivity.FormItem2 formItem2 : formItems) {
                    // Inflated without attaching so the row keeps its own layout params, then
                    // added explicitly. An exception part way through stops the loop and keeps the
                    // rows already added.
                    LinearLayout item = (LinearLayout) inflater.inflate(
                            R.layout.item_history_record_item, this, false);
                    TextView label = (TextView) item.findViewById(R.id.tv_label);
                    TextView value = (TextView) item.findViewById(R.id.tv_value);
                    // A colon is appended to each label, e.g. "Name" shows as "Name:".
                    label.setText(formItem2.label + ":");
                    value.setText(formItem2.value);
                    addView(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
