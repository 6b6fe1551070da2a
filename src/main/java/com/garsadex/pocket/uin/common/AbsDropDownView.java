package com.garsadex.pocket.uin.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Text view that opens a drop-down popup below itself when tapped, and closes it on a second tap.
 * Subclasses create the popup in getDropDown; dropDownWidth is the width they give it
 * (match_parent unless changed with setDropDownWidth before the popup is created).
 */
public abstract class AbsDropDownView extends TextView implements View.OnClickListener {

    protected Context context;
    protected int dropDownWidth = ViewGroup.LayoutParams.MATCH_PARENT;

    public AbsDropDownView(Context context) {
        super(context);
        init(context);
    }

    public AbsDropDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AbsDropDownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AbsDropDownView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setOnClickListener(this);
    }

    /** The popup shown below this view; created by the subclass on first use. */
    protected abstract DropDownListPopup getDropDown();

    public void setDropDownWidth(int width) {
        this.dropDownWidth = width;
    }

    public void showDropDown() {
        DropDownListPopup popup = getDropDown();
        if (popup != null && !popup.isShowing()) {
            popup.showAsDropDown(this);
        }
    }

    public void dismissDropDown() {
        DropDownListPopup popup = getDropDown();
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        DropDownListPopup popup = getDropDown();
        if (popup == null) {
            return;
        }
        if (popup.isShowing()) {
            popup.dismiss();
        } else {
            popup.showAsDropDown(this);
        }
    }
}
