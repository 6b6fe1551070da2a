package com.garsadex.pocket.main.activity2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom bar of LaunchActivity: a row of TabItems of equal width, one selected at a time. The tab
 * index is the position in which the tab was added.
 */
public class TabHost extends LinearLayout implements TabSelectListener {
    private final List<TabItem> tabs = new ArrayList<TabItem>();
    private int selected = -1;

    public TabHost(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public TabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Adds the tab at the end; the first tab added starts selected. */
    public void addTab(TabItem tab) {
        tab.setIndex(tabs.size());
        tabs.add(tab);
        addView(tab.getView(), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        if (selected < 0) {
            tab.select();
        }
    }

    public TabItem getTab(int index) {
        return tabs.get(index);
    }

    public int getTabCount() {
        return tabs.size();
    }

    public int getTabSelected() {
        return selected;
    }

    /** Called by a tab when it becomes selected: the one selected before is deselected. */
    @Override
    public void onTabSelect(int index, TabItem tab) {
        if (selected == index) {
            return;
        }
        int previous = selected;
        selected = index;
        if (previous >= 0 && previous < tabs.size()) {
            tabs.get(previous).hidden();
        }
    }
}
