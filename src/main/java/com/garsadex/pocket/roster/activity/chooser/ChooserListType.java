/*
 * Declares three chooser list kinds as bare constants, with no fields or behavior.
 */
package com.garsadex.pocket.roster.activity.chooser;

public enum ChooserListType {
	TYPE_CHOOSE_FOLLOWS, TYPE_CHOOSE_MISSION_MEN, TYPE_OTHERS;
}
