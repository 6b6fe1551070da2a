package com.garsadex.pocket.main.activity2;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.acl.pojo.Privilege;
import com.garsadex.pocket.acl.service.PermissionChecker;
import com.garsadex.pocket.roster.activity.AdminAddUserActivity;
import com.garsadex.procuratorate.R;

/**
 * The title bar of LaunchActivity: it shows the name of the selected tab and, on the address book
 * tab, 添加成员 for those who manage the roster.
 */
public class TabTitleManager {
    private final LaunchActivity activity;
    private final View titleBar;
    private final TextView titleView;
    private final View addMemberView;
    private final String[] titles;
    private int index;

    public TabTitleManager(LaunchActivity activity) {
        this.activity = activity;
        titleBar = activity.findViewById(R.id.launch_title_bar);
        titleView = (TextView) activity.findViewById(R.id.launch_title_text);
        titles = new String[]{activity.getString(R.string.tab_message), activity.getString(R.string.tab_address_book),
                activity.getString(R.string.tab_app), activity.getString(R.string.tab_setting)};
        addMemberView = activity.findViewById(R.id.launch_title_add_member);
        addMemberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TabTitleManager.this.activity, AdminAddUserActivity.class);
                intent.putExtra("extra_tag", 1);
                TabTitleManager.this.activity.startActivity(intent);
            }
        });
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
        addMemberView.setVisibility(index == 1 && PermissionChecker.hasPrivilege(Privilege.PRVLG_MNG_ROSTER)
                ? View.VISIBLE : View.GONE);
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
