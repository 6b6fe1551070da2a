/*
 * Shows a tile made of a coloured shape, an icon and a label, whose layout resource
 * widget_entry_view is supplied by getLayout. The colour, icon and text are first read from XML
 * into fields, with a resource default for the colour. xmlTakeEffects then applies them to the
 * child views that initLayout found. The public setters write straight to those views and do
 * nothing before the views are found.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.Styleables;
import com.garsadex.pocket.uin.widget.shape.ShapeView;
import com.garsadex.procuratorate.R;

/***
 * 桌面图标式的点击块
 *
 */
public class EntryView extends DiyWidget {
    private ImageView iconView;
    private ShapeView shapeView;

    private TextView textView;

    private int color;

    /**
     * Stays null when no icon attribute is given, so xmlTakeEffects leaves the icon view
     * unchanged.
     */
    private Integer iconResId;

    private String text;

    public EntryView(Context context) {
        super(context);
    }

    public EntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EntryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EntryView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public void setColor(int color) {
        if (shapeView != null) {
            shapeView.setColor(color);
        }
    }

    public void setIcon(int res) {
        if (iconView != null) {
            iconView.setImageResource(res);
        }
    }

    public void setText(int res) {
        if (textView != null) {
            textView.setText(res);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.widget_entry_view;
    }

    @Override
    protected void initLayout(View rootView) {
        super.initLayout(rootView);
        shapeView = (ShapeView) rootView.findViewById(R.id.sv);
        iconView = (ImageView) rootView.findViewById(R.id.iv);
        textView = (TextView) rootView.findViewById(R.id.tv);
    }

    @Override
    protected void assignDefaultXml() {
        super.assignDefaultXml();
        /** 默认导航按钮颜色 */
        color = getResources().getColor(R.color.entry_view_default_color);

    }

    @Override
    protected void assignXml(AttributeSet attrs) {
        super.assignXml(attrs);
        if (attrs != null) {
            TypedArray tArray = context.obtainStyledAttributes(attrs, Styleables.Styleable.EntryView);
            if (tArray != null) {
                // Index 1 is the colour, 0 the icon and 2 the text. A missing colour keeps the
                // default from assignDefaultXml.
                color = tArray.getColor(1, color);
                // iconRes
                int tempIconRes = tArray.getResourceId(0, 0);
                if (tempIconRes != 0) {
                    iconResId = tempIconRes;
                }
                // text
                text = tArray.getString(2);
                tArray.recycle();
            }
        }
    }

    @Override
    protected void xmlTakeEffects() {
        super.xmlTakeEffects();
        final int entryMinWidth = getResources().getDimensionPixelSize(R.dimen.entry_view_min_width);
        // Both minimums use the same dimension, so the tile is at least that size in each
        // direction.
        setMinimumHeight(entryMinWidth);
        setMinimumWidth(entryMinWidth);
        // color
        shapeView.setColor(color);

        if (iconResId != null) {
            iconView.setImageResource(iconResId);
        }
        // text
        textView.setText(text);
    }
}
