/*
 * Shows a one-line tip: a single text view on a coloured background, styled from defaults and then
 * from XML attributes. assignDefaultXml seeds the colour, size and background, and assignXml
 * overwrites only the attributes that are present. xmlTakeEffects then pushes the stored values
 * onto the views that initLayout looked up, so those views must exist first. The public setters
 * change the views directly and leave the stored fields untouched.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsadex.pocket.Styleables;
import com.jalnenix.pullrefresh.R;

public class TipsBar extends DiyWidget {

    /**
     * Background used when no XML background is given, and the colour that resetBgColor restores.
     */
    private static final int DEFAULT_BG_COLOR = Color.parseColor("#322a33");

    private TextView tipsText;
    private ViewGroup rootView;

    private int tipsColor;
    private int tipsTxtSize;
    private int bgColor;
    private String tips;

    public TipsBar(Context context) {
        super(context);
    }

    public TipsBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TipsBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TipsBar(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected void assignDefaultXml() {
        super.assignDefaultXml();
        Resources res = getResources();
        tipsColor = res.getColor(R.color.white);
        // Already in pixels, which is why setTipsTxtSize applies it with the pixel unit rather
        // than sp.
        tipsTxtSize = res.getDimensionPixelSize(com.garsadex.procuratorate.R.dimen.tips_bar_txt_size_default);
        bgColor = DEFAULT_BG_COLOR;
    }

    @Override
    protected void assignXml(AttributeSet attrs) {
        super.assignXml(attrs);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, Styleables.Styleable.TipsBar);
            if (ta != null) {
                // attribute indices: 0 text color, 1 text size, 2 background color, 3 text
                if (ta.hasValue(0)) {
                    tipsColor = ta.getColor(0, Color.WHITE);
                }
                if (ta.hasValue(1)) {
                    tipsTxtSize = ta.getDimensionPixelSize(1, tipsTxtSize);
                }
                if (ta.hasValue(2)) {
                    bgColor = ta.getColor(2, bgColor);
                }
                // There is no hasValue guard here, so tips is null when the attribute is missing;
                // setTips(null) then leaves the text view empty.
                tips = ta.getString(3);
                // Recycling returns the TypedArray to the framework, so no attribute may be read
                // from it after this line.
                ta.recycle();
            }
        }
    }

    @Override
    protected void xmlTakeEffects() {
        super.xmlTakeEffects();
        // Every setter here dereferences tipsText or rootView, so this only works after initLayout
        // has found both views.
        setTips(tips);
        setTipsColor(tipsColor);
        setTipsTxtSize(tipsTxtSize);
        setBgColor(bgColor);
    }

    @Override
    protected int getLayout() {
        return com.garsadex.procuratorate.R.layout.view_tips_bar;
    }

    @Override
    protected void initLayout(View root) {
        super.initLayout(root);
        tipsText = (TextView) root.findViewById(com.garsadex.procuratorate.R.id.tv);
        rootView = (ViewGroup) root.findViewById(com.garsadex.procuratorate.R.id.root);
    }

    public void setTipsColor(int color) {
        tipsText.setTextColor(color);
    }

    public void setTipsTxtSize(int size) {
        // The pixel unit stops a second density scaling of a value that is already in pixels.
        tipsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setBgColor(int color) {
        rootView.setBackgroundColor(color);
    }

    public void setTips(String tips) {
        tipsText.setText(tips);
    }

    public void resetBgColor() {
        setBgColor(DEFAULT_BG_COLOR);
    }
}
