package com.garsadex.pocket.common.interfaces;

/**
 * Values the screens agree on for the extras they pass each other.
 */
public final class ParamConstraint {

    private ParamConstraint() {
    }

    /**
     * from_where values of the pages returning to the main screen that skip the reload and lock
     * checks done when it starts afresh.
     */
    public static final String[] FROM_WHERE_SKIP = {
            "show_team", "quit_group", "exit_workattendance", "exit_where_workflow", "from_im_activity"
    };
}
