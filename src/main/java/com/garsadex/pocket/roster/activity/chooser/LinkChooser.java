/*
 * Builds the chooser request for picking add-sign people. It chooses persons only, shows people
 * already picked as disabled, and carries the caller's mode flag both in extras and as the request
 * code.
 */
package com.garsadex.pocket.roster.activity.chooser;

import android.app.Activity;

import com.garsadex.pocket.roster.pojo.Contact;

import java.util.List;

/** 加签：选择加签人。 */
public final class LinkChooser {

    private LinkChooser() {
    }

    public static class Param extends ChooserParams {
        public Param(Activity activity, int type, String title) {
            super(activity, type, title);
        }
    }

    public static final class ParamFactory {
        private ParamFactory() {
        }

        /**
         * @param flag     选择方式，放在 extras 的 EXTRA_MODE 里
         * @param selected 已选的人（不能再选）
         */
        public static Param create(Activity activity, String title, int flag, List<Contact> selected) {
            Param p = new Param(activity, ChooserType.TYPE_CHOOSE_PERSON_NORMAL.ordinal(), title);
            p.contactOnly = true;
            p.contactList = selected;
            // TYPE_DISABLE applies to the contacts in contactList, which is the selected list
            // passed in.
            p.selectionType = ContactCheckState.TYPE_DISABLE;
            // The constructor can leave extras null, so a Bundle is created before EXTRA_MODE is
            // stored.
            if (p.extras == null) {
                p.extras = new android.os.Bundle();
            }
            p.extras.putInt(ChooserParamHolder.EXTRA_MODE, flag);
            // the add-sign screen reads the flag back as request_code in its onNewIntent
            p.requestCode = flag;
            p.returnResult = true;
            return p;
        }
    }
}
