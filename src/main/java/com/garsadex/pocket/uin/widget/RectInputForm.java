/*
 * An abstract editable form whose right part is a rectangular input layout. The EditText found
 * there backs getValue, getValueTrim and setValue, so none of them work before onRightLayoutAttach
 * has run.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.garsadex.procuratorate.R;

public abstract class RectInputForm extends AbsEditableForm{
    private EditText editText;

    public RectInputForm(Context context) {
        super(context);
    }

    public RectInputForm(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RectInputForm(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RectInputForm(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public EditText getEditText() {
        return editText;
    }

    @Override
    public String getValue() {
        return editText.getText().toString();
    }

    @Override
    public String getValueTrim() {
        // Strips leading and trailing whitespace as String.trim does; for example, "  12 " gives
        // "12".
        return getValue().trim();
    }

    @Override
    public void setValue(String str) {
        editText.setText(str);
    }

    @Override
    protected Integer makeRightLayout() {
        return R.layout.diy_right_of_rect_input_form;
    }

    @Override
    protected void onRightLayoutAttach(View rightLayout) {
        // The id must exist in the right layout, otherwise findViewById returns null and editText
        // stays null.
        editText = (EditText)rightLayout.findViewById(R.id.tv_num);
    }
}
