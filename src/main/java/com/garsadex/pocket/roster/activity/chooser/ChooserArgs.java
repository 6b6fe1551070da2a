/*
 * Builds chooser params from a flat list of flags, as a web page caller supplies them, and maps
 * each flag onto the base ChooserParams. Most flags are copied into public fields, which apply()
 * later turns into holder settings. departOnly and the two filter lists go straight into the
 * extras bundle and the excluded-id set instead.
 */
package com.garsadex.pocket.roster.activity.chooser;

import android.app.Activity;

import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;

import java.util.List;

/** 网页调用的选人参数。 */
public final class ChooserArgs {

    private ChooserArgs() {
    }

    public static class ChooserParams extends com.garsadex.pocket.roster.activity.chooser.ChooserParams {

        /**
         * @param lockSelection  已选的不能改
         * @param excludeSelf    不能选自己
         * @param single         单选
         * @param showGroups     显示群组页
         * @param includeGroups  可以选部门
         * @param departOnly     只能选部门
         * @param contactOnly    只能选人
         * @param confirm        需要点确定
         * @param contacts       已选的人
         * @param groups         已选的部门
         * @param filterContacts 不能选的人
         * @param filterGroups   不能选的部门
         */
        public ChooserParams(Activity activity, int type, String title, boolean lockSelection, boolean excludeSelf,
                boolean single, boolean showGroups, boolean includeGroups, boolean departOnly, boolean contactOnly,
                boolean confirm, List<Contact> contacts, List<Group> groups, List<Contact> filterContacts,
                List<Group> filterGroups) {
            super(activity, type, title);
            setLockSelection(lockSelection);
            // The flag is negated here, and apply() negates it again into setExcludeSelf, so
            // excludeSelf true ends up as self excluded.
            this.canSelectSelf = !excludeSelf;
            this.singleChoice = single;
            // The names cross over: showGroups sets showGroupTab and includeGroups sets
            // showGroups. apply() combines both with contactOnly into EXTRA_SHOW_GROUPS, so either
            // one being false hides groups.
            this.showGroupTab = showGroups;
            this.showGroups = includeGroups;
            this.contactOnly = contactOnly;
            this.confirmRequired = confirm;
            this.contactList = contacts;
            this.groupList = groups;
            // The bundle is created only when absent, so the put below never runs on null.
            if (extras == null) {
                extras = new android.os.Bundle();
            }
            extras.putBoolean(EXTRA_DEPART_ONLY, departOnly);
            if (filterContacts != null) {
                for (Contact c : filterContacts) {
                    // Contacts are excluded by their bare decimal server id, which is the form
                    // ChooserCheckBinder.isExcluded looks up. Groups get a "g" prefix so equal
                    // numbers do not collide: contact 42 becomes "42" and group 42 becomes "g42".
                    getExcludedIds().add(String.valueOf(c.serverId));
                }
            }
            if (filterGroups != null) {
                for (Group g : filterGroups) {
                    getExcludedIds().add("g" + g.serverId);
                }
            }
        }
    }
}
