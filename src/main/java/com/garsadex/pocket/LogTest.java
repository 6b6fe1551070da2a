/*
 * Provides static logging hooks for messages, sync status, warnings, errors and traces. Every body
 * is empty, so each call does nothing and returns at once.
 */
package com.garsadex.pocket;

import com.garsadex.pocket.IM.pojo.IMUserChatMessage;

import java.util.List;

public class LogTest {
	public static void logMessage(String removePreMsgResult){
		
	}

	public static void logTaggedMessage(String msgData, String string) {
		
	}

	public static void logSyncMessageCallback(String realMessageStr,
			List<IMUserChatMessage> userChatMessages) {
		
	}

	public static void logWarning(String string) {
		
	}

	public static void logError(String string) {
		
	}

	public static void logSyncStatus(String receiverList, int senderId,
			boolean increase, int advance_length) {
		
	}

	public static void log(String tag, String message) {

	}

	public static void trace(String tag) {

	}

}
