/*
 * Static entry points that build ChooserParams by forwarding every argument to the top-level
 * ChooserFactory.createInRange and filling defaults for the ones a caller leaves out. The nested
 * class is also named ChooserFactory and hides the top-level one, so calls to it are written fully
 * qualified.
 */
package com.garsadex.pocket.roster.activity.chooser;

import android.app.Activity;

import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;

import java.util.List;

/** 文件组成员的选人参数。 */
public final class ChooserUtils {

    private ChooserUtils() {
    }

    public static final class ChooserFactory {
        private ChooserFactory() {
        }

        public static ChooserParams buildParams(Activity activity, String title, List<Group> rangeGroups,
                List<Contact> rangeContacts, List<Contact> chosen, List<Group> chosenGroups, int options,
                boolean singleChoice, boolean confirmRequired) {
            return com.garsadex.pocket.roster.activity.chooser.ChooserFactory.createInRange(activity, title, rangeGroups,
                    rangeContacts, chosen, chosenGroups, options, singleChoice, confirmRequired);
        }

        /**
         * Same as the nine-argument overload above, with no groups already chosen (chosenGroups
         * passed as null).
         */
        public static ChooserParams buildParams(Activity activity, String title, List<Group> rangeGroups,
                List<Contact> rangeContacts, List<Contact> chosen, int options, boolean singleChoice,
                boolean confirmRequired) {
            return com.garsadex.pocket.roster.activity.chooser.ChooserFactory.createInRange(activity, title, rangeGroups,
                    rangeContacts, chosen, null, options, singleChoice, confirmRequired);
        }

        /** 选人和部门，contacts、groups 为已选的 */
        public static ChooserParams buildParams(Activity activity, String title, List<Contact> contacts, List<Group> groups) {
            // There is no range limit (null range groups and contacts) and options are 0. The
            // result is multiple choice and must be confirmed.
            return com.garsadex.pocket.roster.activity.chooser.ChooserFactory.createInRange(activity, title, null, null,
                    contacts, groups, 0, false, true);
        }
    }
}
