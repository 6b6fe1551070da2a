package com.garsadex.pocket.constants;

/**
 * Intent actions of the app's own screens, as the manifest declares them.
 */
public final class ActionNames {

    /** Opens the map screen (location picking, showing and routes). */
    public static final String ACTION_MAP = "com.garsadex.procuratorate.action.ACTION_MAP";

    private ActionNames() {
    }
}
