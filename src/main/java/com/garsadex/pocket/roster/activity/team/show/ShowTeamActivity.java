/*
 * Hosts the team fragments in one container and keeps the title bar in step with whichever
 * fragment is on top. onCreate must set up the fragment manager and the title bar before the first
 * fragment is committed, because the back-stack listener uses both. The first fragment is itself
 * put on the back stack, so a count of 1 means only that fragment remains. Popping past it would
 * leave an empty container, so the left title button and the back key both leave the activity at
 * that point instead.
 */
package com.garsadex.pocket.roster.activity.team.show;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.main.MainIntentManager;
import com.garsadex.pocket.roster.activity.team.create.CreateModifyTeamActivity;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.FragmentUtils;
import com.garsadex.procuratorate.R;

/**
 * 我的群 、 公开群
 */
public class ShowTeamActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Sent as "extra_from" so the create screen can tell that it was opened from here.
     */
    public static String FROM_TAG = "ShowTeamActivity";

    private TitleBar titleBar;

    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_group);
        watchBackStack();
        setupTitleBar();
        showMyTeamsFragment();

    }

    private void watchBackStack() {

        fragmentManager = getSupportFragmentManager();

        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {

                // 0 is View.VISIBLE; only the matching button is shown, and neither branch hides
                // the other button.
                Fragment current = fragmentManager.findFragmentById(R.id.group_frgment);
                if (current instanceof PublicTeamFragment) {
                    titleBar.setLeftVisibility(0);
                    titleBar.setCenterTextResource(R.string.public_group);
                } else if (current instanceof MyJoinedTeamFragment) {
                    titleBar.setRightVisibility(0);
                    titleBar.setCenterTextResource(R.string.new_group_name);
                }

            }
        });
    }

    private void showMyTeamsFragment() {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Starts with the joined-teams fragment; it is added to the back stack so the listener
        // sets its title and right button.
        ft.replace(R.id.group_frgment, new MyJoinedTeamFragment());
        ft.addToBackStack(null);
        FragmentUtils.commit(ft);
    }

    private void setupTitleBar() {
        titleBar = TitleBar.create(this, this, this, this, R.string.new_group_name, this, ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER, TextView.class, R.string.create_new_group);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.view_title_left:
            // The left title button with one entry reopens the main screen at index 1 before
            // finishing, while the back key with one entry only finishes.
            if (fragmentManager.getBackStackEntryCount() > 1) { // 考虑是不是有回退的fragment
                fragmentManager.popBackStackImmediate();
            } else {
                new MainIntentManager().startAtIndex(this, 1, "show_team");
                finish();
            }
            break;
        case R.id.view_title_right: {
            Intent intent = new Intent(this, CreateModifyTeamActivity.class);
            intent.putExtra("extra_from", FROM_TAG);
            startActivity(intent);
            ActivityUtils.applyTransition(ShowTeamActivity.this);
            break;
        }

        default:
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStackImmediate();
        } else {
            finish();
        }
    }
}
