/*
 * Shows a paged list of public teams and sends a tapped team either to its group chat or to a join
 * screen. loadTeams queries GroupService2 on a new thread with the current cursor, and
 * loadCallback receives the page, keeps only AUTHENTICATION groups, and updates the list, count
 * header and panels on the UI thread. The loadType and cursor fields are shared between the
 * request and the callback, so the type set by the last loadTeams call decides whether the
 * callback replaces or appends items. Pull-up loading stays enabled until a page shorter than 20
 * arrives.
 */
package com.garsadex.pocket.roster.activity.team.show;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.IM.ChatNavigator;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.activity.team.JoinPublicTeamActivity;
import com.garsadex.pocket.roster.dao.ContactGroupDao;
import com.garsadex.pocket.roster.dao.GroupDao;
import com.garsadex.pocket.roster.net.GroupListResult;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.pojo.GroupType;
import com.garsadex.pocket.roster.service.GroupService2;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PublicTeamFragment extends BaseTeamShowFragment {


    public static final String LOG_TAG = PublicTeamFragment.class.getSimpleName();

    // 2000: reload from the first page, 1000: load the next page
    private int loadType = 2000;
    /**
     * Paging position sent with each query; reset to 0 on a reload and replaced by the cursor of
     * every non-null server result.
     */
    private long cursor = 0;
    

    /**
     * Callable from any thread: the change is posted to the UI thread, and nothing happens once
     * the fragment has no activity. The three arguments are visibility constants for the list, the
     * empty layout and the error tip.
     */
    private void setPanelVisibility(final int listViewVisibility, final int emptyLayoutVisibility, final int tipVisibility) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                listView.setVisibility(listViewVisibility);
                emptyLayout.setVisibility(emptyLayoutVisibility);
                emptyTip.setVisibility(tipVisibility);
            }
        });
    }
    
    
    @Override
    protected void onClickEmptyRefresh() {
        // The empty-state refresh always restarts from the first page.
        loadTeams(2000);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The first load is a reload, which re-enables pull-up loading anyway and clears the
        // adapter before the request starts.
        listView.setPullLoadEnabled(true);
        loadTeams(2000);
        
        return view;
    }
    
    

    @Override
    protected void setupEmptyRefresh() {
        super.setupEmptyRefresh();
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            // Pull-down does nothing; a full reload happens only through the empty-state refresh.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up continues from the cursor kept from the previous page.
                loadTeams(1000);
            }

        });
    }


    @Override
    public void onStart() {
        super.onStart();
    }


    protected void loadTeams(int type) {
        this.loadType = type;
        // A reload resets the cursor and clears the list first, so the callback's result starts a
        // fresh list.
        if(loadType == 2000){
            cursor = 0;
            adapter.clearItems();
            showLoading("");
            listView.setPullLoadEnabled(true);
        }
        // The service call may touch the database, so it runs off the UI thread. A SQLException is
        // only printed, and then the callback may never run.
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                try {
                    new GroupService2().queryPublicTeams(cursor, loadCallback);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                
            }
        }).start();
            
    }
    
    
    @Override
    protected void addCountHeader() {
        // Builds the header row that shows the count of listed teams; it starts at 0 and the
        // callback rewrites it after each page.
        View view = inflater.inflate(R.layout.view_header_team_count_section, null);
        ImageView toplineView = (ImageView) view.findViewById(R.id.top_line);
        toplineView.setVisibility(View.GONE);
        
        countText = (TextView) view.findViewById(R.id.public_team_count);
        
        countText.setText(getString(R.string.public_team_count, 0));
        
        listView.getRefreshableView().addHeaderView(view);
    }
    
    private Callback loadCallback = new Callback() {

        @SuppressWarnings("unchecked")
        @Override
        public <T> void deliver(CallbackInfo<T> info) {
            // Every result dismisses the loading indicator, including null and error results.
            dismissLoading();

            // A missing or failed result hides both the list and the empty layout and shows only
            // the error tip.
            if (info == null) {
                setPanelVisibility(View.GONE, View.GONE, View.VISIBLE);
                return;
            }

            if (info.error) {
                setPanelVisibility(View.GONE, View.GONE, View.VISIBLE);
            } else {

                GroupListResult result = (GroupListResult) info.data;
                // Groups are filtered here, so a page of 20 from the server can yield fewer
                // entries; paging follows the size of the server page.
                final List<Group> teams2 = new ArrayList<Group>();
                if (result != null) {
                    // The cursor is stored before filtering, so the next page follows the server's
                    // position even when none of this page's groups are kept.
                    cursor = result.cursor;
                    final long serverTotal = result.total;

                    final List<Group> teams;
                    teams = result.groups;

                    if ((teams != null)) {
                        
                        for(Group g : teams){
                            // Groups are compared by enum ordinal. For example, with 20 groups of
                            // which 5 are AUTHENTICATION, only those 5 are added.
                            if(g != null && g.type.ordinal() ==  GroupType.AUTHENTICATION.ordinal()){
                                teams2.add(g);
                            }
                        }
                    }
                }
                
                
                // The page size is taken from the unfiltered list: in the 20-to-5 example above it
                // is 20, so pull-up loading stays on.
                final int pageSize = (result != null && result.groups != null) ? result.groups.size() : 0;
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The fragment may have been detached while the request ran, and getString
                        // and the views would then be unusable.
                        if (!isAdded()) {
                            return;
                        }
                        
                        if (teams2 != null && teams2.size() > 0) {
                            setPanelVisibility(View.VISIBLE, View.GONE, View.GONE);
                            
                            // The list is cleared again here because an append could have arrived
                            // between the reload's clear and this result.
                            if (loadType == 2000) {
                                adapter.clearItems();
                            }
                            
                            adapter.addGroups(teams2);
                            
                            countText.setText(getString(R.string.public_team_count, adapter.getCount()));
                        } else if (loadType == 2000) {
                            setPanelVisibility(View.GONE, View.VISIBLE, View.GONE);
                            
                            countText.setText(getString(R.string.public_team_count, 0));
                        }
                        
                        // fewer than a full page of 20 means there is nothing more to load
                        if(pageSize < 20){
                            listView.setPullLoadEnabled(false);
                        }
                        
                        // Ends the pull-up spinner on every successful result, whether or not
                        // items were added.
                        listView.onPullUpRefreshComplete();
                    }
                    
                });
                
            }
        }

        
    };
    
    
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's ViewHolder carries the group; a row without one is only logged.
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        Group teamGroup = null;
        if (viewHolder == null || viewHolder.group == null) {
            AppLogger.error(LOG_TAG, "illegal arguments teamgroup");
            return;
        }
        
        boolean isGroupUser = false;
        // 如果是群里面的人，就跳转到聊天界面
        long uid = MoaApplication.getInstance2().getCurrentUserId();
        try {
            // A database error leaves isGroupUser false, so the user is sent to the join screen.
            isGroupUser = ContactGroupDao.INSTANCE.isMember(uid, viewHolder.group.getServerId());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (isGroupUser) {  // 直接跳转到聊天界面
            teamGroup = viewHolder.group;
            if(teamGroup != null){
                Group group = null;
                try {
                    // The chat is opened with the locally stored copy of the group, looked up by
                    // server id, instead of the list item.
                    group = GroupDao.INSTANCE.queryByServerId(teamGroup.getServerId());
                    new ChatNavigator().openGroupChatFromActivity(getActivity(), group);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            
        } else {
            // 跳到群里面，然后申请加入
            teamGroup = viewHolder.group;
            if(teamGroup != null){
                Intent intent = new Intent(getActivity(), JoinPublicTeamActivity.class);
                // The join screen receives the list's group object under the "team_group" extra.
                intent.putExtra("team_group", teamGroup);
                startActivity(intent);
            }
            
        }
        
        
    }
}
