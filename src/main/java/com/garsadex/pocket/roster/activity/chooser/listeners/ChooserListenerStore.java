/*
 * Holds three chooser callbacks in one instance that is created on the first getInstance call and
 * kept for the life of the process. Callers store callbacks before a chooser runs and read them
 * back later. clearAll nulls all three so the next chooser starts without them.
 */
package com.garsadex.pocket.roster.activity.chooser.listeners;

import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;

public class ChooserListenerStore {

	private ChooserParamHolder.ChooseCallback firstCallback;

	private ChooserParamHolder.ClickListener clickListener;

	private ChooserParamHolder.ItemClickHandler thirdCallback;

	private static ChooserListenerStore instance;

	/**
	 * Goes through the setters, so it leaves the same state as setting each callback to null.
	 */
	public void clearAll() {
		setFirstCallback(null);
		setClickListener(null);
		setThirdCallback(null);
	}

	private ChooserListenerStore() {

	}

	public static ChooserListenerStore getInstance() {
		if (null == instance) {
			instance = new ChooserListenerStore();
		}
		return instance;
	}

	public ChooserParamHolder.ClickListener getClickListener() {
		return clickListener;
	}

	public ChooserParamHolder.ChooseCallback getFirstCallback() {
		return firstCallback;
	}

	public void setFirstCallback(ChooserParamHolder.ChooseCallback callback) {
		this.firstCallback = callback;
	}

	public void setClickListener(ChooserParamHolder.ClickListener listener) {
		this.clickListener = listener;
	}

	public ChooserParamHolder.ItemClickHandler getThirdCallback() {
		return thirdCallback;
	}

	public void setThirdCallback(ChooserParamHolder.ItemClickHandler handler) {
		this.thirdCallback = handler;
	}

}
