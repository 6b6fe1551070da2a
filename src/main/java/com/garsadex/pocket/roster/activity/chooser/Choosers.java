/*
 * Builds a mixed person-and-department chooser request for older callers. The nested ChooserParams
 * subclass gives them the type name Choosers.ChooserParams, and create fills its fields directly
 * instead of going through createInRange.
 */
package com.garsadex.pocket.roster.activity.chooser;

import android.app.Activity;

import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;

import java.util.List;

/** 选人参数的旧入口。 */
public final class Choosers {

    private Choosers() {
    }

    public static class ChooserParams extends com.garsadex.pocket.roster.activity.chooser.ChooserParams {
        public ChooserParams(Activity activity, int type, String title) {
            super(activity, type, title);
        }
    }

    public static final class ChooserFactory {
        private ChooserFactory() {
        }

        /** 选人和部门，keyword 为标题，contacts、groups 为已选的 */
        public static ChooserParams create(Activity activity, String keyword, List<Contact> contacts, List<Group> groups) {
            // The type is passed as the enum's ordinal int, not as the constant.
            ChooserParams p = new ChooserParams(activity, ChooserType.TYPE_CHOOSE_MIX.ordinal(), keyword);
            // Both lists are assigned by reference, so the params share the caller's lists.
            p.contactList = contacts;
            p.groupList = groups;
            return p;
        }
    }
}
