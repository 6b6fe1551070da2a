/*
 * Declares four check states as bare constants, with no fields or behavior.
 */
package com.garsadex.pocket.roster.activity.chooser;

public enum ContactCheckState {
	TYPE_NONE,
	TYPE_HIDE,
	TYPE_DISABLE,
	TYPE_UNCHECK_DISABLE,
}
