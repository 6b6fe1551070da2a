/*
 * Touchable row whose title is an image icon rather than text, with the icon resource read from
 * the IconTouchableLayout styleable. The id read in assignXmlAttrs is used twice: createTitleView
 * builds the ImageView with it and keeps that view in titleIcon, and xmlAttrsTakeEffect applies it
 * again. Later icon changes go through setTitleIcon, and selecting the title only flips the icon's
 * selected state.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.garsadex.pocket.Styleables;
import com.garsadex.pocket.common.annotation.Getter;
import com.garsadex.pocket.common.annotation.Setter;

/**
 * 小图标标题
 * <p/>
 * 小图标按xml中指定的图标资源来分配，小图标生成后修改其图标可调用 {@link #setTitleIcon(int)}
 */
public class IconTouchableLayout extends TouchableLayout {

    /**
     * Stays 0 unless an XML attribute supplies an id; the positive check in xmlAttrsTakeEffect
     * treats 0 as no icon.
     */
    protected int iconResId;                    // 标题图标资源id
    private ImageView titleIcon, extraIcon;

    public IconTouchableLayout(Context context) {
        super(context);
    }

    public IconTouchableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconTouchableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public IconTouchableLayout(Context context, AttributeSet attrs, int theme, int defStyle) {
        super(context, attrs, theme, defStyle);
    }

    @Override
    protected void assignDefaultXml() {
        super.assignDefaultXml();
    }

    @Override
    protected void assignXmlAttrs(AttributeSet attrs) {
        super.assignXmlAttrs(attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, Styleables.Styleable.IconTouchableLayout);

        // Without a typed array, the method returns and iconResId keeps its previous value.
        if (a == null) return;
        // 取出标题图标资源id
        iconResId = a.getResourceId(0, iconResId);
    }

    @Override
    protected void xmlAttrsTakeEffect() {
        super.xmlAttrsTakeEffect();
        // Reapplies the XML icon once attributes are final; it is skipped when no title view
        // exists yet or when no id was given.
        if (iconResId > 0 && titleIcon != null) {
            titleIcon.setImageResource(iconResId);
        }
    }

    @Override
    protected View createTitleView() {
        ImageView divider = new ImageView(context);
        divider.setImageResource(iconResId);
        titleIcon = divider;
        return divider;
    }

    @Override
    public void setTitleSelected(boolean selected) {
        // Only the icon's selected state changes, which lets a state-list drawable switch to its
        // selected image.
        if (titleIcon != null) {
            titleIcon.setSelected(selected);
        }
    }

    /**
     * 设置或改变标题图标
     */
    @SuppressWarnings("unused")
    public void setTitleIcon(int resId) {
        if (titleIcon == null || !(titleIcon instanceof ImageView)) {
            return;
        }
        titleIcon.setImageResource(resId);
    }

    /**
     * 设置或改变额外图标
     */
    @SuppressWarnings("unused")
    public void setExtraIcon(int resId) {
        if (extraIcon != null) {
            extraIcon.setImageResource(resId);
        }
    }

    /**
     * Both overrides only delegate to the parent; they exist to carry the Getter and Setter
     * annotations.
     */
    @Override
    @Getter(1)
    public String getValueTrim() {
        return super.getValueTrim();
    }

    @Override
    @Setter(2)
    public void setValue(String value) {
        super.setValue(value);
    }
}
