/*
 * A title row made of a text label and an orange marker view, built on DiyWidget through four
 * overrides. getLayout names the layout, initLayout finds the label and the marker in it,
 * assignXml stores the text and hide flag from XML, and xmlTakeEffects applies them.
 * xmlTakeEffects uses the views found in initLayout and the values stored in assignXml, so both
 * must have run before it.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.Styleables;
import com.garsadex.procuratorate.R;

public class OrangeClassifyTitle extends DiyWidget {
    private TextView textView;
    private View orangeView;
    private String text;
    /**
     * False unless the XML sets it, so the orange marker is shown by default.
     */
    private boolean orangeHidden;

    public OrangeClassifyTitle(Context context) {
        super(context);
    }

    public OrangeClassifyTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OrangeClassifyTitle(
        Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public OrangeClassifyTitle(
        Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getLayout() {
        return R.layout.widget_orange_classify_title;
    }

    @Override
    protected void initLayout(View layout) {
        super.initLayout(layout);
        textView = (TextView)layout.findViewById(R.id.tv);
        orangeView = layout.findViewById(R.id.v_orange);
    }

    @Override
    protected void assignXml(AttributeSet attrs) {
        super.assignXml(attrs);
        if (attrs != null) {
            // Index 0 feeds the text and index 1 the hide flag. The flag falls back to the field's
            // current value, false, when the attribute is absent.
            TypedArray array = context.obtainStyledAttributes(attrs, Styleables.Styleable.OrangeClassifyTitle);
            if (array != null) {
                text = array.getString(0);
                orangeHidden = array.getBoolean(1, orangeHidden);
                array.recycle();
            }
        }
    }

    @Override
    protected void xmlTakeEffects() {
        super.xmlTakeEffects();
        // A null text leaves whatever the layout itself shows. The marker's visibility is applied
        // in every case.
        if (text != null) {
            textView.setText(text);
        }
        hideOrangeView(orangeHidden);
    }

    public void hideOrangeView(boolean hidden) {
        // GONE rather than INVISIBLE, so a hidden marker frees its space in the row.
        orangeView.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    public void setText(String text) {
        this.textView.setText(text);
    }

    public void setText(int id) {
        this.textView.setText(id);
    }

    public String getText() {
        // Reads back from the label, so it reflects setText calls made after inflation rather than
        // the text field parsed from XML.
        return this.textView.getText().toString();
    }
}
