/*
 * A read-only Form row that shows a name on the left and a value on the right in two TextViews.
 * assignDefaultXml loads default sizes and colors from resources, and assignXml overrides them
 * from the shared Form styleable. xmlTakeEffects then pushes them onto the views, which the left
 * and right attach hooks must already have found. The value is read back from the value view's
 * text. save and restore write and read nothing, so the shown value is not carried through a
 * Bundle.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.Styleables;
import com.garsadex.procuratorate.R;

public class PlainTextForm extends Form {
    private TextView nameView;
    private TextView valueView;

    private String name;
    private String value;
    /**
     * Both sizes are pixel counts from getDimensionPixelSize and are applied with COMPLEX_UNIT_PX.
     */
    private int nameTextSize;
    private int nameTextColor;
    private int valueTextSize;
    private int valueTextColor;

    public PlainTextForm(Context context) {
        super(context);
    }

    public PlainTextForm(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlainTextForm(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PlainTextForm(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public String getValue() {
        return valueView.getText().toString();
    }

    @Override
    public String getValueTrim() {
        return getValue().trim();
    }

    @Override
    protected void assignDefaultXml() {
        super.assignDefaultXml();
        // Overrides the minHeight inherited from Form with zero before any XML is read.
        minHeight = 0;
        Resources res = getResources();
        nameTextColor = res.getColor(R.color.public_form_left_name_txt_color);
        nameTextSize = res.getDimensionPixelSize(R.dimen.public_form_left_name_txt_size);
        valueTextColor = res.getColor(R.color.public_form_right_value_normal_color);
        valueTextSize = res.getDimensionPixelSize(R.dimen.public_form_right_value_txt_size);
    }

    @Override
    protected Integer makeLeftLayout() {
        return R.layout.view_plain_text_form_left_part;
    }

    @Override
    protected Integer makeRightLayout() {
        return R.layout.view_plain_text_form_right_part;
    }

    @Override
    protected void onLeftLayoutAttach(View leftLayout) {
        nameView = (TextView) leftLayout.findViewById(R.id.tv_name);
    }

    @Override
    protected void onRightLayoutAttach(View rightLayout) {
        valueView = (TextView) rightLayout.findViewById(R.id.tv_value);
    }

    @Override
    protected void assignXml(AttributeSet attrs) {
        super.assignXml(attrs);
        if (attrs != null) {
            // Indices 2 to 5 override the resource defaults and use them as fallbacks. Indices 7
            // and 8 give null when absent, and xmlTakeEffects then leaves the matching text
            // untouched.
            TypedArray array = context.obtainStyledAttributes(attrs, Styleables.Styleable.Form);
            if (array != null) {
                nameTextSize = array.getDimensionPixelSize(2, nameTextSize);
                nameTextColor = array.getColor(3, nameTextColor);
                valueTextSize = array.getDimensionPixelSize(4, valueTextSize);
                valueTextColor = array.getColor(5, valueTextColor);
                name = array.getString(7);
                value = array.getString(8);
                array.recycle();
            }
        }
    }

    @Override
    protected void xmlTakeEffects() {
        super.xmlTakeEffects();
        // Sizes and colors are applied even without XML, since the fields hold at least the
        // resource defaults set in assignDefaultXml.
        setNameTextSize(nameTextSize);
        setNameTextColor(nameTextColor);
        setValueTextSize(valueTextSize);
        setValueTextColor(valueTextColor);
        if (name != null) {
            setName(name);
        }
        if (value != null) {
            setValue(value);
        }
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    @Override
    public void setValue(String value) {
        valueView.setText(value);
    }

    public void setName(int nameResId) {
        nameView.setText(nameResId);
    }

    /**
     * Takes a string resource id for the value text, unlike setValue(String), which takes the text
     * itself.
     */
    public void setValue(int nameResId) {
        valueView.setText(nameResId);
    }

    public void setNameTextSize(int size) {
        // COMPLEX_UNIT_PX keeps the size as raw pixels. For example, 42 from getDimensionPixelSize
        // stays 42 pixels instead of being scaled again as sp.
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setNameTextColor(int color) {
        nameView.setTextColor(color);
    }
    
    public void setValueTextSize(int size) {
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setValueTextColor(int color) {
        valueView.setTextColor(color);
    }

    /**
     * Writes nothing, so after a restore the value shown is whatever the XML or a later setValue
     * call put there.
     */
    @Override
    public void save(String keyPrefix, Bundle outstate) {

    }

    @Override
    public void restore(String keyPrefix, Bundle savedState) {

    }
}
