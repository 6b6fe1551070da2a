/*
 * Shows a public team's name, member count, photo and owner, and lets the current user join it,
 * view its members or open its chat. onCreate binds the views, reads the team parcel and fills the
 * screen; the owner's contact arrives later through a refresh callback. joinTeam runs on a
 * background thread: it clears any local delete mark, sends an add-member request for the current
 * user and, on success, takes the new member count from the local database or the server before
 * swapping the join button for the joined button. That button's visibility then decides the extras
 * sent to the member list.
 */
package com.garsadex.pocket.roster.activity.team;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.IM.activity.refact.MoaChatActivity;
import com.garsadex.pocket.MainTabs;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.RosterNavigator;
import com.garsadex.pocket.roster.activity.team.show.ChangeTeamMemberActivity;
import com.garsadex.pocket.roster.callback.AddMembersTask;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.ContactGroup;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.pojo.GroupType;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.roster.service.GroupService2;
import com.garsadex.procuratorate.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class JoinPublicTeamActivity extends BaseImageCacheActivity implements View.OnClickListener{

    public static final String TAG = JoinPublicTeamActivity.class.getSimpleName();

    private ImageView backButton;
    private ImageView teamPhoto;
    private ImageView adminPhoto;
    private Button joinTeamButton;
    private Button joinTeamSuccessButton;
    private TextView teamNameView;
    private TextView teamMemberCountView;
    private RelativeLayout adminLayout;
    private RelativeLayout teamMemberLayout;

    /**
     * Team passed in as the team_group parcel. It is null if the extra is absent, in which case no
     * team details are filled in and joinTeam only logs an error.
     */
    private Group teamGroup;
    /**
     * Owner's contact, set by the refresh callback in loadTeamInfo; it is null until that callback
     * delivers one.
     */
    private Contact contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_public_team);
        // Views are bound and the team is read before loadTeamInfo, because that method writes
        // teamGroup's values into those views.
        initViews();
        readIntent();
        loadTeamInfo();
    }

    private void initViews() {
        backButton = (ImageView)findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        teamPhoto = (ImageView)findViewById(R.id.team_photo);
        adminPhoto = (ImageView)findViewById(R.id.admin_photo);
        joinTeamButton = (Button)findViewById(R.id.join_team_btn);
        joinTeamSuccessButton = (Button)findViewById(R.id.join_team_success_btn);
        teamNameView = (TextView)findViewById(R.id.team_name);
        adminLayout = (RelativeLayout)findViewById(R.id.admin_layout);
        adminLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // If the owner's contact has not arrived yet, the person detail opens with id 0.
                long personId = contact != null ? contact.serverId : 0;
                RosterNavigator.openPersonDetail((Context) JoinPublicTeamActivity.this,personId);
            }
        });

        teamMemberCountView = (TextView)findViewById(R.id.team_member_count);
        teamMemberLayout = (RelativeLayout)findViewById(R.id.team_member_layout);

        joinTeamButton.setOnClickListener(this);
        joinTeamSuccessButton.setOnClickListener(this);
        teamMemberLayout.setOnClickListener(this);
    }

    private void readIntent() {
        Intent intent = getIntent();
        if(intent != null) {
            teamGroup = (Group)intent.getParcelableExtra("team_group");
        }
    }

    private void loadTeamInfo() {
        if(teamGroup != null){
            try {
                teamNameView.setText(teamGroup.getName());
                // The member count fills the persons_count format string; joinTeam later rewrites
                // this text with the refreshed count.
                teamMemberCountView.setText(getString(R.string.persons_count, teamGroup.memberCount));
                PictureInfo info = PictureInfo.newGroupSmall(teamGroup.thumbLabel);
                imageCache.displayImage(info, teamPhoto);
                // The owner is looked up by groupOwnId. When a contact is delivered, its small
                // thumbnail and name are shown in the admin photo.
                ContactService.refreshContact(teamGroup.groupOwnId, new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> cb) {
                        contact = (Contact) cb.data;
                        if (contact != null) {
                            PictureInfo info = PictureInfo
                                    .newContactSmall(contact.thumbLabel);
                            imageCache.displayImage(info, contact.name, adminPhoto);
                        }
                    }
                }, false);

            } catch (SQLException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.team_member_layout:
                openMemberList();
                break;
            case R.id.join_team_btn:
                // joinTeam does database reads and writes and sends the add-member request, so it
                // runs off the main thread; its view changes are posted back with runOnUiThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        joinTeam();
                    }
                }).start();
                break;
            case R.id.join_team_success_btn:
                openChat();
                break;
            default:
                break;
        }
    }

    private void openChat() {
        GroupService2 gs2 = new GroupService2();
        // The chat opens with the group stored in the local database, not the parcel. If the group
        // is not stored locally yet, the tap does nothing.
        Group group = gs2.getGroup(teamGroup.serverId);
        if(group != null){
            // Only authentication and customer teams switch the main screen's selected tab to the
            // team list before the chat opens.
            if(GroupType.AUTHENTICATION == group.type||GroupType.CUSTOMER == group.type){
                MainTabs.selectedTab = MainTabs.Tab.TEAM_LIST;
            }
            Intent jumpIntent = new Intent(this, MoaChatActivity.class);
            jumpIntent.putExtra("type", "group");
            jumpIntent.putExtra("entity", group);
            startActivity(jumpIntent);
        }
    }

    private void openMemberList() {
        Intent intent = new Intent(this, ChangeTeamMemberActivity.class);
        if(teamGroup != null){
            // The cast selects the String overload of putExtra, because a bare null would match
            // several overloads and would not compile.
            intent.putExtra("extra_team_member_action", (String)null);
            intent.putExtra("extra_team_id", teamGroup.getServerId());
            intent.putExtra("extra_team_group", teamGroup);
            // The joined button stands for membership here. joinTeam makes it visible after a
            // successful join, and while it is hidden the member screen also gets the relation
            // flag and the public type.
            if(joinTeamSuccessButton.getVisibility() != View.VISIBLE){
                intent.putExtra("extra_team_relation", true);
                intent.putExtra("type", "public");
            }
        }
        startActivity(intent);
    }

    /**
     * Builds one membership entry linking the current user to this team and submits it through
     * AddMembersTask; when teamGroup is null, it only logs.
     */
    private void joinTeam() {
        if(teamGroup == null){
            AppLogger.error(TAG, "mTeamGroup is null");
        }else{

            List<ContactGroup> toAddGroups = new ArrayList<ContactGroup>();

            ContactGroup cg = new ContactGroup();
            cg.contactServerId = MoaApplication.getInstance2().getCurrentUserId();
            cg.relatedSId = teamGroup.serverId;
            cg.contact = MoaApplication.getInstance2().getCurrentContact();
            // The group attached to the request is marked not deleted, matching the local restore
            // below.
            teamGroup.setDelete(IsDelete.NO);
            cg.group = teamGroup;
            toAddGroups.add(cg);
            showProgress(R.string.joining);

            // 本地已标记删除的团队恢复为未删除
            GroupService2 gs2 = new GroupService2();
            Group g = gs2.getGroup(teamGroup.serverId);
            // A local copy marked deleted is set back to not deleted and saved before the request
            // is sent. A missing copy, or one not marked deleted, is left untouched.
            if(g != null && g.isDelete == IsDelete.YES){
                g.isDelete = IsDelete.NO;
                gs2.updateGroup(g);
            }
            try {
                new AddMembersTask().addMembers(toAddGroups, null, new Callback() {

                    @Override
                    public <T> void deliver(final CallbackInfo<T> cb) {
                        // For a closing activity, onRefresh still runs, but no views are touched.
                        if (isFinishing() || isActivityDestroyed()) {
                            onRefresh();
                            return;
                        }

                        if(cb == null){
                            onRefresh();
                        }else{
                            // On error, the progress text is replaced by the message ErrorMessages
                            // gives for the code, and the join button stays visible.
                            if(cb.error){
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        updateLoadingMessage(new ErrorMessages().getErrorMessage(JoinPublicTeamActivity.this, cb.errorCode));
                                    }
                                });

                            }else{
                                if(teamGroup != null){
                                    //这里从数据库中查找是不是已经是团队成员
                                    GroupService2 gs2 = new GroupService2();
                                    // The count shown after joining comes from the local database
                                    // when the group is there. Otherwise it comes from a server
                                    // fetch whose errors are ignored, which leaves the old count
                                    // and the join button in place.
                                    Group groupInDb = gs2.getGroup(teamGroup.serverId);
                                    if(groupInDb != null){
                                        teamGroup.memberCount = groupInDb.memberCount;
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                joinTeamButton.setVisibility(View.GONE);
                                                joinTeamSuccessButton.setVisibility(View.VISIBLE);
                                                teamMemberCountView.setText(getString(R.string.persons_count, teamGroup.memberCount));
                                            }
                                        });
                                    }else{
                                        //本地没有查到，这里直接拉取一次
                                        gs2.fetchGroup(teamGroup.getServerId(), new Callback() {

                                            @Override
                                            public <T> void deliver(CallbackInfo<T> cb) {
                                                if(cb == null || cb.error){
                                                    //ignore
                                                }else if(cb.data != null){
                                                    final Group g = (Group)cb.data;
                                                    if(g != null){
                                                        teamGroup.memberCount = g.memberCount;
                                                        runOnUiThread(new Runnable() {

                                                            @Override
                                                            public void run() {
                                                                joinTeamButton.setVisibility(View.GONE);
                                                                joinTeamSuccessButton.setVisibility(View.VISIBLE);
                                                                teamMemberCountView.setText(getString(R.string.persons_count, teamGroup.memberCount));
                                                            }
                                                        });

                                                    }
                                                }

                                            }
                                        });

                                    }
                                }

                                // Reached on success only, after the local lookup or after
                                // fetchGroup has been called.
                                onRefresh();
                            }
                        }
                    }
                });
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
}
