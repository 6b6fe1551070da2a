package com.garsadex.pocket.draft.service;

import java.io.Serializable;

/**
 * Drafts of the built-in workflow apply screens.
 */
public class DraftUtils {

	/** What an apply screen keeps of an unsent application: its reason text. */
	public static class DraftEntity implements Serializable {
		private static final long serialVersionUID = 1L;

		public String reason;
	}
}
