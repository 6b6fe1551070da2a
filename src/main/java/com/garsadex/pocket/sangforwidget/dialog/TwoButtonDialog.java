package com.garsadex.pocket.sangforwidget.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsadex.procuratorate.R;

public class TwoButtonDialog extends FloatingDialog {

    private TextView leftView;
    private TextView rightView;

    public TwoButtonDialog(Context context) {
        super(context);
        // The text views are looked up only after the button layout is added.
        setButtonLayout(R.layout.view_plain_btn);
        leftView = (TextView) findViewById(R.id.tv_left);
        rightView = (TextView) findViewById(R.id.tv_right);
    }

    @Override
    protected void onButtonContainerReady(ViewGroup buttonContainer) {
        // Padding is removed so the two buttons fill the container edge to edge.
        buttonContainer.setPadding(0, 0, 0, 0);
    }

    public void setLeftText(int resId) {
        leftView.setText(resId);
    }

    public void setRightText(int resId) {
        rightView.setText(resId);
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        leftView.setOnClickListener(listener);
    }

    public void setRightClickListener(View.OnClickListener listener) {
        rightView.setOnClickListener(listener);
    }
}
