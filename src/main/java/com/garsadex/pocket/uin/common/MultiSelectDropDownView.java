/*
 * Drop-down view whose popup is a MultiSelectDropDown, created on first request. The controller
 * and listener are kept in fields so they reach the popup whether they are set before or after it
 * exists.
 */
package com.garsadex.pocket.uin.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class MultiSelectDropDownView extends AbsDropDownView {
    private MultiSelectDropDown dropDown;
    private MultiSelectDropDown.CheckController checkController;
    private MultiSelectDropDown.SelectionListener selectionListener;

    public MultiSelectDropDownView(Context context) {
        super(context);
    }

    public MultiSelectDropDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiSelectDropDownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MultiSelectDropDownView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    /**
     * The popup is created on first use; values from the setters below are applied then.
     */
    @Override
    protected DropDownListPopup getDropDown() {
        if (dropDown == null) {
            dropDown = new MultiSelectDropDown(context);
            // Sized to the view's dropDownWidth and filling the height.
            dropDown.setWidth(dropDownWidth);
            dropDown.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            if (checkController != null)
                dropDown.setCheckController(checkController);
            if (selectionListener != null)
                dropDown.setSelectionListener(selectionListener);
        }
        return dropDown;
    }

    /**
     * Kept and applied when getDropDown creates the popup, if called before then.
     */
    public void setCheckController(MultiSelectDropDown.CheckController controller) {
        checkController = controller;
        if (dropDown != null) {
            dropDown.setCheckController(controller);
        }
    }

    /**
     * Like setCheckController, the listener is kept for a popup created later and is passed on at
     * once if the popup exists.
     */
    public void setOnItemsSelectedListener(MultiSelectDropDown.SelectionListener itemListener) {
        selectionListener = itemListener;
        if (dropDown != null)
            dropDown.setSelectionListener(itemListener);
    }
}
