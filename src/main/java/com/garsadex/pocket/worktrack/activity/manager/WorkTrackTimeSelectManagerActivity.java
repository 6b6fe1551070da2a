/*
 * Same flow as the settings variant for newly chosen contacts, except that it starts
 * WorkTrackStaffListManagerActivity with the built rows instead of posting an event. With
 * CLEAR_TOP and SINGLE_TOP, an instance of that activity already in the task is brought back and
 * receives the rows through onNewIntent, and this screen then closes.
 */
package com.garsadex.pocket.worktrack.activity.manager;

import android.content.Intent;

import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.worktrack.pojo.WtLocationTime;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理中给新选的员工选定位时间：点一个定位时间即带着这些员工回到员工列表(onNewIntent)。
 */
public class WorkTrackTimeSelectManagerActivity extends WorkTrackTimeListManagerActivity {

    private List<Contact> chosenContacts = new ArrayList<Contact>();

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        // Reads the contacts picked in the roster chooser through the same helper as the settings
        // variant.
        chosenContacts = WorkTrackTimeSelectListSettingsActivity.readChosenContacts(intent);
        return super.parseIntentExtras(intent);
    }

    @Override
    protected void onTimeClick(WtLocationTime timeLine) {
        Intent intent = new Intent(this, WorkTrackStaffListManagerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putParcelableArrayListExtra("action_wt_user_time_line_vo_list",
                WorkTrackTimeSelectListSettingsActivity.buildTimeLines(chosenContacts, timeLine));
        startActivity(intent);
        finish();
    }
}
