/*
 * FloatingDialog with two stacked buttons, called one and two, in a button area whose padding is
 * removed.
 */
package com.garsadex.pocket.sangforwidget.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsadex.procuratorate.R;

/**
 * 纵向两个按钮的弹框
 */
public class VerticalTwoButtonDialog extends FloatingDialog {

    private TextView oneView;
    private TextView twoView;

    public VerticalTwoButtonDialog(Context context) {
        super(context);
        // The two button views exist only after this layout is placed in the button area.
        setButtonLayout(R.layout.view_verticle_btn_dialog);
        oneView = (TextView) findViewById(R.id.tv_one);
        twoView = (TextView) findViewById(R.id.tv_two);
    }

    /**
     * Runs within FloatingDialog's constructor, before this class's fields are set, so it uses
     * only the container passed in.
     */
    @Override
    protected void onButtonContainerReady(ViewGroup buttonContainer) {
        buttonContainer.setPadding(0, 0, 0, 0);
    }

    public void setOneText(int resId) {
        oneView.setText(resId);
    }

    public void setTwoText(int resId) {
        twoView.setText(resId);
    }

    public void setOneClickListener(View.OnClickListener listener) {
        oneView.setOnClickListener(listener);
    }

    public void setTwoClickListener(View.OnClickListener listener) {
        twoView.setOnClickListener(listener);
    }
}
