/*
 * A DiyWidget showing one TextView, found in initLayout, with text from the RightTextBar XML
 * attribute. assignXml keeps attribute 0 in text and xmlTakeEffects copies it into the view only
 * when it is non-null, so a bar without the attribute keeps the layout's own text.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.Styleables;
import com.garsadex.procuratorate.R;

public class RightTextBar extends DiyWidget {
    private TextView textView;
    private String text;
    public RightTextBar(Context context) {
        super(context);
    }

    public RightTextBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RightTextBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RightTextBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getLayout() {
        return R.layout.view_text_view;
    }

    @Override
    protected void initLayout(View rootView) {
        super.initLayout(rootView);
        textView = (TextView) rootView.findViewById(R.id.tv);
    }

    /**
     * Writes straight to the view, so initLayout must have found textView first.
     */
    public void setText(String txt) {
        textView.setText(txt);
    }

    @Override
    protected void assignXml(AttributeSet attrs) {
        super.assignXml(attrs);
        TypedArray ta = null;
        // A null attrs, as from the one-argument constructor, leaves text null.
        if (attrs != null) {
            ta = context.obtainStyledAttributes(attrs, Styleables.Styleable.RightTextBar);
            if (ta != null) {
                text = ta.getString(0);
                ta.recycle();
            }
        }
    }

    @Override
    protected void xmlTakeEffects() {
        super.xmlTakeEffects();
        if (text != null) {
            setText(text);
        }
    }
}
