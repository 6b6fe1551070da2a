/*
 * FloatingDialog with one full-width button whose text and click listener are set through this
 * class.
 */
package com.garsadex.pocket.sangforwidget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.garsadex.procuratorate.R;

/**
 * 浮动弹层
 */
public class SingleButtonDialog extends FloatingDialog {


    private Button singleButton;

    public SingleButtonDialog(Context context) {
        super(context);
        setButtonLayout(R.layout.view_single_fill_button);
        // The button can only be found after its layout has been placed in the button area.
        singleButton = (Button) findViewById(R.id.btn_dialog_only_one);
    }

    public void setSingleText(int resId) {
        singleButton.setText(resId);
    }

    public void setSingleClickListener(View.OnClickListener listener) {
        singleButton.setOnClickListener(listener);
    }
}
