/*
 * Shows a single title text view whose colour, size and text come from defaults, then XML
 * attributes, then public setters. assignDefaultXml sets a grey colour and a size of 15dp
 * converted to pixels. assignXml replaces these from the TitleView attributes, and xmlTakeEffects
 * applies all three to the view that initLayout found.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.Styleables;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.procuratorate.R;

public class TitleView extends DiyWidget {

    private ColorStateList textColor;
    private float textSize;
    private String title;
	private int defaultColor;
	
	private TextView titleView;
	
    public TitleView(Context context) {
        super(context);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getLayout() {
        return R.layout.diy_title_view;
    }

    @Override
    protected void initLayout(View root) {
        super.initLayout(root);
        titleView = (TextView) root.findViewById(R.id.tv_title_of_title_view);
    }

    @Override
    protected void assignDefaultXml() {
        super.assignDefaultXml();
        defaultColor = 0xFF999999;
        // The plain colour is wrapped as a single-state list, so xmlTakeEffects can always call
        // the ColorStateList overload.
        textColor = ColorStateList.valueOf(defaultColor);
        textSize = DensityUtils.dpToPx(context, 15.0F);
    }

    @Override
    protected void assignXml(AttributeSet attrs) {
        super.assignXml(attrs);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, Styleables.Styleable.TitleView);
            if (ta != null) {
                // attribute indices: 0 title, 1 text color, 2 text size
                textColor = ta.getColorStateList(1);
                if (textColor == null) {
                	 defaultColor = ta.getColor(1, defaultColor);
                	 textColor = ColorStateList.valueOf(defaultColor);
                }
                // getDimension yields pixels and keeps the 15dp default when the attribute is
                // missing; setTextSize applies it with the pixel unit to avoid scaling it twice.
                textSize = ta.getDimension(2, textSize);
                // Null when no title attribute is given, which shows an empty title.
                title = ta.getString(0);
                ta.recycle();
            }
        }
    }

    @Override
    protected void xmlTakeEffects() {
        super.xmlTakeEffects();
        setTextColor(textColor);
        setTextSize(textSize);
        setTitle(title);
    }

    public void setTextColor(int color) {
        titleView.setTextColor(color);
    }

    public void setTextColor(ColorStateList colorStateList) {
        titleView.setTextColor(colorStateList);
    }

    public void setTextSize(float size) {
        // Expects pixels. For example, 15dp on a density-2 screen gives 30f, which is drawn at
        // 30px.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int titleResId) {
        titleView.setText(titleResId);
    }
}
