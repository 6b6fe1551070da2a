/*
 * Carries one secondary TextView whose text comes only from index 0 of the DoubleLineForm
 * attribute set, matched by reference; refresh writes that text.
 */
package com.garsadex.pocket.uin.widget.forms.parts;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.Styleables;
import com.garsadex.procuratorate.R;

public class SubLabelField extends BasePart {
    private TextView subLabel;
    private String subText;

    public SubLabelField(Context context) {
        super(context);
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        subLabel = (TextView) view.findViewById(R.id.tv_text_of_sub_name);
    }

    @Override
    public void applyResources(Resources resources) {
        super.applyResources(resources);
    }

    @Override
    public void applyAttributes(TypedArray a, int[] s) {
        super.applyAttributes(a, s);
        if(s== Styleables.Styleable.DoubleLineForm) {
            subText = a.getString(0);
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        // Called even when subText is null, so without a matching attribute set, refresh clears
        // the view's text instead of keeping the layout's text.
        setSubText(subText);
    }

    public void setSubText(String text) {
        // Silently ignored before bindViews.
        if (null != subLabel) subLabel.setText(text);
    }
}
