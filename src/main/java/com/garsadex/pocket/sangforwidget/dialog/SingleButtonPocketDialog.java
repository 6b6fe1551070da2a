/*
 * Abstract PocketDialog whose button section is a single text view used as a button; subclasses
 * still supply the title and content.
 */
package com.garsadex.pocket.sangforwidget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.procuratorate.R;

/**
 * 框架组件,底部带单独按钮的样式
 */
@Deprecated
public abstract class SingleButtonPocketDialog extends PocketDialog {
    /**
     * 按钮
     */

    protected TextView button;


    public SingleButtonPocketDialog(Context context) {
        super(context);
    }

    @Override
    protected void onLayoutReady(FrameLayout root, LinearLayout body) {
        super.onLayoutReady(root, body);
    }

    @Override
    protected Integer getContentLayoutId() {
        return super.getContentLayoutId();
    }

    @Override
    protected Integer getButtonLayoutId() {
        // Non-null, so PocketDialog inflates this layout and calls bindButtons during its
        // constructor.
        return R.layout.view_button_view_of_single_dialog;
    }

    @Override
    protected void bindButtons(View buttonView) {
        // Assigned during the superclass constructor. The field has no initializer, so the value
        // survives, and the setters below work right after construction.
        button = (TextView) buttonView.findViewById(R.id.tv_btn_of_single_dialog);
    }

    public void setButtonClickListener(View.OnClickListener listener){
        button.setOnClickListener(listener);
    }
    public void setButtonText(String text){
        button.setText(text);
    }
    public void setButtonText(int textRes){
        button.setText(textRes);
    }
}
