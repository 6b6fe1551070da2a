/*
 * Dialog helper that launches the shared roster chooser screen for multi-person selection.
 * openChooser first resets the application-wide roster chooser state. It then seeds that state
 * with the contact tagged on nameView, if there is one, and starts CommonChooseActivity with
 * parameters under the choose_param extra. Two small click listeners forward a click to dismiss or
 * openChooser on the dialog they hold.
 */
package com.garsadex.pocket.workflow.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserType;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.roster.pojo.Contact;

import java.util.ArrayList;
import java.util.List;
import android.view.View;

public class ContactChooserDialog extends Dialog{
    private Context context;

    public ContactChooserDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void dismiss() {
        // Dismisses only while showing, so repeated dismiss calls are ignored.
        if(this.isShowing())
            super.dismiss();
    }

    /**
     * When set, its tag must be a Contact; that contact becomes the initial selection in
     * openChooser.
     */
    private TextView nameView;
    public void openChooser() {
        // Requires an Activity context; with any other context the call returns without doing
        // anything.
        if(!(context instanceof Activity)) return;
        Activity con = (Activity) context;
        // Reset runs before the addAll below so that only this dialog's contact is preselected and
        // no earlier selection carries over.
        MoaApplication.getInstance2().getRosterChooser().reset();

        ChooserParamHolder.Builder builder = new ChooserParamHolder.Builder();
        // Person chooser with multi-choice on; max number 0 and enabled false are passed to the
        // builder as given.
        builder.setChooseType(ChooserType.TYPE_CHOOSE_PERSON_NORMAL)
                .setMaxNum(0)
                .setMultiChoice(true)
                .setEnabled(false)
                .setActivity(con);
        ChooserParamHolder param = builder.build();
        param.setShowAll(false);
        List<Contact> selectedContacts = new ArrayList<Contact>();
        Contact tag = nameView == null ? null : (Contact) nameView.getTag();
        if(tag != null) {
            selectedContacts.add(tag);
        }
        MoaApplication.getInstance2().getRosterChooser().getSelectedContacts().addAll(selectedContacts);
        Intent chooser = new Intent(con, CommonChooseActivity.class);
        chooser.putExtra("choose_param", param);
        con.startActivity(chooser);
    }

    /**
     * The dialog field must be assigned before a click reaches onClick; OpenChooserListener has
     * the same requirement.
     */
    static class DismissListener implements View.OnClickListener {
        ContactChooserDialog dialog;

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }

    static class OpenChooserListener implements View.OnClickListener {
        ContactChooserDialog dialog;

        @Override
        public void onClick(View v) {
            dialog.openChooser();
        }
    }
}
