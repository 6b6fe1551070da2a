/*
 * FloatingDialog with a left and a right button in an unpadded button area, plus an optional
 * custom message view whose first text view can be fetched.
 */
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
        // The button views are found only after this layout is placed.
        setButtonLayout(R.layout.view_plain_btn);
        leftView = (TextView) findViewById(R.id.tv_left);
        rightView = (TextView) findViewById(R.id.tv_right);
    }

    /**
     * Called during FloatingDialog's constructor, before this class's fields exist, so it only
     * touches the given container.
     */
    @Override
    protected void onButtonContainerReady(ViewGroup buttonContainer) {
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

    /**
     * Null until setCustomView is called; until then getMessageView returns null.
     */
    private View customView;

    /** Puts the view in the message area. */
    public void setCustomView(View view) {
        customView = view;
        setMessageView(view);
    }

    /** The first text view of the custom view, where the message is shown. */
    public TextView getMessageView() {
        return findTextView(customView);
    }

    /**
     * Depth-first search in child order that returns the first TextView, starting with the view
     * itself. Buttons match, since Button extends TextView. For an ImageView, then a frame holding
     * text A, then text B, it returns A.
     */
    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
