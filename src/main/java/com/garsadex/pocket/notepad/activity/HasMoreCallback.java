/*
 * Takes the result of one remote note query and applies it to NotepadListActivity on the UI
 * thread. The activity's isRefreshMode decides the path: a refresh merges the notes into the list,
 * and a load-more appends them. It then clears the matching in-progress flag, updates the pull
 * view and the empty or retry views, and starts any pull of the other kind that was held back
 * meanwhile.
 */
package com.garsadex.pocket.notepad.activity;

import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.notepad.model.NoteViewData;
import com.garsadex.pocket.notepad.pojo.Note;

import java.util.List;

/**
 * 获取服务器记事本列表的回调 当isRefreshMode为true时，本次是刷新，否则为加载更多
 * 
 */
class HasMoreCallback implements Callback {

	final NotepadListActivity activity;

	/**
	 * Starts false in each new instance, and loadNotesFromNetwork creates one instance per query,
	 * so it only reports whether this page returned any notes.
	 */
	boolean hasMoreData;

	HasMoreCallback(NotepadListActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> void deliver(final CallbackInfo<T> result) {
		// Drops the result when the activity is finishing or destroyed, so the views of a closing
		// screen are never touched.
		if (activity.isFinishing() || activity.isActivityDestroyed()) {
			AppLogger.info(NotepadListActivity.LOG_TAG,
					"queryNotesFromNetwork:  NotepadListActivity is finished when background work is done.");
			return;
		}
		final List<T> dataList = result.dataList; // 从服务端获取的Note数据
		// Mapping runs on the delivering thread; only the list and view changes are posted to the
		// UI thread.
		final List<NoteViewData> viewDataList = NoteViewData.NoteViewDataMapper.fromNotes((List<Note>) dataList);
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// isRefreshMode is read when this post runs, not when the query was sent.
				if (activity.isRefreshMode) { // 如果是刷新模式
					activity.onRefresh();
					activity.mergeNotes(viewDataList);
				} else {
					activity.notes.addAll(viewDataList);
				}
				if (!activity.isRefreshMode) {
					if (viewDataList != null && viewDataList.size() > 0) {
						hasMoreData = true;
					}
				}
				// A failed query also hides the empty view, so an error is not shown as an empty
				// notepad.
				if ((activity.notes != null && activity.notes.size() != 0)
						|| result.error) {
					// 更新EmptyView
					activity.setEmptyViewVisible(false);
				} else {
					activity.setEmptyViewVisible(true);
				}

				if (activity.isRefreshMode) {
					activity.refreshInProgress = false;
				} else {
					activity.loadMoreInProgress = false;
				}

				if (activity.isRefreshMode) {
					activity.pullListView.onPullDownRefreshComplete();
					activity.adapter.notifyDataSetChanged();
					activity.updateLastUpdatedLabel();
					// After a failed refresh, an empty list shows the retry view; otherwise the
					// rows are kept and the error is shown as a toast.
					if (result.error && activity.notes.size() <= 0) {
						activity.setRetryViewVisible(true);
					} else if (result.error) {
						activity.showToast(new ErrorMessages().resolveErrorString(
								activity, result.errorCode));
					}
					// A load-more pulled during the refresh starts now; the other branch likewise
					// starts a refresh pulled during a load-more.
					activity.pullStateListener.onPullUpStart();
				} else {
					activity.pullListView.onPullUpRefreshComplete();
					activity.adapter.notifyDataSetChanged();
					// A page with no notes turns off further loading.
					activity.pullListView.setHasMoreData(hasMoreData);
					activity.pullStateListener.onPullDownStart();
				}
			}
		});
	}
}
