/*
 * Connects a LoaderManager to a single result listener for loader ids 1 and 2. onCreateLoader
 * builds a StoreStatusLoader from a LoaderRequest stored under "params". onLoadFinished destroys
 * that loader and passes its data to the listener. Both setCallback overloads replace the one
 * listener; a ResultCallback is wrapped so that both kinds are called the same way.
 */
package com.garsadex.pocket.store.service;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.loader.LoaderRequest;
import com.garsadex.pocket.log.AppLogger;

/**
 * 轻应用订购信息加载器基类
 */
public class BaseStatusLoader implements LoaderManager.LoaderCallbacks<Object> {
	/** 日志标签 */
	private final String tag = "BaseStatusLoader";
	/** fragmentActivity */
	private BaseFragmentActivity activity;
	/** 加载结果回调 */
	private StatusCallback listener;

	public BaseStatusLoader(BaseFragmentActivity activity) {
		this.activity = activity;
	}

	/** 接口：结果回调 */
	public static interface StatusCallback<D> {
		public void onStatusLoaded(D data);
	}

	/** 接口：按类型回调结果 */
	public static interface ResultCallback<D> {
		public void onResult(D data);
	}

	public void setCallback(StatusCallback callback) {
		listener = callback;
	}

	public void setCallback(final ResultCallback callback) {
		// A null ResultCallback leaves the listener null, so onLoadFinished then delivers nothing.
		listener = callback == null ? null : new StatusCallback() {
			@Override
			public void onStatusLoaded(Object data) {
				callback.onResult(data);
			}
		};
	}

	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args) {
		// Returns null when the activity is missing or the id is neither 1 nor 2.
		Loader loader = null;
		if (activity == null) {
			AppLogger.info(tag, "fragmentActivity is null");
		} else {
			switch (id) {
			case 1:
			case 2:
				LoaderRequest request = null;
				try {
					// A failed read or cast of "params" is logged, and the loader is still built
					// with a null request.
					request = args != null ? (LoaderRequest) args.getParcelable("params") : null;
				} catch (Exception e) {
					AppLogger.logException("exception", e);
				}
				loader = new StoreStatusLoader(activity, request, id);
				break;
			default:
				break;
			}
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Object> loader, Object data) {
		switch (loader.getId()) {
		case 1:
			if (activity != null) {
				// The loader is destroyed before delivery, so it will not redeliver the same
				// result when the loader manager reconnects; the listener still runs after that.
				activity.getSupportLoaderManager().destroyLoader(1);
			}
			if (listener != null) {
				listener.onStatusLoaded(data);
			}
			break;
		case 2:
			if (activity != null) {
				activity.getSupportLoaderManager().destroyLoader(2);
			}
			if (listener != null) {
				listener.onStatusLoaded(data);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Object> loader) {
	}
}
