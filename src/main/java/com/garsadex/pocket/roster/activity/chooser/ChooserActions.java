package com.garsadex.pocket.roster.activity.chooser;

/** Broadcast actions of the contact chooser. */
public final class ChooserActions {
    /** A contact or group was chosen or unchosen; extra "choose_entity" holds it. */
    public static final String ACTION_CHOOSE = "com.garsadex.pocket.roster.chooser.ACTION_CHOOSE";

    private ChooserActions() {
    }
}
