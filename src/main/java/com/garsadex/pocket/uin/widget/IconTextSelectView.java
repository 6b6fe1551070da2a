/*
 * Selectable option cell inflated from a layout that holds a text label, an icon and a root
 * container, with the icon also serving as the selection marker. initLayout binds the three views,
 * and the setters use them directly, so they expect initLayout to have run; setEnabled is the one
 * that checks each view for null first.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.procuratorate.R;

public class IconTextSelectView extends DiyWidget {

    private TextView textView;
    private ImageView iconView;
    private RelativeLayout rootLayout;

    public IconTextSelectView(Context context) {
        super(context);
    }

    public IconTextSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconTextSelectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getLayout() {
        return R.layout.widget_invoice_type;
    }

    @Override
    protected void initLayout(View convertView) {
        super.initLayout(convertView);
        textView = (TextView) convertView.findViewById(R.id.tv);
        iconView = (ImageView) convertView.findViewById(R.id.iv);
        rootLayout = (RelativeLayout) convertView.findViewById(R.id.rl_root);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // GONE rather than INVISIBLE, so an unselected cell gives up the icon's space in the
        // layout.
        iconView.setVisibility(selected ? VISIBLE : GONE);
    }

    public void setText(int resId) {
        textView.setText(resId);
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setContentBg(int resId) {
        rootLayout.setBackgroundResource(resId);
    }

    public void setTextColorList(ColorStateList colorList) {
        textView.setTextColor(colorList);
    }

    public void setTextSize(int size) {
        // The size is in raw pixels, not sp: passing 30 gives 30 px whatever the user's font
        // scale.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Passes the state to each child so their state-list colors and backgrounds follow it; the
        // null checks cover calls made before initLayout has bound the children.
        super.setEnabled(enabled);
        if (textView != null) {
            textView.setEnabled(enabled);
        }
        if (iconView != null) {
            iconView.setEnabled(enabled);
        }
        if (rootLayout != null) {
            rootLayout.setEnabled(enabled);
        }
    }
}
