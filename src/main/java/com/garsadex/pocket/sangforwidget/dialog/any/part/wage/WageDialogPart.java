/*
 * Dialog body holding an EditText and a TextView. createView inflates the layout and keeps the
 * views with ids edit_input and txt_forget, and the two getters hand them out, so callers wire up
 * text and clicks themselves. Both getters return null before createView, and the callbacks do
 * nothing.
 */
package com.garsadex.pocket.sangforwidget.dialog.any.part.wage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garsadex.pocket.sangforwidget.dialog.AppDialog;
import com.garsadex.pocket.sangforwidget.dialog.any.part.AbstractDialogPart;
import com.garsadex.procuratorate.R;

public class WageDialogPart extends AbstractDialogPart {
    public WageDialogPart(Context ctx) {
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
        View view = inflater.inflate(R.layout.dialog_wage, container, false);
        inputField = (EditText) view.findViewById(R.id.edit_input);
        forgetView = (TextView) view.findViewById(R.id.txt_forget);
        return view;
    }

    public TextView getForgetView() {
        return forgetView;
    }

    public EditText getInputField() {
        return inputField;
    }

    /**
     * Java allows fields to be declared after the methods that use them; createView assigns both.
     */
    private EditText inputField;
    private TextView forgetView;
}
