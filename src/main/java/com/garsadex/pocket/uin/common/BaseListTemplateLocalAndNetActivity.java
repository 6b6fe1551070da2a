/*
 * Drives a pull-to-refresh list screen whose pages are built in a background LoadTask.
 * refreshData, onPullDownRefresh and onPullUpRefresh each call executeTask with action 65280 and
 * param 0 (first load), 2 (pull-down) or 1 (next page); any other action runs the subclass's
 * custom-task hooks instead. For list loads, doInBackground asks newPageResult for a page and
 * hands it to newPageResultWith, and the page is applied to the list in onProgressUpdate, not in
 * onPostExecute. filterDuplicates drops null items and items that isDuplicate matches before data
 * is set or appended.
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
 * 支持本地和刷新版的ListactivityTemplate
 */
public abstract class BaseListTemplateLocalAndNetActivity<T> extends BaseListActivity<T> {

	/**
	 * 是否支持去本地加载数据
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
	 * 列表为空时显示的文字，同时作为getEmptyText()的返回值
	 */
	protected abstract String getEmptyListText();

	/**
	 * 构造新的结果实体，注意返回结果不要为NULL
	 * 
	 * @param what
	 *            任务的what参数
	 * @param key
	 *            每一页数据的键值 作为将要加载的索引
	 * @return 结果
	 */
	protected abstract BaseListTemplateLocalAndNetActivity<T>.TaskResult newPageResult(int what, @Nullable Object key, BackgroundTask2 task);

	/**
	 * 旧的结果进行操作处理 </br> 进行这个方法的调用必定是在子线程中
	 * 
	 * @param param
	 * @param key
	 * @param task
	 * @param oldResult
	 */
	protected abstract BaseListTemplateLocalAndNetActivity<T>.TaskResult newPageResultWith(int param, @Nullable Object key, BackgroundTask2 task,
			BaseListTemplateLocalAndNetActivity<T>.TaskResult oldResult);

	/**
	 * 首次进入时是否自动加载第一页
	 */
	protected boolean shouldShowLoading() {
		return true;
	}

