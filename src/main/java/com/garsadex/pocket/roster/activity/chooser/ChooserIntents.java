/*
 * Builds chooser params for picking file-group members. It delegates to
 * ChooserFactory.createInRange with options 0 and multi-select, then adds the two all-members
 * settings on top.
 */
package com.garsadex.pocket.roster.activity.chooser;

import android.app.Activity;

import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;

import java.util.List;

/** 文件组成员的选人参数。 */
public final class ChooserIntents {

    private ChooserIntents() {
    }

    public static final class ChooserFactory {
        private ChooserFactory() {
        }

        /**
         * @param allSelected  已选全体成员
         * @param canSelectAll 可以选全体成员
         */
        public static ChooserParams buildParam(Activity activity, String title, List<Group> rangeGroups,
                List<Contact> rangeContacts, List<Contact> chosen, List<Group> chosenGroups, boolean allSelected,
                boolean canSelectAll, boolean confirmRequired) {
            ChooserParams p = com.garsadex.pocket.roster.activity.chooser.ChooserFactory.createInRange(activity, title,
                    rangeGroups, rangeContacts, chosen, chosenGroups, 0, false, confirmRequired);
            // apply() reads this flag and, only when it is true, marks all members chosen
            // app-wide. setIncludeAll, by contrast, goes straight to the holder without waiting
            // for apply().
            p.allSelected = allSelected;
            p.setIncludeAll(canSelectAll);
            return p;
        }
    }
}
