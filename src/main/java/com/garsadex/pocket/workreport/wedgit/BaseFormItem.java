/*
 * Provides the shared skeleton for form rows: every constructor calls init, which inflates the
 * subclass's views before binding XML attributes, so subclasses must assign formItem in
 * inflateViews. The remaining methods forward name, background and select-icon calls to that inner
 * FormItem.
 */
package com.garsadex.pocket.workreport.wedgit;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.garsadex.pocket.workflow.custom.item.ItemValue;

import java.util.ArrayList;

/**
 * 表单item基类
 */
public abstract class BaseFormItem extends LinearLayout {

    protected FormItem formItem;

    public BaseFormItem(Context context) {
        super(context);
        init(context, null);
    }

    public BaseFormItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BaseFormItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Order matters: bindAttributes writes into views that inflateViews looks up, so inflation
     * must come first.
     */
    protected void init(Context context, AttributeSet attrs) {
        inflateViews(context);
        bindAttributes(context, attrs);
    }

    protected abstract void inflateViews(Context context);

    protected abstract void bindAttributes(Context context, AttributeSet attrs);

    public void setItemValues(ArrayList<ItemValue> values) {

    }
    /**
     * Colors both this row and its header, so formItem must already be set by inflateViews.
     */
    public void setSelectBgColor(int bgColor) {
        setBackgroundColor(bgColor);
        formItem.setBackgroundColor(bgColor);
    }

    /**
     * 是否显示右边选中图标
     */
    public void setSelectVis(boolean vis) {
        formItem.getSelectView().setVisibility(vis ? VISIBLE : GONE);
    }

    /**
     * Returns an empty string instead of failing when no FormItem has been attached.
     */
    public String getFormName(){
        return formItem == null ? "" : formItem.getFormName();
    }

    public void setFormName(String name){
        if (formItem != null){
            formItem.setFormName(name);
        }
    }
}
