/*
 * Keeps the state of a value TextView: text, hint, colours, size, gravity, visibility, line limits
 * and truncation. applyResources sets the defaults. applyAttributes overrides them whichever array
 * s is. refresh pushes every stored value to the view that bindViews found. The public setters act
 * on the view directly and store nothing, so a later refresh restores the stored values.
 */
package com.garsadex.pocket.uin.widget.forms.parts;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.uin.widget.forms.b.EllipsizeConverter;
import com.garsadex.pocket.uin.widget.forms.b.GravityConverter;
import com.garsadex.procuratorate.R;

public class ValueField extends BasePart {
    @Override
    public void applyResources(Resources resources) {
        super.applyResources(resources);

        textColor = resources.getColor(R.color.public_form_right_value_normal_color);
        textSize = resources.getDimensionPixelSize(R.dimen.public_form_right_value_txt_size);
        hintColor = resources.getColor(R.color.public_form_right_value_hint_color);
        gravity = Gravity.RIGHT;
        visible = true;
        singleLine = false;
        // MAX_VALUE stands for no practical line limit, and it keeps maxLines non-null after this
        // call.
        maxLines = Integer.MAX_VALUE;

        ellipsize = null;
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        valueView = (TextView) view.findViewById(R.id.tv_value_of_text_image_right_part);
    }

    @Override
    public void applyAttributes(TypedArray a, int[] s) {
        super.applyAttributes(a, s);
        text = a.getString(8);
        hint = a.getString(12);
        // Colour and size keep their resource defaults unless the attribute is present, so the 0
        // fallback is never used.
        if (a.hasValue(5)) textColor = a.getColor(5, 0);
        if (a.hasValue(4)) textSize = a.getDimensionPixelSize(4, 0);
        hintColor = a.getColor(13, hintColor);
        // Gravity is always overwritten. An absent index 9 reads 0, which maps to RIGHT, the same
        // as the default; a 1 gives LEFT.
        gravity = GravityConverter.toGravity(a.getInt(9, 0));
        visible = a.getBoolean(10, visible);

        singleLine = a.getBoolean(19, singleLine);
        // -1 marks an absent value, so the resource default survives; any other number, for
        // example 2, replaces it.
        int maxLines2 = a.getInteger(20, -1);
        if (maxLines2 != -1) {
            maxLines = Integer.valueOf(maxLines2);
        }
        //-- 设置内容过长的省略规则
        ellipsize = EllipsizeConverter.toTruncateAt(a.getInt(21, 0));
    }

    @Override
    public void refresh() {
        super.refresh();
        if (null != text) setText(text);
        if (null != hint) setHint(hint);
        setTextColor(textColor);
        setTextSize(textSize);
        setHintTextColor(hintColor);
        setGravity(gravity);
        setVisible(visible);

        // Single line takes priority over maxLines. When singleLine is false, maxLines is never
        // null after applyResources, and setMaxLines also turns single-line mode off.
        if (singleLine) {
            setSingleLine(singleLine);
        } else if (null != maxLines) {
            setMaxLines(maxLines);
        }
        // A null ellipsize clears truncation.
        setEllipsize(ellipsize);

    }

    public void setText(String text) {
        if (null != valueView) {
            valueView.setText(text);
        }
    }

    public void setText(int resId) {
        if (null != valueView) {
            valueView.setText(resId);
        }
    }

    public void setHint(CharSequence hint) {
        if (null != valueView) valueView.setHint(hint);
    }

    public void setHintText(CharSequence hintText) {
        if (null != valueView) valueView.setHint(hintText);
    }

    public void setHintResource(int resId) {
        if (null != valueView) valueView.setHint(resId);
    }

    public void setTextSize(int textSize) {
        if (null != valueView) valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    public void setTextColor(int textColor) {
        if (null != valueView) valueView.setTextColor(textColor);
    }

    public void setGravity(int gravity) {
        if (null != valueView) valueView.setGravity(gravity);
    }

    public void setHint(String hint) {
        if (null != valueView) valueView.setHint(hint);
    }

    public void setHintTextColor(int hintTextColor) {
        if (null != valueView) valueView.setHintTextColor(hintTextColor);
    }

    public void reset() {
        // Clears the text and restores the stored attribute hint. Unlike the other setters it has
        // no null check, so bindViews must have run first.
        valueView.setText(null);
        valueView.setHint(hint);
    }

    public void setVisible(boolean visible) {
        if (null != valueView) valueView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public TextView getValueView() {
        return valueView;
    }

    public String getText() {
        // Returns an empty string, not null, when no view is bound.
        return null != valueView ? valueView.getText().toString() : "";
    }

    public void setMaxLines(int maxLines) {
        if (null != valueView) {
            // Single-line mode is switched off first, so a limit of more than one line can apply.
            valueView.setSingleLine(false);
            valueView.setMaxLines(maxLines);
        }
    }

    public void setSingleLine(boolean singleLine) {
        if (null != valueView) {
            valueView.setSingleLine(singleLine);
        }
    }

    public void setEllipsize(TextUtils.TruncateAt ellipsize) {
        if (null != valueView) {
            valueView.setEllipsize(ellipsize);
        }
    }

    private TextView valueView;
    private String text;
    private String hint;
    private int textColor;
    private int textSize;
    private int hintColor;
    private int gravity;
    private boolean visible;

    private boolean singleLine;
    private Integer maxLines;
    /**
     * Null means no truncation.
     */
    TextUtils.TruncateAt ellipsize;

    public ValueField(Context context) {
        super(context);
    }
}
