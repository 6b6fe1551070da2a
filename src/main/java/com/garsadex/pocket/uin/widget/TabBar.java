/*
 * A row of equal-width tabs where at most one is selected at a time. addTab creates a TabBarItem
 * that shares one click listener, and that listener deselects the previous tab, selects the
 * clicked one and reports both by position. setSelectedTab goes through performClick, so selection
 * from code and from the user follow the same path and fire the same callbacks.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.garsadex.procuratorate.R;

/**
 * description: 标签条
 */
public class TabBar extends DiyWidget {

    private LinearLayout tabContainer;

    private TabSelectListener tabSelectListener;

    private View selectedTabView;

    private OnClickListener tabClickListener;

    public TabBar(Context context) {
        super(context);
    }

    public TabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TabBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void initMembers() {
        super.initMembers();
        tabClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the current tab does nothing and reports nothing, so no tab can be
                // deselected by clicking it.
                if (v != selectedTabView) {
                    //单选处理
                    if (selectedTabView != null) {
                        selectedTabView.setSelected(false);
                        if (tabSelectListener != null) {
                            // The old tab is reported with false before the new one with true.
                            tabSelectListener.onTabSelected(tabContainer.indexOfChild(selectedTabView), false);
                        }
                    }
                    v.setSelected(true);
                    selectedTabView = v;
                    if (tabSelectListener != null) {
                        tabSelectListener.onTabSelected(tabContainer.indexOfChild(v), true);
                    }
                }
            }
        };
    }

    @Override
    protected int getLayout() {
        return R.layout.widget_tab_bar;
    }

    @Override
    protected void initLayout(View rootView) {
        super.initLayout(rootView);
        tabContainer = (LinearLayout) rootView.findViewById(R.id.ll_container_of_tab_item);
    }

    //增加标签
    public void addTab(String name) {
        TabBarItem item = new TabBarItem(context);
        // The listener is read at this moment, so initMembers must already have built it when
        // addTab is called.
        item.setOnClickListener(tabClickListener);
        item.setTab(name);
        // Width 0 with weight 1 splits the row evenly, e.g. four tabs each get a quarter.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        params.weight = 1.0f;
        tabContainer.addView(item, params);
    }

    //改变选择项
    public void setSelectedTab(int index) {
        // Indexes at or past the count are ignored; an index that is already selected triggers
        // nothing.
        if (index < tabContainer.getChildCount()) {
            tabContainer.getChildAt(index).performClick();
        }
    }

    //修改标签文字
    public void setTabText(int index, String name) {
        if (index < tabContainer.getChildCount()) {
            // The cast holds for tabs made by addTab.
            TabBarItem tabBarItem = (TabBarItem) tabContainer.getChildAt(index);
            tabBarItem.setTab(name);
        }
    }


    public void setOnTabSelectChangedListener(TabSelectListener tabSelectListener) {
        this.tabSelectListener = tabSelectListener;
    }

    public interface TabSelectListener {
        void onTabSelected(int index, boolean isSelected);
    }
}
