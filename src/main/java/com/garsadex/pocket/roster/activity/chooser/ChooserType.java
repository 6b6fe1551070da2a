package com.garsadex.pocket.roster.activity.chooser;

/**
 * What a contact chooser is opened to choose. Parcelled by ordinal, so new constants go at the end.
 */
public enum ChooserType {
    TYPE_CHOOSE_PERSON_NORMAL, TYPE_CHOOSE_PERSON_CHAT, TYPE_CHOOSE_GROUP, TYPE_CHOOSE_MIX,
    TYPE_CHOOSE_DEPART_SINGLE, TYPE_CHOOSE_WORKATTENDANCE, TYPE_CHOOSE_CUSTOMIZE, TYPE_SELECT_CONTACT,
    TYPE_FAVORITE_CONTACT;

    /** The constant with the given ordinal; an unknown ordinal gives TYPE_CHOOSE_PERSON_NORMAL. */
    public static ChooserType fromOrdinal(int ordinal) {
        ChooserType[] types = values();
        return ordinal >= 0 && ordinal < types.length ? types[ordinal] : TYPE_CHOOSE_PERSON_NORMAL;
    }
}
