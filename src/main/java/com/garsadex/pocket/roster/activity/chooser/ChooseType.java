package com.garsadex.pocket.roster.activity.chooser;

/** The chooser types under the name some callers use; the values are {@link ChooserType}s. */
public final class ChooseType {
    public static final ChooserType TYPE_CHOOSE_PERSON_NORMAL = ChooserType.TYPE_CHOOSE_PERSON_NORMAL;
    public static final ChooserType TYPE_CHOOSE_PERSON_CHAT = ChooserType.TYPE_CHOOSE_PERSON_CHAT;

    private ChooseType() {
    }
}
