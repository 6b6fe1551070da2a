package com.garsadex.pocket.roster.activity.chooser;

/** How already chosen items are shown, under the name some callers use; values are {@link ContactCheckState}s. */
public final class ItemStatusType {
    public static final ContactCheckState TYPE_DISABLE = ContactCheckState.TYPE_DISABLE;

    private ItemStatusType() {
    }
}
