/*
 * Shows a screen where a team group is switched between two types, with the public option mapped
 * to GroupType.AUTHENTICATION and the secret option to GroupType.CUSTOMER. onCreate loads the
 * group by the server id passed in the intent and marks whichever of the two checkboxes matches
 * its current type. Tapping the other option opens a confirmation dialog from confirmStatusChange.
 * Confirming sets the new type on the shared teamGroup field and saves it through GroupDao. On
 * success the callback updates the checkboxes, refreshes and closes the activity; on error it
 * shows the localized error code in the progress message.
 */
package com.garsadex.pocket.roster.activity.team;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.dao.GroupDao;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.pojo.GroupType;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.procuratorate.R;

import java.sql.SQLException;

/**
 * 切换团队的公开/私密状态
 */
public class TeamStatusActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Stays null when the intent is missing, the lookup throws SQLException, or no group matches
     * the id; every later handler checks for null before using it.
     */
    private Group teamGroup;
    private ImageView secretCheckbox;
    private ImageView publicCheckbox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_status);

        TitleBar.create(this, this, this, this, R.string.team_status, this, ImageButton.class, R.drawable.new_back_btn);

        LinearLayout secretLayout = (LinearLayout) findViewById(R.id.secret_layout);
        LinearLayout publicLayout = (LinearLayout) findViewById(R.id.public_layout);
        secretLayout.setOnClickListener(this);
        publicLayout.setOnClickListener(this);
        secretCheckbox = (ImageView) findViewById(R.id.secret_checkbox);
        publicCheckbox = (ImageView) findViewById(R.id.public_checkbox);

        // A missing extra defaults to 0, so the lookup runs with server id 0 rather than being
        // skipped.
        Intent intent = getIntent();
        if (intent != null) {
            long teamGroupServerId = intent.getLongExtra("extra_team_group_server_id", 0L);
            try {
                teamGroup = GroupDao.RosterGroupService.getGroupByServerId(teamGroupServerId);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        // If the group is null or has any other type, neither branch runs and both checkboxes keep
        // the visibility set in the layout.
        if (teamGroup != null && teamGroup.type == GroupType.AUTHENTICATION) {
            secretCheckbox.setVisibility(View.GONE);
            publicCheckbox.setVisibility(View.VISIBLE);
        } else if (teamGroup != null && teamGroup.type == GroupType.CUSTOMER) {
            secretCheckbox.setVisibility(View.VISIBLE);
            publicCheckbox.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // view_title_left closes the screen; the two option rows only open the dialog when the
        // tapped type differs from the current one.
        switch (v.getId()) {
            case R.id.view_title_left:
                finish();
                break;
            case R.id.secret_layout:
                // Tapping the option that is already active does nothing, so no dialog or save
                // runs for an unchanged type.
                if (teamGroup != null && teamGroup.type != GroupType.CUSTOMER) {
                    confirmStatusChange(GroupType.CUSTOMER);
                }
                break;
            case R.id.public_layout:
                if (teamGroup != null && teamGroup.type != GroupType.AUTHENTICATION) {
                    confirmStatusChange(GroupType.AUTHENTICATION);
                }
                break;
        }
    }

    /**
     * Only AUTHENTICATION and CUSTOMER are handled; any other type builds a dialog but never shows
     * it.
     */
    private void confirmStatusChange(GroupType type) {
        MoaAlertDialog.Builder builder = new MoaAlertDialog.Builder(this);
        if (type == GroupType.AUTHENTICATION) {
            builder.setMessage(getString(R.string.modify_team_status_tip1));
            builder.setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (teamGroup == null) {
                        AppLogger.error("TeamStatusActivity", "team group is null");
                    } else {
                        try {
                            TeamStatusActivity.this.showProgress(R.string.modifying_team_status);
                            // The type is changed on the in-memory group before the save, and the
                            // same object is passed to updateGroup.
                            teamGroup.type = GroupType.AUTHENTICATION;
                            GroupDao.RosterGroupService.updateGroup(teamGroup,
                                    new Callback() {
                                        @Override
                                        public <T> void deliver(Callback.CallbackInfo<T> info) {
                                            // Once the activity is finishing or destroyed, the
                                            // result is ignored so no views or progress UI are
                                            // touched.
                                            if (isFinishing() || isActivityDestroyed()) {
                                                return;
                                            }

                                            // A null info matches neither branch, so the progress
                                            // UI is neither updated nor dismissed and the activity
                                            // stays open.
                                            if (info != null && info.error) {
                                                // On error the activity stays open and the loading
                                                // message shows the localized text for
                                                // info.errorCode.
                                                TeamStatusActivity.this.updateLoadingMessage(getLocalizedString(info.errorCode));
                                            } else if (info != null) {
                                                TeamStatusActivity.this.onRefresh();
                                                // The checkbox swap is posted to the UI thread
                                                // because the view changes are made from inside the
                                                // DAO callback.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        secretCheckbox.setVisibility(View.GONE);
                                                        publicCheckbox.setVisibility(View.VISIBLE);
                                                    }
                                                });
                                                TeamStatusActivity.this.finish();
                                            }

                                        }
                                    });
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        // The dialog is dismissed as soon as the save is started, without waiting
                        // for the callback.
                        builder.dismiss();
                    }
                }
            });
            builder.show();
        } else if (type == GroupType.CUSTOMER) {
            builder.setMessage(getString(R.string.modify_team_status_tip2));
            builder.setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (teamGroup == null) {
                        AppLogger.error("TeamStatusActivity", "team group is null");
                    } else {
                        try {
                            // Mirrors the AUTHENTICATION branch with the checkbox states reversed.
                            // This callback has no isFinishing or destroyed check before touching
                            // the UI.
                            TeamStatusActivity.this.showProgress(R.string.modifying_team_status);
                            teamGroup.type = GroupType.CUSTOMER;
                            GroupDao.RosterGroupService.updateGroup(teamGroup,
                                    new Callback() {
                                        @Override
                                        public <T> void deliver(Callback.CallbackInfo<T> info) {

                                            if (info != null && info.error) {
                                                TeamStatusActivity.this.updateLoadingMessage(getLocalizedString(info.errorCode));
                                            } else if (info != null) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        secretCheckbox.setVisibility(View.VISIBLE);
                                                        publicCheckbox.setVisibility(View.GONE);
                                                    }
                                                });
                                                TeamStatusActivity.this.onRefresh();
                                                TeamStatusActivity.this.finish();
                                            }

                                        }
                                    });
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        builder.dismiss();
                    }
                }
            });
            builder.show();
        }
    }
}
