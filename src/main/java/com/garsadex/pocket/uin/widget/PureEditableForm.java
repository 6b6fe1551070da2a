/*
 * An EditableForm reduced to its input. It supplies no left layout and ignores the left width, and
 * after XML is applied it sets the center divider's width and weight to zero. It adds small
 * helpers that clear, relayout and focus the input.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PureEditableForm extends EditableForm {
    public PureEditableForm(Context context) {
        super(context);
    }

    public PureEditableForm(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PureEditableForm(
        Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PureEditableForm(
        Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected Integer makeLeftLayout() {
        // Returns null in place of a left layout id, and onLeftLayoutAttach below is left empty to
        // match.
        return null;
    }

    @Override
    protected void onLeftLayoutAttach(View leftLayout) {
    }

    @Override
    public void setLeftFixedWidth(int width) {
    }

    @Override
    protected void xmlTakeEffects() {
        super.xmlTakeEffects();
        // Runs after super, so the zero width and weight override whatever the XML set for the
        // center divider.
        setCenterDividerWidthAndWeight(0, 0);
    }

    /** Empties the input. */
    public void reset() {
        setValue("");
    }

    /** Lays the input out again after its settings changed. */
    public void refresh() {
        getEditText().requestLayout();
        invalidate();
    }

    /** Puts the focus in the input with the cursor at the end. */
    public void requestInputFocus() {
        requestValueFocus();
        moveCursorToEnd();
    }
}
