package com.garsadex.pocket.action;

/**
 * Keys of values kept in the app's key-value store.
 */
public class CacheKeys {

	/** Camera options of the field-visit photo, as sent by the server. */
	public static final String legworkPhotoConfigKey = "legwork_photo_config";

	public static class UntreatKeys extends com.garsadex.pocket.action.UntreatKeys {
	}

	public static class MessageKeys {
		/** The session list of the messages tab, as JSON. */
		public static final String sessionListKey = "message_session_list";
	}
}
