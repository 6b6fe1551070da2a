package com.garsadex.pocket.main.activity;

import android.content.Context;
import android.os.AsyncTask;

import com.garsadex.pocket.IM.handler.ChatMessageSender;

/**
 * Asks the server for the conversation list (the cached list's version, so only changes come
 * back); the answer is kept in ImDataCache.
 */
public class ImLoadTask extends AsyncTask<Void, Void, Void> {

	private final Context context;

	public ImLoadTask(Context context) {
		this.context = context.getApplicationContext();
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (!isCancelled()) {
			new ChatMessageSender().requestSessionList();
		}
		return null;
	}
}
