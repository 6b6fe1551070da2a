/*
 * Two-line form whose right side shows an icon managed by an ArrowIconPart. The part is created in
 * onPreInit and then passed through the form's hooks. Its views are bound when the right layout is
 * attached, default resources and then Form styleable attributes are applied to it, and refresh
 * pushes the result onto the views. The form holds no value: setValue ignores its argument and
 * save/restore keep nothing, so callers control only the icon and its visibility, through
 * setExtraIcon and setExtraVisible.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.garsadex.pocket.Styleables;
import com.garsadex.pocket.uin.widget.forms.parts.ArrowIconPart;
import com.garsadex.procuratorate.R;

/**
 * 双行文字 + 图片
 */
public class ImageDoubleLineForm extends DoubleLineForm {

    private ArrowIconPart helper;

    public ImageDoubleLineForm(Context context) {
        super(context);
    }

    public ImageDoubleLineForm(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageDoubleLineForm(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ImageDoubleLineForm(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected void onPreInit() {
        super.onPreInit();
        // Every later hook dereferences helper, so each of them relies on this method having run
        // first.
        helper = new ArrowIconPart(context);
    }

    // 右半部
    @Override
    protected Integer makeRightLayout() {
        return R.layout.view_image_double_line_form_right_part;
    }

    // 右半部加载完成
    @Override
    protected void onRightLayoutAttach(View rightPart) {
        helper.bindViews(rightPart);
    }

    // 准备默认属性
    @Override
    protected void assignDefaultXml() {
        super.assignDefaultXml();
        helper.applyResources(getResources());
    }

    // 提取xml
    @Override
    protected void assignXml(AttributeSet attrs) {
        super.assignXml(attrs);

        // Attributes are read only when the form is inflated with an AttributeSet. The typed array
        // is recycled right after the part has read it, so the part must not keep a reference to
        // it.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, Styleables.Styleable.Form);

            if (a != null) {
                helper.applyAttributes(a, Styleables.Styleable.Form);
                a.recycle();
            }
        }
    }

    // xml生效
    @Override
    protected void xmlTakeEffects() {
        super.xmlTakeEffects();
        // Runs after defaults and XML attributes have been assigned to the part, so the views show
        // the final values.
        helper.refresh();
    }

    // =外部调用=//

    @Override
    public void setValue(String value) {
        // value没用
    }

    /**
     * 设置右边图标
     */
    public void setExtraIcon(int rid) {
        helper.setArrowResource(rid);
    }

    public void setExtraVisible(boolean visible) {
        helper.setArrowVisible(visible);
    }

    // 不能保存

    @Override
    public void save(String key, Bundle outState) {
        // does nothing
    }

    @Override
    public void restore(String key, Bundle state) {
        // does nothing
    }

}
