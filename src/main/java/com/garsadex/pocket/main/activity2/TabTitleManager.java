package com.garsadex.pocket.main.activity2;

import android.view.View;
import android.widget.TextView;

import com.garsadex.procuratorate.R;

/**
 * The title bar of LaunchActivity: the name of the selected tab and a count badge beside it.
 */
public class TabTitleManager {
    private final View titleBar;
    private final TextView titleView;
    private final TextView badgeView;
    private final String[] titles;
    private int index;
    private int badgeCount;

    public TabTitleManager(LaunchActivity activity) {
        titleBar = activity.findViewById(R.id.launch_title_bar);
        titleView = (TextView) activity.findViewById(R.id.launch_title_text);
        badgeView = (TextView) activity.findViewById(R.id.launch_title_badge);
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

    /** A count of 0 or less hides the badge; more than 99 shows "99+". */
    public void showBadge(int count) {
        badgeCount = count;
        if (badgeView == null) {
            return;
        }
        if (count <= 0) {
            badgeView.setVisibility(View.GONE);
        } else {
            badgeView.setText(count > 99 ? "99+" : String.valueOf(count));
            badgeView.setVisibility(View.VISIBLE);
        }
    }

    public void refreshTitle() {
        showTitle(index);
        showBadge(badgeCount);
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
