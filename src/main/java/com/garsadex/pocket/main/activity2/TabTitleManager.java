package com.garsadex.pocket.main.activity2;

import android.view.View;
import android.widget.TextView;

import com.garsadex.procuratorate.R;

/**
 * The title bar of LaunchActivity: it shows the name of the selected tab.
 */
public class TabTitleManager {
    private final LaunchActivity activity;
    private final View titleBar;
    private final TextView titleView;
    private final String[] titles;
    private int index;

    public TabTitleManager(LaunchActivity activity) {
        this.activity = activity;
        titleBar = activity.findViewById(R.id.launch_title_bar);
        titleView = (TextView) activity.findViewById(R.id.launch_title_text);
        titles = new String[]{activity.getString(R.string.tab_message), activity.getString(R.string.tab_address_book),
                activity.getString(R.string.tab_app), activity.getString(R.string.tab_setting)};
    }

    /** Shows the title of the tab at index; other indexes are ignored. */
    public void showTitle(int index) {
        if (index < 0 || index >= titles.length) {
            return;
        }
        this.index = index;
        if (titleView != null) {
            titleView.setText(titles[index]);
        }
    }

    /** A tab page came to the front: its title is shown when that tab is the selected one. */
    public void showBadge(int tabIndex) {
        if (activity.getSelectedTab() == tabIndex) {
            showTitle(tabIndex);
        }
    }

    public void refreshTitle() {
        showTitle(index);
    }

    public void setTitleEnabled(boolean enabled) {
        if (titleBar != null) {
            titleBar.setEnabled(enabled);
        }
        if (titleView != null) {
            titleView.setEnabled(enabled);
        }
    }
}
