/*
 * Vertical LinearLayout holding a single inflated key/value pair of text views. The text comes
 * either from two XML attributes at construction time or from setKeyValue later on.
 */
package com.garsadex.pocket.store.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.Styleables;
import com.garsadex.procuratorate.R;

public class KeyValueView extends LinearLayout {

    private TextView keyView;
    private TextView valueView;

    public KeyValueView(Context context) {
        super(context);
        initViews(context, null);
    }

    public KeyValueView(Context context, @Nullable AttributeSet attrs) {
        // Passes 0 as defStyleAttr, so no theme default style applies to this constructor.
        super(context, attrs, 0);
        initViews(context, attrs);
    }

    public KeyValueView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    private void initViews(Context context, @Nullable AttributeSet attrs){
        setOrientation(LinearLayout.VERTICAL);
        // Inflating with a null root discards the layout_* params of key_value_view's root, and
        // addView then uses default LinearLayout params.
        View view = LayoutInflater.from(context).inflate(R.layout.key_value_view, null);
        keyView = (TextView) view.findViewById(R.id.tv_key);
        valueView = (TextView) view.findViewById(R.id.tv_value);
        addView(view);

        if (attrs != null) {
            // Reads indices 0 and 1 of the styleable array as the key and value. An attribute that
            // is not set yields null, which leaves that text empty.
            TypedArray a = context.obtainStyledAttributes(attrs, Styleables.Styleable.KeyValueView);
            String keyText = a.getString(0);
            String valueText = a.getString(1);
            keyView.setText(keyText);
            valueView.setText(valueText);
        }
    }

    public void setKeyValue(String key, String value) {
        keyView.setText(key);
        valueView.setText(value);
    }
}
