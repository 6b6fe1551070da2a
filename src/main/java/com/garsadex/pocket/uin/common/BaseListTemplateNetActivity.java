/*
 * Runs a list screen's page loads in a background LoadTask. refreshData, onPullDownRefresh and
 * onPullUpRefresh call executeTask with action 65280 and param 0 (first load), 2 (pull-down) or 1
 * (next page), and any other action goes to the custom-task hooks. doInBackground returns the
 * TaskResult from newPageResult, and onPostExecute applies it: params 0 and 2 replace the list,
 * while param 1 appends to it after removing items that isDuplicate matches to ones already shown.
 * onPreExecute shows the loading view only for the first load.
 */
package com.garsadex.pocket.uin.common;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 只从网络加载的ListactivityTemplate
 */
public abstract class BaseListTemplateNetActivity<T> extends BaseListActivity<T> {

	/**
	 * 数据实体
	 * 
	 */
	public class TaskResult {
		// 是否加载失败
		public boolean failed;
		// 加载的错误码
		public int errorCode;
		// 加载的列表
		public List<T> items;
		// 加载的扩展对象
		public Object extra;

		/**
		 * Both constructors replace a null list with a new empty ArrayList, so items is never
		 * null; this one leaves extra null.
		 */
		public TaskResult(boolean failed, int code, List<T> items) {
			this.failed = failed;
			errorCode = code;
			if (items == null) {
				this.items = new ArrayList<T>();
			} else {
				this.items = items;
			}
		}

		public TaskResult(boolean failed, int code, List<T> items, Object extra) {
			this.failed = failed;
			errorCode = code;
			if (items == null) {
				this.items = new ArrayList<T>();
			} else {
				this.items = items;
			}
			this.extra = extra;
		}
	}

	/**
	 * 是否本地加载数据
	 */
	protected abstract boolean isLocalEnabled();

	/**
	 * 是否支持去网络加载数据
	 */
	protected abstract boolean isNetEnabled();

	/**
	 * 获取每一个item的key (唯一标识)
	 */
	protected abstract Object getItemKey(@NonNull T item);

	/**
	 * 构造新的结果实体，注意返回结果不要为NULL
	 * 
	 * @param key
	 *            每一页数据的键值 作为将要加载的索引
	 * @return 结果
	 */
	protected abstract TaskResult newPageResult(@Nullable Object key);

	/**
	 * 列表为空时显示的文字，同时作为getEmptyText()的返回值
	 */
	protected String getEmptyListText() {
		// This calls the base class's getEmptyText directly, not the final override below, so
		// getEmptyText and this default do not call each other in a loop.
		return super.getEmptyText();
	}

	/**
	 * 设置列表顶部留白
	 */
	@Override
	public void onLoadFinished2() {
		super.onLoadFinished2();
		// The background colour is set after the base finish handling has run.
		setAllBackgroundColor(getBackgroundColor());
	}

	@Override
	protected final boolean isScrollLoadEnabled() {
		// Scroll loading follows the local flag and pull-to-refresh follows the net flag; pull-up
		// loading is always off.
		return isLocalEnabled();
	}

	@Override
	protected final boolean isPullLoadEnabled() {
		return false;
	}

	@Override
	protected final boolean isPullRefreshEnabled() {
		return isNetEnabled();
	}

	/**
	 * 首次进入时是否自动加载第一页
	 */
	protected boolean shouldShowLoading() {
		return true;
	}

	/**
	 * 开始加载时回调
	 */
	protected void onLoadStart2() {
	}

	/**
	 * 下拉刷新开始后回调
	 */
	protected void onAfterLoad() {
	}

	/**
	 * 上拉加载开始后回调
	 */
	protected void onAfterRefresh() {
	}

	/**
	 * 自定义任务开始的回调
	 */
	protected void onCustomTaskStart(int action, int param) {
	};

	/**
	 * 自定义任务结果的回调
	 */
	protected void onCustomTaskResult(int action, int param, Object result) {
	};

