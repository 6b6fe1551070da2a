/*
 * Stand-alone button built from its own layout with a single TextView, styled so a row of such
 * buttons looks the same. assignDefaultXml sets a fixed default text color. Once XML attributes
 * take effect, the white selector background is applied when useDefaultBg is set, and a non-null
 * iconId picks one of the public button color selectors. setText and getTextView all work on the
 * TextView bound in initLayout.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.garsadex.procuratorate.R;

/**
 * 纯按钮(让一排的按钮设计风格一致)
 */
public class IsolatedFormButton extends FormButton {

    private TextView textView;

    public IsolatedFormButton(Context context) {
        super(context);
    }

    public IsolatedFormButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IsolatedFormButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public IsolatedFormButton(Context context, AttributeSet attrs, int theme, int defStyle) {
        super(context, attrs, theme, defStyle);
    }

    @Override
    protected void assignDefaultXml() {
        super.assignDefaultXml();
        // Assigned after the parent's defaults, so it replaces the parent's default text color.
        textColors = ColorStateList.valueOf(Color.parseColor("#ff4000"));
    }

    @Override
    protected void xmlTakeEffects() {
        super.xmlTakeEffects();

        if (useDefaultBg) {
            setBackgroundResource(R.drawable.selector_btn_white);
        }

        // iconId is an Integer that may be null; checking first keeps the switch from unboxing
        // null.
        if (iconId != null) {
            updateTextColor();
        }
    }

    private void updateTextColor() {
        Integer colorId = null;
        // iconId 0 to 5 picks a color selector, so 2 gives the negative style. Any other number
        // leaves colorId null, and the text color stays unchanged.
        switch (iconId) {
            case 0:
                colorId = R.color.selector_public_btn_default;
                break;
            case 1:
                colorId = R.color.selector_public_btn_possitive;
                break;
            case 2:
                colorId = R.color.selector_public_btn_negative;
                break;
            case 3:
                colorId = R.color.selector_public_btn_gray;
                break;
            case 4:
                colorId = R.color.selector_public_btn_white;
                break;
            case 5:
                colorId = R.color.selector_public_btn_pay;
                break;
        }
        if (colorId != null) {
            ColorStateList csl = getResources().getColorStateList(colorId);
            if (csl != null) {
                setTextColor(csl);
            }
        }
    }

    @Override
    public void setText(String text) {
        // Writes only to this layout's TextView; calls made before initLayout has bound it are
        // dropped.
        if (textView != null) {
            textView.setText(text);
        }
    }

    @Override
    public void setText(int resId) {
        if (textView != null) {
            textView.setText(resId);
        }
    }

    @Override
    protected TextView getTextView() {
        return textView;
    }

    @Override
    protected int getLayout() {
        return R.layout.view_isolated_form_button;
    }

    @Override
    protected void initLayout(View convertView) {
        super.initLayout(convertView);
        textView = (TextView) convertView.findViewById(R.id.tv);
    }

}