	@Override
	protected final boolean isScrollLoadEnabled() {
		// Scroll-to-load follows the local flag and pull-to-refresh follows the net flag. All
		// three methods are final, so subclasses can steer them only through isLocalEnabled and
		// isNetEnabled.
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

	private boolean hasEmptyListText() {
		// TextUtils.isEmpty treats null as empty, so a null or "" empty text yields false; this
		// flag is what gets passed to setDataAndRefresh.
		return !TextUtils.isEmpty(getEmptyListText());
	}

	@Override
	public final String getEmptyText() {
		return getEmptyListText();
	}

	@Override
	protected final void refreshData() {
		// The background colour is applied before the first load starts. When shouldShowLoading is
		// false no load task runs, but onBeforeLoad is still called.
		setAllBackgroundColor(getBackgroundColor());
		if (shouldShowLoading()) {
			executeTask(65280, 0);
		}
		onBeforeLoad();
	}

	@Override
	protected void onPullDownRefresh() {
		// The param-2 task is started first, and onBeforeLoad and onAfterReload then run at once
		// on the UI thread while that task is still working.
		executeTask(65280, 2);
		onBeforeLoad();

		onAfterReload();
	}

	@Override
	protected final void onPullUpRefresh() {
		// 加载下一页
		executeTask(65280, 1);
		onAfterRefresh();
	}

	@Override
	public void onRetryClicked() {
		super.onRetryClicked();
		// Runs after the base retry handling, so the loading view is shown over whatever that
		// handling left on screen.
		showLoadingView();
	}

	/**
	 * 
	 * 正常任务执行，子类可以根据需要重写该方法（不建议改）
	 * 
	 * @param action
	 *            执行的活动ID, 65280为列表加载，其他为自定义任务
	 * @param param
	 *            任务的参数，列表加载时0为首次加载、1为加载下一页、2为下拉刷新
	 * @param args
	 *            任务参数
	 */
	protected void executeTask(int action, int param, Object... args) {
		// Each call builds a fresh LoadTask and TaskParams; this method neither queues nor cancels
		// earlier tasks.
		TaskParams params = new TaskParams(action, param);
		BackgroundTask2<Object, Object, Object> task = new LoadTask(params);
		task.execute(args);
	}

	/**
	 * 主要用于子类重写的时候，方便设置些什么东西
	 */
	protected void onBeforeLoad() {
	}

	/**
	 * 下拉刷新开始后回调
	 */
	protected void onAfterReload() {
	}

	/**
	 * 上拉加载开始后回调
	 */
	protected void onAfterRefresh() {
	}

	/**
	 * 自定义任务开始的回调，请确保自定义任务是在这个里面执行（主要是UI上的变化）
	 * 
	 * @param action
	 *            执行的活动
	 * @param param
	 *            任务参数
	 */
	protected void onCustomTaskStart(int action, int param) {
	};

	/**
	 * 自定义任务的执行，即子线程做什么,不需要的就直接返回null就行了
	 * 
	 * @return 任务的结果
	 */
	protected Object runCustomTask(int action, int param, Object[] args) {
		return null;
	}

	/**
	 * 自定义任务执行的回调，应该就是在里面宣染界面吧
	 * 
	 * @param action
	 *            执行的活动
	 * @param param
	 *            任务参数
	 * @param result
	 *            结果
	 */
	protected void onCustomTaskResult(int action, int param, Object result) {
	};

	private class TaskParams {
		public int action;
		public int param;

		public TaskParams(int action, int param) {
			this.action = action;
			this.param = param;
		}
	}

	// **************任务子类定义********************//
	private class LoadTask extends BackgroundTask2<Object, Object, Object> {

		private TaskParams params;

		public LoadTask(TaskParams args) {
			// A null params object falls back to action 0, which is not 65280, so such a task
			// takes the custom-task path.
			this.params = (args == null ? new TaskParams(0, 0) : args);
		}

		@Override
		protected void onPreExecute() {
			if (params.action == 65280) {
				if (params.param == 0) {
				}
				// Every list load re-enables retry when local loading is on; it is turned off
				// again later when a page comes back empty.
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
					// Only the next-page load (param 1) needs a key. It comes from the item that
					// getCurrentItem3 returns and stays null when that item is null, as it also
					// does for params 0, 2 and 3.
					T item = getCurrentItem3();
					if (item != null) {
						key = getItemKey(item);
					}
				}
				TaskResult result = null;
				result = newPageResult(params.param, key, this);
				// This runs on the worker thread, so view changes are posted with runOnUiThread.
				// For example, a first load over an empty list whose result has no items posts
				// showLoadingView; if the list already holds data, nothing is posted.
				if (params.param == 0 && result != null && !CollectionUtils.isNotEmpty(getDataList())) {
					// 首次加载且列表为空时，本地加载失败或没有数据就先显示LoadingView
					if (result.failed || !CollectionUtils.isNotEmpty(result.items)) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showLoadingView();
							}
						});
					}
				} else if (params.param == 3) {
					// A param-3 load always posts showError("") before its result is passed on.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showError("");
						}
					});
				}
				// The return value of newPageResultWith is ignored. It receives the task and the
				// result, which may be null, and returning null here makes onPostExecute skip list
				// loads.
				newPageResultWith(params.param, key, this, result);
				// 列表加载的结果在onProgressUpdate中处理
				return null;
			} else {
				// 自定义任务
				return runCustomTask(params.action, params.param, args);
			}
		}

		@Override
		public void onProgressUpdate(Object... args) {
			// Once the activity is finishing or destroyed, no views are touched and the event is
			// only logged.
			if (!(isFinishing() || isActivityDestroyed())) {
				if (params.action == 65280) {
					@SuppressWarnings("unchecked")
					TaskResult result = (TaskResult) args[0];
					// Params 0, 2 and 3 replace the whole list, while param 1 appends to it.
					if (params.param == 0 || params.param == 2 || params.param == 3) {
						showRefreshView();
						if (isNetEnabled()) {
							completePullDown();
						}
						if (!result.failed) {
							if (params.param == 0) {
								onFirstPageLoaded();
							}
							onResult(result.extra);
							// 去重：模板相同时保留前一个
							distinct(result.items);
							// distinct cleans the new page only against itself, because the whole
							// list is being replaced. If the page is empty, retry is then
							// disabled, which stops further scroll loads.
							setDataAndRefresh(result.items, hasEmptyListText());
							// 没有数据时不再允许继续加载
							if (!CollectionUtils.isNotEmpty(result.items)) {
								setRetryEnabled(false);
							}
						} else {
							// The full error state (progress view plus toast, unless
							// shouldSkipError says to skip) appears only when a first load leaves
							// the list empty, or for param 3. A failed refresh over existing data
							// shows only a toast.
							if ((params.param == 0 && !CollectionUtils.isNotEmpty(getDataList()))
									|| params.param == 3) {
								if (!shouldSkipError(result.errorCode)) {
									setProgressVisible(true);
									if (shouldShowErrorToast(result.errorCode)) {
										// 错误提示
										new ErrorMessages().showErrorToast(BaseListTemplateLocalAndNetActivity.this, result.errorCode);
									}
								}
							} else {
								new ErrorMessages().showErrorToast(BaseListTemplateLocalAndNetActivity.this, result.errorCode);
							}
						}
					} else if (params.param == 1) {
						// 滚动加载结束
						completePullUp();
						if (result.failed) {
							new ErrorMessages().showErrorToast(BaseListTemplateLocalAndNetActivity.this, result.errorCode);
						} else {
							// New items that match an item already shown are removed before
							// appending. For example, with a list [A, B], a page [B2, C] and
							// isDuplicate(B, B2) true, only C is appended.
							filterDuplicates(getDataList(), result.items);
							addAllAndRefresh(result.items);
							if (!CollectionUtils.isNotEmpty(result.items)) {
								setRetryEnabled(false);
							}
						}
					}
				}
			} else {
				AppLogger.info("BaseListTemplateLocalAndNetActivity", "Activity Destroyed");
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			if (!(isFinishing() || isActivityDestroyed())) {
				if (params.action == 65280) {
					// 列表加载的结果已在onProgressUpdate中处理
					return;
				}
				onCustomTaskResult(params.action, params.param, result);
			} else {
				AppLogger.info("BaseListTemplateLocalAndNetActivity", "Activity Destroyed");
			}
		}
	}

	/**
	 * 首次加载成功时回调
	 */
	protected void onFirstPageLoaded() {
	}

	/**
	 * 当获得extra之后要做什么
	 * 
	 * @param extra
	 */
	protected void onResult(Object extra) {
	}

	/**
	 * activity里获得错误码，如果需要某些特定的情况跳过errorHint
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
		// Always returns true, so whether a first-load error is toasted depends only on
		// shouldSkipError.
		return true;
	}
	
	/**
	 * 有可能有用 从本地加载和从网络加载过来的如果某些数据是相同的
	 */
	protected boolean isDuplicate(@NonNull T left, @NonNull T right) {
		// The default never matches, so by default filterDuplicates removes only null entries.
		return false;
	}
	
	private void distinct(List<T> list) {
		filterDuplicates(null, list);
	}

	/**
	 * Edits self in place in two passes. The first pass removes nulls and, for each kept item,
	 * removes every later item that isDuplicate matches to it, so the earlier item survives; the
	 * index steps back after each removal so the shifted item is not skipped. For example, [a,
	 * null, a2, b] with isDuplicate(a, a2) true becomes [a, b]. The second pass takes each item of
	 * prev, removes the first matching item of self and moves on, so each prev item removes at
	 * most one new item.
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

	/**
	 * 数据实体
	 * 
	 */
	public class TaskResult {
		// 加载的扩展对象
		public Object extra;
		// 是否需要自己刷新
		public boolean needRefresh = true;
		// 是否加载失败
		public boolean failed;
		// 加载的错误码
		public int errorCode;
		// 加载的列表
		public List<T> items;
		// 同一个列表 (items), 供按 dataList 读取的调用方使用
		public List<T> dataList;

		public TaskResult(boolean failed, int code, List<T> items, boolean needRefresh) {
			this.failed = failed;
			errorCode = code;
			// A null list is replaced by a new empty ArrayList, so items is never null after
			// construction.
			if (items == null) {
				this.items = new ArrayList<T>();
			} else {
				this.items = items;
			}
			// dataList is the same list object as items, so a change made through either one is
			// seen through both.
			this.dataList = this.items;
			this.needRefresh = needRefresh;
		}
	}

}