	/**
	 * activity执行自定义任务
	 */
	protected Object runCustomTask(int action, int param, Object[] args) {
		return null;
	};

	/**
	 * 首次加载出错时，是否跳过该错误码的提示
	 */
	protected boolean shouldSkipError(int errorCode) {
		return false;
	}

	/**
	 * 是否提示该错误
	 * 
	 * @param errorCode
	 */
	private boolean shouldShowErrorToast(int errorCode) {
		return true;
	}

	/**
	 * 当获得extra之后要做什么
	 * 
	 * @param extra
	 */
	protected void onExtraLoaded(Object extra) {
	}

	/**
	 * 首次加载成功时回调
	 */
	protected void onFirstPageLoaded() {
	}

	/**
	 * action为65280时是列表加载任务，param为0首次加载、1加载下一页、2下拉刷新
	 */
	protected void executeTask(int action, int param, Object... args) {
		TaskParams params = new TaskParams(action, param);
		BackgroundTask2<Object, Integer, Object> task = new LoadTask(params);
		task.execute(args);
	}

	@Override
	protected final void refreshData() {
		// When shouldShowLoading is false no first load runs, but onLoadStart2 is still called.
		if (shouldShowLoading()) {
			executeTask(65280, 0);
		}
		onLoadStart2();
	}

	@Override
	protected final void onPullDownRefresh() {
		// onLoadStart2 and onAfterLoad run right after the pull-down task is started, not when it
		// finishes.
		executeTask(65280, 2);
		onLoadStart2();
		onAfterLoad();
	}

	@Override
	protected final void onPullUpRefresh() {
		executeTask(65280, 1);
		onAfterRefresh();
	}

	@Override
	public final String getEmptyText() {
		return getEmptyListText();
	}

	/**
	 * 有可能有用 从本地加载和从网络加载过来的如果某些数据是相同的
	 */
	protected boolean isDuplicate(@NonNull T left, @NonNull T right) {
		// The default never matches, so filterDuplicates then removes only nulls.
		return false;
	}

	private void distinct(List<T> list) {
		filterDuplicates(null, list);
	}
	
	/**
	 * Edits self in place. Nulls are dropped, and of any two items that isDuplicate pairs, the
	 * earlier one stays; the index steps back after each removal so no item is skipped. Then each
	 * prev item removes at most the first matching item of self. For example, with prev [A] and
	 * self [A2, B, A3], where A matches A2 and A3 and A2 matches A3, the first pass removes A3 and
	 * the second removes A2, leaving [B].
	 */
	private void filterDuplicates(List<T> prev, List<T> self) {
		if (CollectionUtils.isNotEmpty(self)) {
			int element;
			int selfElement;
			// 自己比较
			for (element = 0; element < self.size(); ++element) {
				if (self.get(element) == null) {
					AppLogger.info(getClass().getName(), "[distinct]self remove null, i=" + element);
					self.remove(element);
					--element;
					continue;
				}
				for (selfElement = element + 1; selfElement < self.size(); ++selfElement) {
					if (self.get(selfElement) == null) {
						AppLogger.info(getClass().getName(), "[distinct]self remove null, j=" + selfElement);
						self.remove(selfElement);
						--selfElement;
						continue;
					}

					T l = self.get(element);
					T r = self.get(selfElement);

					if (isDuplicate(l, r)) {
						AppLogger.info(getClass().getName(), "[distinct]self compareUseTemplate is true, i=" + element + ", j=" + selfElement + ", left=" + l + ", right=" + r);
						self.remove(selfElement);
						--selfElement;
					}
				}
			}
			// 与前面的比较
			if (CollectionUtils.isNotEmpty(prev)) {
				for (element = 0; element < prev.size(); ++element) {
					for (selfElement = 0; selfElement < self.size(); ++selfElement) {
						T l = prev.get(element);
						T r = self.get(selfElement);

						if (isDuplicate(l, r)) {
							AppLogger.info(getClass().getName(), "[distinct]prev compareUseTemplate is true, i=" + element + ", j=" + selfElement + ", left=" + l + ", right=" + r);
							self.remove(selfElement);
							break;
						}
					}
				}
			}
		}
	}
	
