package com.garsadex.pocket.sangforwidget.dialog.any.part.standard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsadex.pocket.sangforwidget.dialog.AppDialog;
import com.garsadex.pocket.sangforwidget.dialog.any.part.AbstractDialogPart;
import com.garsadex.procuratorate.R;

/**
 * Two-button footer; the left button closes the dialog unless given another listener. Every
 * setter touches views made in createView, so calling one before createView throws a
 * NullPointerException.
 */
public class DoubleButtonPart extends AbstractDialogPart {
    private TextView leftButton;
    private TextView rightButton;
    private AppDialog dialog;
    private boolean manualDismiss = true;

    public DoubleButtonPart(Context ctx) {
        super(ctx);
    }

    @Override
    public void onAttach(AppDialog dialog) {
        // Kept so the dismiss listener can close the dialog that owns this part.
        this.dialog = dialog;
    }

    @Override
    public void onShow(AppDialog dialog) {

    }

    @Override
    public void onHide(AppDialog dialog) {

    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.view_button_of_double_dialog, container, false);
        leftButton = (TextView) view.findViewById(R.id.tv_left_btn_of_double_dialog);
        rightButton = (TextView) view.findViewById(R.id.tv_right_btn_of_double_dialog);
        // 取消 closes the dialog until the caller sets its own left listener.
        setLeftDismissEnabled(true);
        return view;
    }

    public void setLeftText(int resId) {
        leftButton.setText(resId);
    }

    public void setRightText(int resId) {
        rightButton.setText(resId);
    }

    public void setLeftText(CharSequence text) {
        leftButton.setText(text);
    }

    public void setRightText(CharSequence text) {
        rightButton.setText(text);
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        leftButton.setOnClickListener(wrap(listener));
    }

    public void setRightClickListener(View.OnClickListener listener) {
        rightButton.setOnClickListener(wrap(listener));
    }

    private View.OnClickListener wrap(final View.OnClickListener listener) {
        if (listener == null) {
            return null;
        }
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                if (!manualDismiss && dialog != null) {
                    dialog.dismiss();
                }
            }
        };
    }

    /**
     * Enabling replaces any left click listener with one that only dismisses; disabling removes
     * the left listener entirely, including a custom one.
     */
    public void setLeftDismissEnabled(boolean enabled) {
        if (enabled) {
            setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Before onAttach no dialog is known, so a click does nothing.
                    if(null != dialog) {
                        dialog.dismiss();
                    }
                }
            });
        } else {
            // The cast picks the View.OnClickListener overload when passing null.
            setLeftClickListener((View.OnClickListener) null);
        }
    }

    /** false shows only the positive button. */
    public void setNegativeVisible(boolean visible) {
        leftButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setEnabled(boolean enabled) {
        leftButton.setEnabled(enabled);
        rightButton.setEnabled(enabled);
    }

    /** The positive button in the accent colour, or in the plain text colour. */
    public void setPositiveHighlight(boolean highlight) {
        rightButton.setTextColor(highlight ? 0xFFFF5500 : 0xFF333333);
    }

    /**
     * true (the default): the buttons leave the dialog open and their listeners close it;
     * false: a tap also closes the dialog after the listener has run.
     */
    public void setManualDismiss(boolean manual) {
        this.manualDismiss = manual;
    }
}
