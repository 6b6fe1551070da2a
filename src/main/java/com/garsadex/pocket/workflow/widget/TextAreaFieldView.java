/*
 * A multi-line workflow field built from the view_textareafield layout: initViews looks up the
 * edit box, the description text and four separator images, and parseAttributes applies the
 * EditFieldView styled attributes to them. The public setters and getters forward to the inner
 * EditText. The base-class lifecycle callbacks switch between a plain and a strong separator line:
 * onShow and onReset on the top pair, onHide and onSave on the bottom pair. onLoad hides both
 * bottom lines and onValidate hides both top lines. Every callback null-checks the lines, so a
 * layout without them is tolerated.
 */
package com.garsadex.pocket.workflow.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.Styleables;
import com.garsadex.pocket.workflow.base.BaseWorkflowFieldView;
import com.garsadex.procuratorate.R;

public class TextAreaFieldView extends BaseWorkflowFieldView {

    /**文本值输入框**/
    protected EditText editText;

    /**上方分割线**/
    protected ImageView topLine;

    /**上方强分割线**/
    protected ImageView topLine2;

    /**下方分割线**/
    protected ImageView bottomLine;

    /**下方强分割线**/
    protected ImageView bottomLine2;

    public TextAreaFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getContentView() {
        return R.layout.view_textareafield;
    }

    @Override
    protected void initViews() {
        editText = (EditText) contentView.findViewById(R.id.et_field_value);
        // descView belongs to the base class but is looked up here from this layout's id.
        descView = (TextView) contentView.findViewById(R.id.et_field_desc);
        topLine = (ImageView) contentView.findViewById(R.id.iv_top_line);
        bottomLine = (ImageView) contentView.findViewById(R.id.iv_bottom_line);
        topLine2 = (ImageView) contentView.findViewById(R.id.iv_top_line2);
        bottomLine2 = (ImageView) contentView.findViewById(R.id.iv_bottom_line2);
    }

    @Override
    public void onShow() {
        if (topLine2 != null) {
            topLine2.setVisibility(View.GONE);
        }
        if (topLine != null) {
            topLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onReset() {
        if (topLine2 != null) {
            topLine2.setVisibility(View.VISIBLE);
        }
        if (topLine != null) {
            topLine.setVisibility(View.GONE);
        }
    }

    @Override
    public void onHide() {
        if (bottomLine2 != null) {
            bottomLine2.setVisibility(View.GONE);
        }
        if (bottomLine != null) {
            bottomLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSave() {
        if (bottomLine2 != null) {
            bottomLine2.setVisibility(View.VISIBLE);
        }
        if (bottomLine != null) {
            bottomLine.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoad() {
        if (bottomLine2 != null) {
            bottomLine2.setVisibility(View.GONE);
        }
        if (bottomLine != null) {
            bottomLine.setVisibility(View.GONE);
        }
    }

    @Override
    public void onValidate() {
        if (topLine2 != null) {
            topLine2.setVisibility(View.GONE);
        }
        if (topLine != null) {
            topLine.setVisibility(View.GONE);
        }
    }

    /**
     * 页面布局属性处理
     */
    @Override
    protected void parseAttributes(AttributeSet attrs) {
        // Attributes are read by position within the EditFieldView styleable, and each getter's
        // default value marks that attribute as absent.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, Styleables.Styleable.EditFieldView);

        // A resource id of 0 means the attribute is absent, so only positive ids are applied as
        // the initial text.
        int ep = ta.getResourceId(2, 0);

        if (ep > 0) {
            editText.setText(ep);
        }

        // The int goes straight to setVisibility, so it must be a View visibility constant; with
        // no attribute the default 0 is View.VISIBLE and the description stays shown.
        int nr = ta.getInt(0, 0);
        descView.setVisibility(nr);

        ep = ta.getResourceId(3, 0);

        if (ep > 0) {
            descView.setText(ep);
        }

        ep = ta.getResourceId(6, 0);

        if (ep > 0) {
            editText.setHint(ep);
        }

        // -1 means no limit was given; any value from 0 up replaces all existing input filters
        // with a single LengthFilter, e.g. 140 caps the text at 140 characters.
        int mi = ta.getInt(7, -1);

        if (mi > -1) {
            InputFilter[] input = new InputFilter[1];
            InputFilter.LengthFilter maxlf = new InputFilter.LengthFilter(mi);
            input[0] = maxlf;
            editText.setFilters(input);
        }

        int shi = ta.getColor(8, -1);

        // opaque colors are negative ints, so presence is checked instead of sign
        if (ta.hasValue(8)) {
            editText.setHintTextColor(shi);
        }

        // The top and bottom line heights are set unconditionally, so a missing attribute gives
        // that line a height of 0 pixels.
        int lh = ta.getDimensionPixelSize(4, 0);
        ViewGroup.LayoutParams lp = topLine.getLayoutParams();
        lp.height = lh;
        topLine.setLayoutParams(lp);

        lh = ta.getDimensionPixelSize(5, 0);
        lp = bottomLine.getLayoutParams();
        lp.height = lh;
        bottomLine.setLayoutParams(lp);

        // recycle returns the TypedArray to the shared pool, so ta must not be read after this.
        ta.recycle();
    }

    @Override
    public void clearFocus() {
        // Focus is cleared on the inner EditText, not on this container.
        editText.clearFocus();
    }

    /**
     * This setter null-checks editText unlike the others, so it can be called before initViews has
     * filled the field.
     */
    public void setFieldValueInputType(int inputType) {
        if (editText != null) {
            editText.setInputType(inputType);
        }
    }

    /**
     * 设置编辑项标题
     */
    public void setTextItemHint(int ep) {
        // Takes a string resource id, not a literal text.
        editText.setHint(ep);
    }

    /**
     * 设置编辑项文本内容
     */
    public void setTextItemValue(int ep) {
        editText.setText(ep);
    }

    public void setTextItemLabel(String text) {
        editText.setHint(text);
    }

    /**
     * 获取编辑项文本内容
     */
    public CharSequence getTextItemValue() {
        return editText.getText();
    }

    /**
     * 设置编辑项文本内容
     */
    public void setTextItemValue(String text) {
        editText.setText(text);
        // Moves the cursor to the end of the new text; a null text puts it at position 0.
        int len = text == null ? 0 : text.length();
        editText.setSelection(len);
    }

    /**
     * 设置文本框输入过滤器
     */
    public void setFilters(InputFilter[] filters) {
        editText.setFilters(filters);
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        // Focus changes are reported from the inner EditText rather than from this container view.
        editText.setOnFocusChangeListener(l);
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * Sets the height of topLine, the same value attribute 4 sets in
     * parseAttributes.
     */
    public void setTopLineHeight(int height) {
        ViewGroup.LayoutParams lp = topLine.getLayoutParams();
        lp.height = height;
        topLine.setLayoutParams(lp);
    }
}
