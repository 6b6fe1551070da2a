/*
 * A single tab with a name and a bottom line; selection marks the name as selected and shows the
 * line only for the selected tab.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.garsadex.procuratorate.R;

/**
 * description: 标签条目
 */
public class TabBarItem extends DiyWidget {

    private TextView nameView;

    private View bottomLine;

    public TabBarItem(Context context) {
        super(context);
    }

    public TabBarItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabBarItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getLayout() {
        return R.layout.widget_tab_bar_item;
    }

    @Override
    protected void initLayout(View rootView) {
        super.initLayout(rootView);
        nameView = (TextView) rootView.findViewById(R.id.tv_name_of_tab_item);
        // Both views are found here, so setTab and setSelected need initLayout to have run.
        bottomLine = rootView.findViewById(R.id.v_bottom_line_of_tab_item);
    }

    public void setTab(String tab) {
        nameView.setText(tab);
    }

    @Override
    public void setSelected(boolean selected) {
        // Super is called so the root view's state also changes.
        super.setSelected(selected);
        nameView.setSelected(selected);
        // GONE takes the line out of the layout for unselected tabs instead of only hiding it.
        bottomLine.setVisibility(selected ? VISIBLE : GONE);
    }
}
