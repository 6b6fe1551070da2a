/*
 * Builds one removable contract block in code: a vertical layout with a header row, where the
 * title takes the spare width beside a red delete text, above a CrmContractBuildView. Tapping
 * delete hands this view to the listener set through setOnRemoveListener, if there is one, so the
 * owner decides how to remove it; the view never removes itself. Saving and restoring are passed
 * to the inner contract form under the same prefix, so the title is not part of the saved state.
 */
package com.garsadex.pocket.crm_contract.wedgit;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.uin.widget.forms.StateSaveable;

/**
 * 订单里的一份合同: 标题行 (带删除) 加一个合同表单。
 */
public class CrmRemovableContractBuildView extends LinearLayout implements StateSaveable {

    /**
     * Called from the delete text's click handler with the block that was tapped, so one listener
     * can serve several blocks.
     */
    public interface OnRemoveListener {
        void onRemove(CrmRemovableContractBuildView contractView);
    }

    private final TextView titleView;
    private final CrmContractBuildView contractBuildView;
    private OnRemoveListener onRemoveListener;

    public CrmRemovableContractBuildView(Context context) {
        this(context, null);
    }

    public CrmRemovableContractBuildView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(context);
        // Width 0 with weight 1 lets the title fill whatever the delete text leaves, which keeps
        // the delete text at the right edge.
        header.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        TextView remove = new TextView(context);
        remove.setText("删除");
        remove.setTextColor(0xFFE64340);
        // Padding values are raw pixels; they widen the tap area around the short label.
        remove.setPadding(24, 16, 24, 16);
        remove.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap on delete does nothing.
                if (onRemoveListener != null) {
                    onRemoveListener.onRemove(CrmRemovableContractBuildView.this);
                }
            }
        });
        header.addView(remove, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        contractBuildView = new CrmContractBuildView(context);
        addView(contractBuildView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public CrmContractBuildView getContractBuildView() {
        return contractBuildView;
    }

    public void setOnRemoveListener(OnRemoveListener listener) {
        this.onRemoveListener = listener;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void save(String prefix, Bundle status) {
        contractBuildView.save(prefix, status);
    }

    @Override
    public void restore(String prefix, Bundle status) {
        contractBuildView.restore(prefix, status);
    }
}
