/*
 * Overloads that build ChooserParams by forwarding to the top-level ChooserFactory.createInRange
 * and filling defaults for arguments a caller leaves out. The nested class shares the name
 * ChooserFactory, so the top-level class is written fully qualified.
 */
package com.garsadex.pocket.roster.activity.chooser;

import android.app.Activity;

import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;

import java.util.List;

/** 文件组成员的选人参数。 */
public final class RosterChoosers {

    private RosterChoosers() {
    }

    public static final class ChooserFactory {
        private ChooserFactory() {
        }

        /**
         * Same as the nine-argument overload below, with no groups already chosen.
         */
        public static ChooserParams create(Activity activity, String title, List<Group> rangeGroups,
                List<Contact> rangeContacts, List<Contact> chosen, int options, boolean singleChoice,
                boolean confirmRequired) {
            return com.garsadex.pocket.roster.activity.chooser.ChooserFactory.createInRange(activity, title, rangeGroups,
                    rangeContacts, chosen, null, options, singleChoice, confirmRequired);
        }

        public static ChooserParams create(Activity activity, String title, List<Group> rangeGroups,
                List<Contact> rangeContacts, List<Contact> chosen, List<Group> chosenGroups, int options,
                boolean singleChoice, boolean confirmRequired) {
            return com.garsadex.pocket.roster.activity.chooser.ChooserFactory.createInRange(activity, title, rangeGroups,
                    rangeContacts, chosen, chosenGroups, options, singleChoice, confirmRequired);
        }

        /** chosen 为已选的人，rangeGroups 为可选的部门 */
        public static ChooserParams create(Activity activity, String title, List<Contact> chosen, List<Group> rangeGroups,
                int options) {
            // Only departments limit the range (the contact range is null), and no groups start
            // out chosen. The result is multiple choice and needs confirmation.
            return com.garsadex.pocket.roster.activity.chooser.ChooserFactory.createInRange(activity, title, rangeGroups,
                    null, chosen, null, options, false, true);
        }
    }
}
