/*
 * Workflow field that combines a text input, a description label and an image grid, framed by two
 * pairs of top and bottom divider lines. Lifecycle callbacks toggle which divider of each pair is
 * visible. parseAttributes reads EditFieldView styleable values by index to set the text, hint,
 * description, maximum length, hint color and line heights. It dereferences fieldValue, descView,
 * topLine and bottomLine, so initViews must have run before it. The remaining methods forward
 * text, hint, filters, input type and focus handling to the EditText.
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
import com.garsadex.pocket.workreport.wedgit.ImageGridView;
import com.garsadex.procuratorate.R;

public class TextImageFieldView extends BaseWorkflowFieldView{

    protected EditText fieldValue;

    protected ImageView topLine;
    protected ImageView topLine2;
    protected ImageView bottomLine;
    protected ImageView bottomLine2;
    protected ImageGridView imageGrid;

    public TextImageFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getContentView() {
        return R.layout.view_text_image_field;
    }

    @Override
    protected void initViews() {
        fieldValue = (EditText) contentView.findViewById(R.id.et_field_value);
        // descView is inherited; it is assigned here because parseAttributes sets its text and
        // visibility.
        descView = (TextView) contentView.findViewById(R.id.et_field_desc);
        topLine = (ImageView) contentView.findViewById(R.id.iv_top_line);
        bottomLine = (ImageView) contentView.findViewById(R.id.iv_bottom_line);
        topLine2 = (ImageView) contentView.findViewById(R.id.iv_top_line2);
        bottomLine2 = (ImageView) contentView.findViewById(R.id.iv_bottom_line2);
        imageGrid = (ImageGridView) contentView.findViewById(R.id.pfi_prove_image);
    }

    /**
     * onShow and onReset swap the top pair: onShow shows topLine and hides topLine2, onReset does
     * the reverse, and onValidate hides both. The null checks let the toggles run even when the
     * layout lacks a line.
     */
    @Override
    public void onShow() {
        if(topLine2 != null)
            topLine2.setVisibility(View.GONE);
        if(topLine != null)
            topLine.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReset() {
        if(topLine2 != null)
            topLine2.setVisibility(View.VISIBLE);
        if(topLine != null)
            topLine.setVisibility(View.GONE);
    }

    /**
     * The bottom pair works the same way: onHide shows only bottomLine, onSave shows only
     * bottomLine2, and onLoad hides both.
     */
    @Override
    public void onHide() {
        if(bottomLine2 != null)
            bottomLine2.setVisibility(View.GONE);
        if(bottomLine != null)
            bottomLine.setVisibility(View.VISIBLE);

    }

    @Override
    public void onSave() {
        if(bottomLine2 != null)
            bottomLine2.setVisibility(View.VISIBLE);
        if(bottomLine != null)
            bottomLine.setVisibility(View.GONE);
    }

    @Override
    public void onLoad() {
        if(bottomLine2 != null)
            bottomLine2.setVisibility(View.GONE);
        if(bottomLine != null)
            bottomLine.setVisibility(View.GONE);
    }

    @Override
    public void onValidate() {
        if(topLine2 != null)
            topLine2.setVisibility(View.GONE);
        if(topLine != null)
            topLine.setVisibility(View.GONE);
    }

    public ImageGridView getImageGridView() {
        return imageGrid;
    }

    @Override
    protected void parseAttributes(AttributeSet attrs) {
        TypedArray typedArr= this.getContext().obtainStyledAttributes(attrs,
                Styleables.Styleable.EditFieldView);
        // Index 2 is a string resource for the initial text; the default 0 means unset, so only
        // positive ids are applied.
        int value = typedArr.getResourceId(2, 0);
        if(value > 0)
            fieldValue.setText(value);

        // Index 0 is passed straight to setVisibility, so the default 0 leaves the description
        // visible.
        value = typedArr.getInt(0, 0);
        descView.setVisibility(value);

        // Index 3 sets the description text and index 6 sets the hint; each is applied only when
        // it holds a resource id.
        value = typedArr.getResourceId(3, 0);
        if(value > 0)
            descView.setText(value);

        value = typedArr.getResourceId(6, 0);
        if(value > 0)
            fieldValue.setHint(value);

        // Index 7 caps the input length, with -1 meaning unset. Setting it replaces any filters
        // already on the field.
        int maxLength = typedArr.getInt(7, -1);
        if(maxLength > -1) {
            fieldValue.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
        }

        // Index 8 sets the hint color; it applies whenever the attribute is present.
        int color = typedArr.getColor(8, -1);
        if(typedArr.hasValue(8)) {
            fieldValue.setHintTextColor(color);
        }

        // Indexes 4 and 5 set the top and bottom line heights in pixels; when absent, the default
        // 0 collapses the line.
        value = typedArr.getDimensionPixelSize(4, 0);
        ViewGroup.LayoutParams layoutParam = null;
        layoutParam = topLine.getLayoutParams();
        layoutParam.height = value;
        topLine.setLayoutParams(layoutParam);


        value = typedArr.getDimensionPixelSize(5, 0);
        layoutParam = bottomLine.getLayoutParams();
        layoutParam.height = value;
        bottomLine.setLayoutParams(layoutParam);
        // Recycled only after the last read, since reads after recycle are not allowed.
        typedArr.recycle();
    }

    @Override
    public void clearFocus() {
        // Clears focus only on the inner EditText, not on this view itself.
        fieldValue.clearFocus();
    }

    public void setFieldValueInputType(int type) {
        if (fieldValue != null) {
            fieldValue.setInputType(type);
        }
    }

    public void setTextItemHint(int resID) {
        fieldValue.setHint(resID);
    }

    public void setTextItemValue(int resID) {
        fieldValue.setText(resID);
    }

    /**
     * Sets the label as the EditText hint, so it shows only while the field is empty.
     */
    public void setTextItemLabel(String msg) {
        fieldValue.setHint(msg);
    }

    public CharSequence getTextItemValue() {
        return fieldValue.getText();
    }

    public void setTextItemValue(String text) {
        fieldValue.setText(text);
        // Moves the cursor to the end of the new text; null text puts the cursor at 0.
        int position = text == null ? 0 : text.length();
        fieldValue.setSelection(position);
    }

    public void setFilters(InputFilter[] filters) {
        fieldValue.setFilters(filters);
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        // Registers the listener on the EditText rather than on this view, so it fires when the
        // input gains or loses focus.
        fieldValue.setOnFocusChangeListener(listener);
    }

    public EditText getEditText() {
        return fieldValue;
    }

    /**
     * Sets the line's height.
     */
    public void setTopLineHeight(int lineHeight) {
        // Changes only topLine; the height is in pixels, like index 4 in parseAttributes.
        ViewGroup.LayoutParams layoutParams = topLine.getLayoutParams();
        layoutParams.height = lineHeight;
        topLine.setLayoutParams(layoutParams);
    }
}