	private boolean hasEmptyListText() {
		// A null or "" empty text gives false.
		return !TextUtils.isEmpty(getEmptyListText());
	}
	
	// **************任务子类定义********************//
	private class LoadTask extends BackgroundTask2<Object, Integer, Object> {

		private TaskParams params;

		public LoadTask(TaskParams args) {
			// A null params object becomes action 0, so the task takes the custom-task path.
			this.params = (args == null ? new TaskParams(0, 0) : args);
		}

		@Override
		protected void onPreExecute() {
			if (params.action == 65280) {
				if (params.param == 0) {
					// Only the first load shows the loading view; pull-down and next-page loads
					// keep the current list visible.
					showLoadingView();
				}
				if (isLocalEnabled()) {
					setRetryEnabled(true);
				}
			} else {
				// 自定义任务
				onCustomTaskStart(params.action, params.param);
			}
		}

		@Override
		protected Object doInBackground(Object[] args) {
			if (params.action == 65280) {
				Object key = null;

				if (params.param == 1) {
					// Only param 1 sends a key, taken from the item that getCurrentItem3 returns.
					// Other loads, or a null item, send null.
					T item = getCurrentItem3();
					if (item != null) {
						key = getItemKey(item);
					}
				}
				return newPageResult(key);
			} else {
				// 自定义任务
				return runCustomTask(params.action, params.param, args);
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			if (!(isFinishing() || isActivityDestroyed())) {
				if (params.action == 65280) {
					// newPageResult must not return null, because the fields of its result are
					// read without a check.
					TaskResult deliver = (TaskResult) result;
					if (params.param == 0 || params.param == 2) {
						showRefreshView();
						if (isNetEnabled()) {
							completePullDown();
						}
						// On success the list is replaced by the cleaned page, and an empty page
						// turns retry off.
						if (!deliver.failed) {
							if (params.param == 0) {
								onFirstPageLoaded();
							}
							onExtraLoaded(deliver.extra);
							// 去重：模板相同时保留前一个
							distinct(deliver.items);
							setDataAndRefresh(deliver.items, hasEmptyListText());
							if (!CollectionUtils.isNotEmpty(deliver.items)) {
								setRetryEnabled(false);
							}
						} else {
							// For a first load, shouldSkipError can suppress both the progress
							// view and the toast. A failed pull-down always shows a toast and
							// keeps the current list.
							if (params.param == 0) {
								if (!shouldSkipError(deliver.errorCode)) {
									setProgressVisible(true);
									if (shouldShowErrorToast(deliver.errorCode)) {
										// 错误提示
										new ErrorMessages().showErrorToast(BaseListTemplateNetActivity.this, deliver.errorCode);
									}
								}
							} else {
								new ErrorMessages().showErrorToast(BaseListTemplateNetActivity.this, deliver.errorCode);
							}
						}
					} else if (params.param == 1) {
						completePullUp();
						if (deliver.failed) {
							new ErrorMessages().showErrorToast(BaseListTemplateNetActivity.this, deliver.errorCode);
						} else {
							// 去掉与已有列表重复的数据
							filterDuplicates(getDataList(), deliver.items);
							addAllAndRefresh(deliver.items);
							if (!CollectionUtils.isNotEmpty(deliver.items)) {
								setRetryEnabled(false);
							}
						}
					}
				} else {
					// Custom tasks receive the return value of doInBackground, which is the result
					// of runCustomTask.
					onCustomTaskResult(params.action, params.param, result);
				}
			} else {
				AppLogger.info("BaseListTemplateNetActivity", "Activity Destroyed");
			}
		}
	}

	// **************任务参数定义********************//

	private class TaskParams {
		public int action;
		public int param;

		public TaskParams(int action, int param) {
			this.action = action;
			this.param = param;
		}
	}
}
