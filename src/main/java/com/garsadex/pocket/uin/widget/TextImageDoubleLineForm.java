package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.garsadex.pocket.Styleables;
import com.garsadex.pocket.uin.widget.forms.parts.ValueForm;
import com.garsadex.procuratorate.R;

/**
 * 左右结构的双行表单
 * <p/>
 * 左侧是名字,右侧是值
 */

public class TextImageDoubleLineForm extends DoubleLineForm {

    private ValueForm textImageHelper;

    /**
     * Instantiates a new text image double line form.
     * 
     * @param context
     *            the context
     */
    public TextImageDoubleLineForm(Context context) {
        super(context);
    }

    /**
     * Instantiates a new text image double line form.
     * 
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     */
    public TextImageDoubleLineForm(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Instantiates a new text image double line form.
     * 
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     * @param defStyle
     *            the def style
     */
    public TextImageDoubleLineForm(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Instantiates a new text image double line form.
     * 
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     * @param defStyle
     *            the def style
     * @param defStyleRes
     *            the def style res
     */
    public TextImageDoubleLineForm(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    public void save(String attrName, Bundle bundle) {

    }

    @Override
    public void restore(String attrName, Bundle bundle) {

    }

    @Override
    protected void onPreInit() {
        super.onPreInit();

        // The helper is created here, before the right layout is attached and attributes are read,
        // because those later steps call into it.
        textImageHelper = new ValueForm(context);
    }

    @Override
    public void setValue(String value) {
        // Delegates to the helper, so it must not be called before onPreInit has run.
        textImageHelper.setValueText(value);
    }

    @Override
    protected Integer makeRightLayout() {
        return R.layout.view_right_of_text_image_double_line_form;
    }

    @Override
    protected void onRightLayoutAttach(View rightLayout) {
        // Binds the helper to the views inflated from makeRightLayout; value calls before this
        // have no views to act on.
        textImageHelper.bindViews(rightLayout);
    }

    @Override
    protected void assignDefaultXml() {
        super.assignDefaultXml();

        // 装配默认属性
        textImageHelper.applyResources(getResources());
    }

    @Override
    protected void assignXml(AttributeSet attrs) {
        super.assignXml(attrs);

        // 获取xml属性
        TypedArray commonTa = context.obtainStyledAttributes(attrs, Styleables.Styleable.Form);
        // Attributes are recycled only when the array was obtained; unlike TextImageNormalForm,
        // attrs is not checked for null here.
        if (commonTa != null) {
            // 装配自定义属性
            textImageHelper.applyAttributes(commonTa, Styleables.Styleable.Form);
            commonTa.recycle();
        }
    }

    @Override
    protected void xmlTakeEffects() {
        super.xmlTakeEffects();

        int formMarginPx = getResources().getDimensionPixelSize(R.dimen.public_form_margin_new);
        // The name column wraps its content and the value column fills the rest; weight 0 keeps
        // explicit widths in charge.
        setLeftWidthAndWeight(ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        setRightWidthAndWeight(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        // The gap between name and value is a fixed margin from resources, not a share of the
        // width.
        setCenterDividerWidthAndWeight(formMarginPx, 0);
        // Refresh runs last, after layout sizes are set, so the helper shows the state gathered
        // from defaults and XML.
        textImageHelper.refresh();
    }
}
