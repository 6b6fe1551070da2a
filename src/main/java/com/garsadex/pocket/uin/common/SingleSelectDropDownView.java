/*
 * Single-choice drop-down view that backs AbsDropDownView with one lazily created ListPopupDialog.
 * getDropDown builds it on first use, sized to dropDownWidth and full height.
 * setOnItemSelectedListener ensures it exists before attaching the listener.
 */
package com.garsadex.pocket.uin.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ListPopupWindow;

public class SingleSelectDropDownView extends AbsDropDownView {

    private ListPopupDialog dropDown;

    public SingleSelectDropDownView(Context context) {
        super(context);
    }

    public SingleSelectDropDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleSelectDropDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SingleSelectDropDownView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected DropDownListPopup getDropDown() {
        // Width is read only at creation, so a later change to dropDownWidth does not resize an
        // existing popup.
        if (dropDown == null) {
            dropDown = new ListPopupDialog(context);
            dropDown.setWidth(dropDownWidth);
            dropDown.setHeight(ListPopupWindow.MATCH_PARENT);
        }
        return dropDown;
    }

    public void setOnItemSelectedListener(ListPopupDialog.OnItemSelectedListener listener) {
        // getDropDown creates the drop-down if it does not exist yet.
        getDropDown();
        dropDown.setOnSelectListener(listener);
    }
}
