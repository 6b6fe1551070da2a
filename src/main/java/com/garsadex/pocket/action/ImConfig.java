package com.garsadex.pocket.action;

import android.text.TextUtils;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.subscribe.model.SubscribeIds;
import com.garsadex.pocket.utils.prefs.PreferenceStore;
import com.garsadex.procuratorate.R;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Chat settings: the key of the local databases, the fixed public accounts behind the
 * subscriptions, and sizes used by the chat screens.
 */
public class ImConfig {

	/** Server id of the team's admin contact, set at login; 0 until known. */
	public static long pendingId = 0;

	/** Page size of the contact search. */
	public static final int maxCount = 20;

	/** Size an uploaded contact photo is scaled to. */
	public static final int imageWidth = 640;
	public static final int imageHeight = 640;

	/** Text size of a generated avatar when the view gives none. */
	public static final float defaultTextSize = 20f;

	/** Separator between the member labels that make up a group's avatar. */
	public static final String lineSeparator = "\n";

	/** Subscription id to the server id of its public account, and back. */
	public static final Map<Long, Long> typeToServerId = new HashMap<Long, Long>();
	public static final Map<Long, Long> serverIdToType = new HashMap<Long, Long>();

	/** Public accounts whose messages are reports (listed under REPORT, not as user chats). */
	public static final Set<Long> publicAccountIds = new HashSet<Long>(
			Arrays.asList(1204790L, 3013225L, 3100148L, 3100149L));

	private static final String KEY_FILE = "im_config";
	private static final String KEY_DB = "db_key";
	private static String key;

	static {
		for (Long type : SubscribeIds.subscribeIds) {
			long serverId = SubscribeIds.getPublicAccountSid(type);
			if (serverId > 0) {
				typeToServerId.put(type, serverId);
				serverIdToType.put(serverId, type);
			}
		}
	}

	/**
	 * The key the local databases are opened with. Made once at random and kept in its own
	 * preference file, so clearing the app's settings does not lock the databases.
	 */
	public static synchronized String loadKey() {
		if (key == null) {
			PreferenceStore store = new PreferenceStore(MoaApplication.getInstance2().getAppContext(), KEY_FILE);
			String stored = store.getString(KEY_DB, null);
			if (TextUtils.isEmpty(stored)) {
				byte[] bytes = new byte[16];
				new SecureRandom().nextBytes(bytes);
				StringBuilder sb = new StringBuilder();
				for (byte b : bytes) {
					sb.append(String.format("%02x", b));
				}
				stored = sb.toString();
				store.putString(KEY_DB, stored);
			}
			key = stored;
		}
		return key;
	}

	/** A subscription with a fixed public account. */
	public static boolean isKnownType(long type) {
		return typeToServerId.containsKey(type);
	}

	/** A contact that is the public account of a subscription. */
	public static boolean isKnownServerId(long serverId) {
		return serverIdToType.containsKey(serverId);
	}

	/**
	 * A subscription sent to the whole team (its account posts reports), which a member cannot
	 * cancel.
	 */
	public static boolean isGroupType(long type) {
		Long serverId = typeToServerId.get(type);
		return serverId != null && publicAccountIds.contains(serverId);
	}

	/** Icon of the chat title button: the account's page for public accounts, else the person. */
	public static int getChatIconRes(long serverId) {
		return isKnownServerId(serverId) || publicAccountIds.contains(serverId)
				? R.drawable.im_public_account_chat : R.drawable.im_person_chat;
	}
}
