/*
 * Shows a fixed list of location times for contacts chosen beforehand. A tap posts one
 * WtTimeLineEvent with a row per contact, all using the tapped time, and then closes the screen.
 * Contacts come from the application's roster chooser when has_choose_type is 1. The times come
 * from the request_bundle extra, or straight from the intent when there is no bundle.
 * WorkTrackTimeSelectManagerActivity also uses the two static helpers.
 */
package com.garsadex.pocket.worktrack.activity.manager;

import android.content.Intent;
import android.os.Bundle;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.uin.common.BaseListTemplateNetActivity;
import com.garsadex.pocket.worktrack.event.WtTimeLineEvent;
import com.garsadex.pocket.worktrack.pojo.WtLocationTime;
import com.garsadex.pocket.worktrack.vo.WtUserTimeLineVo;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置中给新选的员工选定位时间：选人后进入，点一个定位时间即把这些员工连同该时间加到员工列表。
 */
public class WorkTrackTimeSelectListSettingsActivity extends WorkTrackTimeListSettingsActivity {

    /**
     * Starts empty, so the list shows nothing when no times are passed in.
     */
    private ArrayList<WtLocationTime> selectTimes = new ArrayList<WtLocationTime>();
    private List<Contact> chosenContacts = new ArrayList<Contact>();

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        chosenContacts = readChosenContacts(intent);
        Bundle bundle = intent.getBundleExtra("request_bundle");
        // When request_bundle is present only the bundle is read; the top-level extra is used only
        // when there is no bundle.
        ArrayList<WtLocationTime> times = bundle != null ? bundle.<WtLocationTime>getParcelableArrayList("action_wt_location_vo_list")
                : intent.<WtLocationTime>getParcelableArrayListExtra("action_wt_location_vo_list");
        if (times != null) {
            selectTimes = times;
        }
        return super.parseIntentExtras(intent);
    }

    @Override
    protected BaseListTemplateNetActivity<WtLocationTime>.TaskResult createDefaultListConfig() {
        // The list is never fetched here; it is always the times that were passed in.
        return new TaskResult(false, 100, selectTimes);
    }

    @Override
    protected void onTimeClick(WtLocationTime timeLine) {
        EventBus.getDefault().post(new WtTimeLineEvent(1, buildTimeLines(chosenContacts, timeLine)));
        finish();
    }

    /** 选人界面选中的员工(has_choose_type 为 1 时) */
    static List<Contact> readChosenContacts(Intent intent) {
        List<Contact> contacts = new ArrayList<Contact>();
        // Any other has_choose_type, including a missing one, gives an empty list.
        if (intent.getIntExtra("has_choose_type", 0) == 1) {
            List<Contact> selected = MoaApplication.getInstance2().getRosterChooser().getSelectedContacts();
            if (selected != null) {
                // Copies the chooser's selection into a new list.
                contacts.addAll(selected);
            }
        }
        return contacts;
    }

    /** 每个员工一行，用所选的定位时间 */
    static ArrayList<WtUserTimeLineVo> buildTimeLines(List<Contact> contacts, WtLocationTime time) {
        ArrayList<WtUserTimeLineVo> vos = new ArrayList<WtUserTimeLineVo>();
        // Null contacts are skipped, so the result can be shorter than the input, and every row
        // shares the same time object.
        for (Contact contact : contacts) {
            if (contact == null) {
                continue;
            }
            WtUserTimeLineVo vo = new WtUserTimeLineVo();
            vo.contact = contact;
            // pid and serverId both take the contact's serverId.
            vo.pid = contact.serverId;
            vo.serverId = contact.serverId;
            vo.locationTime = time;
            vos.add(vo);
        }
        return vos;
    }
}
