package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.common.annotation.Getter;
import com.garsadex.pocket.common.annotation.Setter;
import com.garsadex.pocket.Styleables;
import com.garsadex.pocket.uin.widget.forms.parts.ValueForm;
import com.garsadex.procuratorate.R;

/**
 * 图文表单
 * 
 * Form structure: <i>[Left part][Right part]</i>
 */
public class TextImageNormalForm extends NormalForm {

    private ValueForm textImageHelper;

    /**
     * Instantiates a new text image normal form.
     *
     * @param context the context
     */
    public TextImageNormalForm(Context context) {
        super(context);
    }

    /**
     * Instantiates a new text image normal form.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public TextImageNormalForm(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Instantiates a new text image normal form.
     *
     * @param context  the context
     * @param attrs    the attrs
     * @param defStyle the def style
     */
    public TextImageNormalForm(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Instantiates a new text image normal form.
     *
     * @param context     the context
     * @param attrs       the attrs
     * @param defStyle    the def style
     * @param defStyleRes the def style res
     */
    public TextImageNormalForm(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected void onPreInit() {
        super.onPreInit();

        // Built before layout attach so bindViews and the attribute steps have a target.
        textImageHelper = new ValueForm(context);
    }

    @Override
    protected Integer makeRightLayout() {
        return R.layout.view_image_text_normal_form;
    }

    @Override
    protected void onRightLayoutAttach(View rightLayout) {
        textImageHelper.bindViews(rightLayout);
    }

    @Override
    protected void assignDefaultXml() {
        super.assignDefaultXml();
        Resources res = getResources();

        // 装配默认属性
        textImageHelper.applyResources(res);

        // Default background is on unless something later turns useDefaultBg off before
        // xmlTakeEffects.
        useDefaultBg = true;
    }

    @Override
    protected void assignXml(AttributeSet attrs) {
        super.assignXml(attrs);
        // A form created in code has no XML attributes, so only the defaults apply.
        if (attrs == null) {
            return;
        }

        // 获取xml属性
        TypedArray commonTa = context.obtainStyledAttributes(attrs, Styleables.Styleable.Form);
        if (commonTa != null) {
            // 装配自定义属性
            textImageHelper.applyAttributes(commonTa, Styleables.Styleable.Form);
            commonTa.recycle();
        }
    }

    @Override
    protected void xmlTakeEffects() {
        super.xmlTakeEffects();

        textImageHelper.refresh();

        // The selector background is applied only while useDefaultBg is still true at this point.
        if (useDefaultBg) {
            setBackgroundResource(R.drawable.list_selector);
        }
    }

    /**
     * Accessor for TextView in right part layout
     */
    public TextView getTvValue() {
        return textImageHelper.getValueView();
    }

    @Override
    public String getValue() {
        return textImageHelper.getValueText();
    }

    @Override
    @Getter(a = 1)
    public String getValueTrim() {
        // Throws if the helper returns null for the value text.
        return getValue().trim();
    }

    public void setExtraIcon(int imgRes) {
        textImageHelper.setToggleResource(imgRes);
    }

    public void setValue(int imgRes) {
        textImageHelper.setValueResource(imgRes);
    }

    @Override
    @Setter(a = 2)
    public void setValue(String value) {
        textImageHelper.setValueText(value);
    }

    public void setValue(CharSequence value) {
        textImageHelper.setValueText(value);
    }

    public void clearValue() {
        textImageHelper.setValueText("");
    }

    /**
     * 设置提示信息
     * 
     * @param hint
     */
    public void setHintValue(CharSequence hint) {
        textImageHelper.setValueHintText(hint);
    }

    public void setHintValue(int hintResId) {
        textImageHelper.setValueHintResource(hintResId);
    }

    /**
     * 设置值文本大小
     * 
     * @param size
     */
    public void setValueTextSize(int size) {
        textImageHelper.setValueTextSize(size);
    }

    /**
     * 设置值文本颜色
     * 
     * @param color
     */
    public void setValueTextColor(int color) {
        textImageHelper.setValueTextColor(color);
    }

    /**
     * 设置值文本gravity
     */
    public void setValueGravity(int gravity) {
        textImageHelper.setValueGravity(gravity);
    }

    /**
     * 设置字段提示
     * 
     * @param hint
     */
    public void setValueHint(String hint) {
        textImageHelper.setValueHint(hint);
    }

    public void setValueHintColor(int color) {
        textImageHelper.setValueHintColor(color);
    }

    // 重置布局
    public void resetLayout() {
        textImageHelper.clearValue();
    }

    public void setRequiredMark(boolean showRequiredMark) {
        // Delegates to the helper's value visibility, not a separate mark view.
        textImageHelper.setValueVisible(showRequiredMark);
    }

    public void setEditable(boolean result) {
        // Editable state is stored as the helper's toggle checked state.
        textImageHelper.setToggleChecked(result);
    }

    public boolean isEditable() {
        return textImageHelper.isToggleChecked();
    }

    /** The right image (arrow or check mark) of the row. */
    public void setArrowVisible(boolean visible) {
        textImageHelper.setToggleChecked(visible);
    }

    public boolean isChecked() {
        return textImageHelper.isToggleChecked();
    }

    /** The "new" mark beside the value. */
    public void setIndicatorVisible(boolean visible) {
        textImageHelper.setIndicatorVisible(visible);
    }

    /** The look of a row that opens a picker: the arrow shows. */
    public void applySelectStyle() {
        setArrowVisible(true);
    }

    public void setValueBold(boolean needBold) {
        // Delegates to the helper's indicator visibility.
        textImageHelper.setIndicatorVisible(needBold);
    }

    /**
     * 设置最大行数
     * 
     * @param maxLines
     */
    public void setValueMaxLine(int maxLines) {
        textImageHelper.setValueMaxLines(maxLines);
    }

    /**
     * 设置限定为单行
     * 
     * @param singleLine
     */
    public void setValueSingleLine(boolean singleLine) {
        textImageHelper.setValueSingleLine(singleLine);
    }

    /**
     * 限定为单行
     */
    public void useSingleLine() {
        this.setValueSingleLine(true);
    }

    /**
     * 设置值文本省略方式
     *
     * @param where 设置值文本展示类型
     */
    public void setValueEllipsize(TextUtils.TruncateAt where) {
        textImageHelper.setValueEllipsize(where);
    }

    public static void alignForms(Context context, TextView titleStyle, TextImageNormalForm lines[]) {
        // Width of the sample title text in pixels, measured with that view's own paint.
        final float formTitleLength = titleStyle.getPaint().measureText(titleStyle.getText().toString());
        final float formMargin = context.getResources().getDimension(R.dimen.public_form_margin);
        final float leftWeight = formTitleLength + formMargin;

        final float screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Example: screen 1080, margin 30, title 200 gives left weight 230 and right weight 1080 -
        // 90 - 200 = 790.
        final float rightWeight = screenWidth - formMargin * 3 - formTitleLength;

        for (final TextImageNormalForm line : lines) {
            // Width 0 with a weight lets the two weights split the row in the computed proportion;
            // fractions are truncated by the cast.
            line.setLeftWidthAndWeight(0, (int) leftWeight);
            line.setRightWidthAndWeight(0, (int) rightWeight);
        }
    }
}
