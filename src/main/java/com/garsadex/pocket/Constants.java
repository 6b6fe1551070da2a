package com.garsadex.pocket;

import com.garsadex.pocket.common.AppConstants2;

/**
 * Constants shared by the chat screens.
 */
public class Constants {

    public static class Discuss {
        /**
         * What a discussion group is about. The names match ChatNavigator.ChatSourceType, whose
         * name the chat screen receives in the "extra_discuss_type" extra.
         */
        public enum Kind {
            NOTIFICATION, WORKFLOW, MISSION, EXPENSES
        }
    }

    public static class Actions {
        /** Opens the main (tab) screen; the "dumpTo" extra names the tab, e.g. "im". */
        public static final String OPEN_MAIN = AppConstants2.ACTION_PREFIX + ".OPEN_MAIN";
    }
}
