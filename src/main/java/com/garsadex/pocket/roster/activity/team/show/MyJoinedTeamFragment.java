/*
 * Shows the teams the user has joined. Each resume and each JOINED_TEAM_CHANGE broadcast reloads
 * the groups from GroupDao on a new background thread. The UI thread then toggles the empty panel,
 * updates the count and replaces the adapter's contents. An extra header above the inherited count
 * header opens PublicTeamFragment in group_frgment and adds it to the back stack. Tapping a row
 * opens the group chat, first setting the TEAM_LIST tab for authentication and customer groups.
 */
package com.garsadex.pocket.roster.activity.team.show;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.garsadex.pocket.IM.ChatNavigator;
import com.garsadex.pocket.MainTabs;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.dao.GroupDao;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.pojo.GroupType;
import com.garsadex.pocket.utils.BroadcastUtils;
import com.garsadex.pocket.utils.FragmentUtils;
import com.garsadex.procuratorate.R;

import java.sql.SQLException;
import java.util.List;

public class MyJoinedTeamFragment extends BaseTeamShowFragment {

    /**
     * One receiver for the fragment's lifetime, so register and unregister refer to the same
     * object.
     */
    private final MyJoinedTeamChangeReceiver receiver = new MyJoinedTeamChangeReceiver();

    @Override
    protected void initViews(View v) {
        super.initViews(v);

        emptyTitle.setText(R.string.no_join_team);
        // Only the empty title is shown; the extra tip is hidden.
        noDataTip.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.JOINED_TEAM_CHANGE);
        // Registered once the activity exists and unregistered in onDestroy.
        BroadcastUtils.register(receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BroadcastUtils.unregister(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume shows changes made elsewhere when the user comes back.
        reloadGroups();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void addCountHeader() {
        // Added before super's count header, so this header sits at the top of the list.
        View header = inflater.inflate(R.layout.view_header_public_team, null);
        listView.getRefreshableView().addHeaderView(header);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction t = getFragmentManager().beginTransaction();
                PublicTeamFragment frg = new PublicTeamFragment();
                t.replace(R.id.group_frgment, frg);
                // The back stack entry lets Back return to the joined list.
                t.addToBackStack(null);
                FragmentUtils.commit(t);
            }
        });
        super.addCountHeader();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows carry no ViewHolder tag, so holder is null and the tap is ignored.
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder != null) {
            Group g = holder.group;
            if (g != null) {
                if (GroupType.AUTHENTICATION == g.type || GroupType.CUSTOMER == g.type) {
                    // selectedTab is a static field on MainTabs, read outside this fragment.
                    MainTabs.selectedTab = MainTabs.Tab.TEAM_LIST;
                }
                ChatNavigator cn = new ChatNavigator();
                cn.openGroupChatFromActivity(getActivity(), g);
            }
        }
    }

    protected void reloadGroups() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // isAdded is checked before the query and again on the UI thread, because the
                // fragment can detach while the query runs.
                if (isAdded()) {
                    try {
                        final List<Group> groups = GroupDao.RosterGroupService.getJoinedGroups();
                        final Activity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isAdded()) {
                                        // For example, 3 groups hide the panel, show a count of 3
                                        // and refill the list; null or empty results show the
                                        // panel, set the count to 0 and clear the list.
                                        if (groups != null && groups.size() > 0) {
                                            emptyLayout.setVisibility(View.GONE);
                                            countText.setText(getString(R.string.joined_group, groups.size()));
                                            // Both calls are made on the UI thread, so they run at
                                            // once and in this order.
                                            adapter.clearItems();
                                            adapter.addGroups(groups);
                                        } else {
                                            emptyLayout.setVisibility(View.VISIBLE);
                                            countText.setText(getString(R.string.joined_group, 0));
                                            adapter.clearItems();
                                        }
                                    }
                                }
                            });
                        }
                    } catch (SQLException e) {
                        // Query failures are logged and the list keeps its previous contents.
                        AppLogger.error("exception", Log.getStackTraceString(e));
                    } catch (IllegalStateException e) {
                        AppLogger.error("exception", Log.getStackTraceString(e));
                    }
                }
            }
        }).start();
    }

    class MyJoinedTeamChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The receiver is registered only for this action; the check keeps reloads limited to
            // it.
            if (action.equals(BroadcastActions.JOINED_TEAM_CHANGE)) {
                reloadGroups();
            }
        }
    }
}
