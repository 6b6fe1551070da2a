/*
 * Dialog row built on a TextImageNormalForm. createView inflates the form layout, finds the form
 * and wraps it in a FormHelper. The setters pass name, value, hint and click listener on to the
 * form. The callbacks are empty, and every setter needs createView to have run first, or it throws
 * a NullPointerException.
 */
package com.garsadex.pocket.sangforwidget.dialog.any.part.standard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garsadex.pocket.sangforwidget.dialog.AppDialog;
import com.garsadex.pocket.sangforwidget.dialog.any.part.AbstractDialogPart;
import com.garsadex.pocket.uin.widget.FormHelper;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.procuratorate.R;

public class SelectFormPart extends AbstractDialogPart {
    private TextImageNormalForm form;
    private FormHelper formHelper;

    public SelectFormPart(Context ctx) {
        super(ctx);
    }

    @Override
    public void onAttach(AppDialog dialog) {

    }

    @Override
    public void onShow(AppDialog dialog) {

    }

    @Override
    public void onHide(AppDialog dialog) {

    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.view_form_for_dialog, container, false);
        // Cast to TextImageNormalForm; if the view with this id in the layout is another type, the
        // cast throws a ClassCastException.
        form = (TextImageNormalForm) view.findViewById(R.id.tinf_select_content_of_standard_select_dialog);
        formHelper = new FormHelper(form);
        return view;
    }

    public void setName(int resId) {
        form.setName(resId);
    }

    public void setValue(CharSequence value) {
        form.setValue(value);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        form.setOnClickListener(listener);
    }

    public void setHint(int resId) {
        form.setHintValue(resId);
    }

    /**
     * Same effect as setValue: both pass the text to form.setValue.
     */
    public void setText(CharSequence text) {
        form.setValue(text);
    }
}
