/*
 * A single-button dialog with its title and quit control hidden, whose body is a layout holding
 * one text view that setMessage fills.
 */
package com.garsadex.pocket.customer.wedget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.sangforwidget.dialog.SingleButtonDialog;
import com.garsadex.procuratorate.R;

public class SmsValidTimeDialog extends SingleButtonDialog {
    private TextView messageView;

    public SmsValidTimeDialog(Context context) {
        super(context);
        setTitleVisibility(View.GONE);
        setContentLayout(R.layout.view_sms_dialog_msg);
        // Looked up only after setContentLayout, since the text view comes from that layout.
        messageView = (TextView) findViewById(R.id.tv);
        setQuitVisibility(View.GONE);
        setBodyBackgroundColor(0xffffff);
        setButtonBackgroundRes(R.drawable.layerlist_sms_valid_time_dlg);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}
