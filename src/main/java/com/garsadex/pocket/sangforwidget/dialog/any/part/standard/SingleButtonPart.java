/*
 * Footer with one button: createView inflates the single-button layout and keeps its TextView, and
 * the setters set its text and click listener directly. The part keeps no AppDialog and its
 * callbacks do nothing, so closing the dialog on a click is left to the listener.
 */
package com.garsadex.pocket.sangforwidget.dialog.any.part.standard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsadex.pocket.sangforwidget.dialog.AppDialog;
import com.garsadex.pocket.sangforwidget.dialog.any.part.AbstractDialogPart;
import com.garsadex.procuratorate.R;

public class SingleButtonPart extends AbstractDialogPart {
    private TextView buttonView;

    public SingleButtonPart(Context ctx) {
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
        View view = inflater.inflate(R.layout.view_button_view_of_single_dialog, container, false);
        buttonView = (TextView) view.findViewById(R.id.tv_btn_of_single_dialog);
        return view;
    }

    public void setText(int resId) {
        buttonView.setText(resId);
    }
    public void setText(CharSequence text) {
        buttonView.setText(text);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        // The listener is set as given, and null removes an earlier one; like the text setters,
        // this needs createView first.
        buttonView.setOnClickListener(listener);
    }
}
