package com.garsadex.pocket.uin.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class MultiSelectDropDownView extends AbsDropDownView {
    private MultiSelectDropDown dropDown;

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
     * The popup is created on first use; the setters below do nothing until then.
     */
    @Override
    protected DropDownListPopup getDropDown() {
        if (dropDown == null) {
            dropDown = new MultiSelectDropDown(context);
            dropDown.setWidth(dropDownWidth);
            dropDown.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return dropDown;
    }

    /**
     * Ignored if called before getDropDown has created the popup.
     */
    public void setCheckController(MultiSelectDropDown.CheckController controller) {
        if (dropDown != null) {
            dropDown.setCheckController(controller);
        }
    }

    public void setOnItemsSelectedListener(MultiSelectDropDown.SelectionListener itemListener) {
        if (dropDown != null)
            dropDown.setSelectionListener(itemListener);
    }
}
