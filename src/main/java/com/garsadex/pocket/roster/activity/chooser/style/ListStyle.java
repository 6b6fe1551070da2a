package com.garsadex.pocket.roster.activity.chooser.style;

import com.garsadex.pocket.roster.activity.chooser.mode.ChooseMode;

/** The list styles of the chooser under the name some callers use. */
public final class ListStyle {
    public static final ChooseMode TYPE_DEFAULT = ChooseMode.TYPE_DEFAULT;
    public static final ChooseMode MUTI_CHOICE = ChooseMode.MUTI_CHOICE;

    private ListStyle() {
    }
}
