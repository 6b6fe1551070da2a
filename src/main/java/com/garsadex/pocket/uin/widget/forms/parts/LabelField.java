/*
 * Holds the settings of one name TextView and pushes them onto it. Defaults come from resources,
 * and a matching attribute set can override them. refresh then writes whatever values are set.
 * Each setter does nothing until bindViews has found the view, so calls made earlier are dropped
 * rather than kept.
 */
package com.garsadex.pocket.uin.widget.forms.parts;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.Styleables;
import com.garsadex.procuratorate.R;

public class LabelField extends BasePart {
    private TextView label;
    private String text;
    /**
     * Boxed so that null means unset; refresh skips null values.
     */
    private Integer textSize;
    private Integer textColor;

    public LabelField(Context context) {
        super(context);
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        label = (TextView) view.findViewById(R.id.tv_text_of_name);
    }

    @Override
    public void applyResources(Resources resources) {
        super.applyResources(resources);
        textSize = resources.getDimensionPixelSize(R.dimen.public_form_left_name_txt_size);
        textColor = resources.getColor(R.color.public_form_left_name_txt_color);
    }

    @Override
    public void applyAttributes(TypedArray a, int[] s) {
        super.applyAttributes(a, s);
        // Attributes are read only when s is the very Form array, compared by reference.
        // applyResources must run first when index 2 or 3 is present, because the stored Integer
        // is unboxed as the default and a null would throw.
        if(s== Styleables.Styleable.Form) {
            text = a.getString(7);
            if (a.hasValue(2)) textSize = a.getDimensionPixelSize(2, textSize);
            if (a.hasValue(3)) textColor = a.getColor(3, textColor);
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        // When the attribute at index 7 is absent, text stays null and the layout's own text is
        // left untouched.
        if (null != text) setLabelText(text);
        if (null != textSize) setLabelTextSize(textSize);
        if (null != textColor) setLabelTextColor(textColor);
    }

    public void setLabelResource(int resId) {
        if (null != label) label.setText(resId);
    }

    public void setLabelText(String text) {
        if (null != label) label.setText(text);
    }

    public void setLabelText(CharSequence text) {
        if (null != label) label.setText(text);
    }

    public void setLabelTextSize(int textSize) {
        // The size is taken as raw pixels, matching getDimensionPixelSize above, so no further
        // density scaling happens.
        if (null != label) label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    public void setLabelTextColor(int color) {
        if (null != label) label.setTextColor(color);
    }

    public void setLabelTextColor(ColorStateList colorStateList) {
        if (null != label) label.setTextColor(colorStateList);
    }

    public String getLabelText() {
        // Returns null, not an empty string, when no view is bound.
        return null != label ? label.getText().toString() : null;
    }

    public void setLabelSelected(boolean selected) {
        if (null != label) label.setSelected(selected);
    }

    public TextView getLabel() {
        return label;
    }
}
