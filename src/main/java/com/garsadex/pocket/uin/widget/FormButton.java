/*
 * Base for form buttons whose label is a TextView supplied by the subclass. Resource defaults are
 * set first, XML attributes may override them, and xmlTakeEffects then pushes text, color, size
 * and gravity into that TextView. Every setter quietly does nothing while getTextView returns
 * null.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.garsadex.pocket.Styleables;
import com.garsadex.procuratorate.R;

public abstract class FormButton extends Forms {
    /**
     * Read from attribute 2, with a value of 0 stored as null. This class only reads it from XML
     * and leaves its use to subclasses.
     */
    protected Integer iconId;
    protected ColorStateList textColors;
    /**
     * Starts as CENTER. An XML value of 1 gives left plus vertical center, 0 gives center, and any
     * other value keeps the current gravity.
     */
    private int gravity;
    protected int textSize;
    private String text;

    protected abstract TextView getTextView();

    public FormButton(Context context) {
        super(context);
    }

    public FormButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FormButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FormButton(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected void assignDefaultXml() {
        super.assignDefaultXml();
        Resources res = getResources();
        textSize = res.getDimensionPixelSize(R.dimen.public_form_btn_text_size);
        gravity = Gravity.CENTER;
    }

    @Override
    protected void assignXml(AttributeSet attrs) {
        super.assignXml(attrs);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, Styleables.Styleable.FormButton);
            if (ta != null) {
                text = ta.getString(0);
                if (ta.hasValue(1)) {
                    // A color-list resource is used as it is. A plain color value is wrapped as a
                    // single-color list, defaulting to black.
                    ColorStateList colorStateList = ta.getColorStateList(1);
                    if (colorStateList != null) {
                        textColors = colorStateList;
                    } else {
                        textColors = ColorStateList.valueOf(ta.getColor(1, Color.BLACK));
                    }
                }
                if (ta.hasValue(2)) {
                    iconId = ta.getInt(2, 0);
                    if (iconId == 0) {
                        iconId = null;
                    }
                }
                // Sizes are pixels throughout, which is why setTextSize later uses COMPLEX_UNIT_PX
                // rather than sp.
                textSize = ta.getDimensionPixelSize(3, textSize);
                int gravityValue = ta.getInt(4, 0);
                switch (gravityValue) {
                    case 1:
                        gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                        break;
                    case 0:
                        gravity = Gravity.CENTER;
                    default:
                        break;
                }
                ta.recycle();
            }
        }
    }

    @Override
    protected void xmlTakeEffects() {
        super.xmlTakeEffects();
        // Text and colors are applied only when the XML set them, so otherwise the TextView keeps
        // its own values. Size and gravity always have defaults, so they are always applied.
        if (text != null) {
            setText(text);
        }
        if (textColors != null) {
            setTextColor(textColors);
        }
        setTextSize(textSize);
        setTextGravity(gravity);
    }

    public void setText(String val) {
        TextView tv = getTextView();
        if (tv != null) {
            tv.setText(val);
        }
    }

    public void setText(int val) {
        TextView tv = getTextView();
        if (tv != null) {
            tv.setText(val);
        }
    }

    public void setTextColor(int color) {
        setTextColor(ColorStateList.valueOf(color));
    }

    public void setTextColor(ColorStateList colors) {
        TextView tv = getTextView();
        if (tv != null) {
            tv.setTextColor(colors);
        }
    }

    public void setTextSize(int size) {
        TextView tv = getTextView();
        if (tv != null) {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    public void setTextGravity(int gravity) {
        TextView tv = getTextView();
        if (tv != null) {
            tv.setGravity(gravity);
        }
    }

}
