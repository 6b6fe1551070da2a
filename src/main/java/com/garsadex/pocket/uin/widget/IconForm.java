/*
 * A Form variant that fills the left slot with an icon and the right slot with a value text view,
 * both inflated from fixed layouts and bound in the attach callbacks. Text size, color, gravity,
 * line limits, ellipsizing and the icon are collected in assignDefaultXml and assignXml from the
 * Form styleable. xmlTakeEffects then applies them to the views. Every view setter checks for
 * null, so calls made before the parts are attached do nothing. The value is not saved to or
 * restored from a Bundle.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.Styleables;
import com.garsadex.procuratorate.R;

/**
 * 左侧图标，右边是值的表单布局
 */
public class IconForm extends Form {

    private ImageView leftIcon;
    private TextView  valueView;

    private String              label;
    private int                 valueTextSize;
    private int                 valueColor;
    private int                 valueGravity;
    TextUtils.TruncateAt        ellipsize;

    /**
     * Boxed so that null can mean no icon from XML. maxLines always receives a non-null value in
     * assignDefaultXml.
     */
    private Integer             iconRes;
    private Integer             maxLines;
    private boolean             singleLine;

    public IconForm(Context context) {
        super(context);
    }

    public IconForm(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconForm(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public IconForm(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public String getValue() {
        // Unlike the setters, this has no null check, so the right part must be attached first.
        return valueView.getText().toString();
    }

    @Override
    public String getValueTrim() {
        return getValue().trim();
    }

    public void setIcon(int residleft) {
        if (leftIcon != null) {
            leftIcon.setImageResource(residleft);
        }
    }

    @Override
    public void setValue(String value) {
        // The value is only shown, not stored in a field, so getValue reads it back from the view.
        if (valueView != null) {
            valueView.setText(value);
        }
    }

    public void setValueGravity(int gravity) {
        if (valueView != null) {
            valueView.setGravity(gravity);
        }
    }

    public void setValueTextSize(int size) {
        if (valueView != null) {
            valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    /**
     * typ is a TypedValue unit such as COMPLEX_UNIT_SP, whereas setValueTextSize always uses
     * pixels.
     */
    public void setValueTextSizeWithUnit(int typ, int size) {
        if (valueView != null) {
            valueView.setTextSize(typ, size);
        }
    }

    public void setValueTextColor(int color) {
        if (valueView != null) {
            valueView.setTextColor(color);
        }
    }

    /**
     * 单行显示，最大行失效
     */
    public void setSingleLine(boolean singleLine) {
        if (valueView != null) {
            valueView.setSingleLine(singleLine);
        }
    }

    public void setMaxLine(int maxLines) {
        if (valueView != null) {
            valueView.setMaxLines(maxLines);
        }
    }

    /**
     * 截断方式
     * <0> NONE
     * <1> END：截断在尾部，即最后一个字显示成‘...’
     * <2> MARQUEE：滚动显示
     * <3> MIDDLE：截断在中部，即中间一个字或多个字显示成‘...’
     * <4> START：截断在开始 ,即第一个字显示成‘...’
     */
    public void setEllipsize(TextUtils.TruncateAt ellipsize) {
        if (valueView != null) {
            valueView.setEllipsize(ellipsize);
        }
    }

    @Override
    protected Integer makeLeftLayout() {
        return R.layout.view_icon_form_left_part;
    }

    @Override
    protected Integer makeRightLayout() {
        return R.layout.view_icon_form_right_part;
    }

    @Override
    protected void onLeftLayoutAttach(View left) {
        leftIcon = (ImageView) left.findViewById(R.id.iv_icon_form_left_part);
    }

    @Override
    protected void onRightLayoutAttach(View right) {
        valueView = (TextView) right.findViewById(R.id.tv_icon_form_right_part);
    }

    @Override
    protected void assignDefaultXml() {
        super.assignDefaultXml();
        Resources res = getResources();
        valueTextSize = res.getDimensionPixelSize(R.dimen.public_form_right_value_txt_size);
        valueColor = res.getColor(R.color.public_form_right_value_normal_color);
        singleLine = false;
        // MAX_VALUE means no line limit. Gravity.RIGHT right-aligns the value unless the XML says
        // otherwise.
        maxLines = Integer.MAX_VALUE;
        ellipsize = null;
        valueGravity = Gravity.RIGHT;
    }

    @Override
    protected void assignXml(AttributeSet attrs) {
        super.assignXml(attrs);
        if (attrs == null)
            return;
        TypedArray ta = context.obtainStyledAttributes(attrs, Styleables.Styleable.Form);
        if (ta == null) {
            return;
        }

        valueTextSize = ta.getDimensionPixelSize(4, valueTextSize);
        valueColor = ta.getColor(5, valueColor);

        label = ta.getString(8);
        // An attribute value of 1 selects LEFT, and 0 or an absent attribute selects RIGHT. Any
        // other number keeps the current valueGravity, which is RIGHT from the defaults.
        int gravity = ta.getInt(9, 0);
        if (1 == gravity) {
            valueGravity = Gravity.LEFT;
        } else if (gravity == 0) {
            valueGravity = Gravity.RIGHT;
        }
        singleLine = ta.getBoolean(19, singleLine);
        // -1 marks an absent attribute and keeps the MAX_VALUE default. Any other number,
        // including 0, replaces it.
        int maxline = ta.getInteger(20, -1);
        if (maxline != -1) {
            maxLines = maxline;
        }
        // An absent attribute reads as 0 and clears ellipsizing. Numbers outside 0 to 4 leave the
        // field as it was.
        int ell = ta.getInt(21, 0);
        switch (ell) {
            case 0:
                ellipsize = null;
                break;
            case 1:
                ellipsize = TextUtils.TruncateAt.END;
                break;
            case 2:
                ellipsize = TextUtils.TruncateAt.MARQUEE;
                break;
            case 3:
                ellipsize = TextUtils.TruncateAt.MIDDLE;
                break;
            case 4:
                ellipsize = TextUtils.TruncateAt.START;
                break;
            default:
                break;
        }

        // hasValue keeps iconRes null when the attribute is missing, and a resolved id of 0 is
        // also turned into null. In both cases xmlTakeEffects skips setIcon.
        if (ta.hasValue(15)) {
            iconRes = ta.getResourceId(15, 0);
            if (iconRes == 0) {
                iconRes = null;
            }
        }

        ta.recycle();
    }

    @Override
    protected void xmlTakeEffects() {
        super.xmlTakeEffects();
        setCenterDividerWidthAndWeight(0, 0);
        setRightWidthAndWeight(0, 1);

        if (iconRes != null) {
            setIcon(iconRes);
        }

        setValueTextSize(valueTextSize);
        setValueTextColor(valueColor);
        setValueGravity(valueGravity);
        setEllipsize(ellipsize);

        // singleLine takes precedence: when it is true, the line limit is not applied. When it is
        // false, maxLines (MAX_VALUE by default) is applied, and setSingleLine is not called.
        if (singleLine) {
            setSingleLine(singleLine);
        } else if (maxLines != null) {
            setMaxLine(maxLines);
        }

    }

    /**
     * These overrides do nothing, so the form's value is neither written under key nor read back
     * from the Bundle.
     */
    @Override
    public void save(String key, Bundle outState) {
    }

    @Override
    public void restore(String key, Bundle state) {
    }
}
