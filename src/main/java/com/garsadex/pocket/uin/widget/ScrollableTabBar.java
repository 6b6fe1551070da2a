/*
 * A SelectableHorizontalScrollbar whose tabs are centred TextViews built by addTextTab.
 * applyAttributes loads item padding and text size from dimension resources, and each new tab
 * copies them, with a state color selector, before going to addItem, so a later change to
 * itemPadding reaches only tabs added afterwards.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.garsadex.procuratorate.R;

/**
 * 带有滑动效果的标签页
 */
public class ScrollableTabBar extends SelectableHorizontalScrollbar {

    // values
    private int itemPadding;
    private int itemTextSize;

    public ScrollableTabBar(Context context) {
        super(context);
    }

    public ScrollableTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollableTabBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public ScrollableTabBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void applyAttributes(AttributeSet attrs) {
        // super runs first; these two values come from resources, not from attrs.
        super.applyAttributes(attrs);
        Resources rs = getResources();
        itemPadding = rs.getDimensionPixelSize(R.dimen.public_tab_item_padding);
        itemTextSize = rs.getDimensionPixelSize(R.dimen.public_tab_item_txt_size);
    }

    public void addTextTab(String tabText) {
        TextView item = new TextView(getContext());
        // Pixel units, since getDimensionPixelSize already converted the dimension; the default sp
        // unit would scale it again.
        item.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);
        item.setGravity(Gravity.CENTER);
        item.setPadding(itemPadding, 0, itemPadding, 0);
        item.setTextColor(getResources().getColorStateList(R.color.selector_txt_color_of_scrollable_tab_bar));
        item.setText(tabText);
        addItem(item);
    }
    
    /**
     * 设置item的左右padding<br>
     * 注意在addTextTab之前调用
     */
    public void setItemPadding(int padding){
    	this.itemPadding = padding;
    }
}
