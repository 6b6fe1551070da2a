/*
 * Deprecated dialog offering two ways to add signers to a workflow step; tapping either choice
 * opens the link chooser and then closes the dialog. Callers call setContacts before showing it so
 * the chooser starts with those contacts preselected. bindContent wires both choice views to one
 * shared listener, which maps the tapped view id to a flag value handed to the chooser. Touching
 * outside the dialog does not cancel it.
 */
package com.garsadex.pocket.workflow.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.roster.activity.chooser.LinkChooser;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.sangforwidget.dialog.BaseDialog;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.workflow.entity.UidContact;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class AddSignDialog extends BaseDialog {

    /**
     * Contacts passed to the chooser as its preselection. setContacts builds this list; if
     * setContacts is never called it stays null and null is passed on.
     */
    private List<Contact> selectedContacts;

    /**
     * Kept for the Activity cast and the string lookup in the click listener, so the dialog must
     * be created with an Activity context.
     */
    private Context context;

    public AddSignDialog(Context context) {
        super(context);
        this.context = context;
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected Integer getContentLayoutId() {
        return R.layout.view_workflow_add_sign;
    }

    @Override
    protected void bindContent(View contentView) {
        setTitle(R.string.workflow_add_sign_dialog_title);
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same-link view yields 33 and the after-link view yields 34; any other id
                // falls back to 33.
                int flag;
                switch (v.getId()) {
                    case R.id.tinf_this_same_link:
                        flag = 33;
                        break;
                    case R.id.tinf_after_link:
                        flag = 34;
                        break;
                    default:
                        flag = 33;
                        break;
                }
                // Chooser parameters combine the Activity, a title string, the flag and the
                // preselected contacts. The chooser is started before this dialog is dismissed.
                LinkChooser.Param holder = LinkChooser.ParamFactory.create((Activity) context, context.getString(R.string.workflow_add_sign_select_num_title),
                        flag, selectedContacts);
                AppRouter.MiscIntents.startChooserFromParam(context, holder);
                dismiss();
            }
        };
        findViewById(R.id.tinf_this_same_link).setOnClickListener(l);
        findViewById(R.id.tinf_after_link).setOnClickListener(l);
    }

    /**
     * Rebuilds the preselection from scratch on each call and keeps only non-null entries that
     * carry a non-null contact. For example, three entries where one is null and one lacks a
     * contact yield a list of one. Returns this so calls can be chained.
     */
    public AddSignDialog setContacts(List<UidContact> uidContacts) {
        selectedContacts = new ArrayList<Contact>();
        if (CollectionUtils.isNotEmpty(uidContacts)) {
            for (UidContact uidContact : uidContacts) {
                if (uidContact != null && uidContact.contact != null) {
                    selectedContacts.add(uidContact.contact);
                }
            }
        }
        return this;
    }

    @Override
    protected void initButtons(View contentView) {
        // Hides the base dialog's single button, leaving the two choice views as the content's
        // actions.
        contentView.findViewById(R.id.tv_btn_of_single_dialog).setVisibility(View.GONE);
    }


}
