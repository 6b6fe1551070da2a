/*
 * Loads a plain paged list. Each public load method builds ListRequestParams, wraps them in a
 * ListBuilder with a fixed type number and the ListActionRouter from createDispatcher, and passes
 * it to dispatchPrepared. A BoundedPool decides which task starts: release follows preProcess, and
 * replace follows a result. In both cases a returned task is started. onResult calls the router's
 * onItemChanged before replace. NamedAction lets a loader supply results under several method
 * names and turns the request into a ListFilter.
 */
package com.garsadex.pocket.logics.list.standards;

import android.content.Context;
import android.view.View;

import com.garsadex.pocket.common.ValueListener;
import com.garsadex.pocket.common.callback.ListResult;
import com.garsadex.pocket.common.interfaces.ListTask;
import com.garsadex.pocket.logics.list.filter.ListFilter;
import com.garsadex.pocket.logics.LogicListener;
import com.garsadex.pocket.logics.cache.BoundedPool;
import com.garsadex.pocket.logics.list.BaseListController;
import com.garsadex.pocket.logics.list.ListController;
import com.garsadex.pocket.logics.list.ListStateListener;
import com.garsadex.pocket.logics.list.callback.ListActionListener;
import com.garsadex.pocket.logics.list.callback.ListDataListener;
import com.garsadex.pocket.logics.list.callback.ListDataProvider;
import com.garsadex.pocket.logics.list.task.ListBuilder;
import com.garsadex.pocket.logics.list.task.ListOperation;
import com.garsadex.pocket.logics.list.request.ListRequestParams;
import com.garsadex.pocket.logics.list.task.PageRequestConfig;

public abstract class StandardListController<I, R extends ListResult<I>> extends BaseListController<I> implements
		ListBuilder.ListTaskCallback<I, R>, ListStateListener<I> {
	/**
	 * This field initializer runs after the BaseListController constructor but before this
	 * constructor's body. createDispatcher therefore cannot rely on subclass fields, and the
	 * router already exists when setUserSession is called below.
	 */
	private ListActionRouter<I, R> dispatcher = createDispatcher();
	
	private BoundedPool<ListBuilder<I, R>> taskManager;

	protected ItemOperationListener<I, R> itemOperationListener;

	protected ListDataProvider<I, R> dataProvider;

	private PageRequestConfig requestConfig;

	private ValueListener operatorContext;

	public StandardListController(Context context, LogicListener listener, ListController<I> children, ValueListener operatorContext) {
		super(context, listener, children);
		// Every ListBuilder passes through this pool. Only tasks it returns are started.
		this.taskManager = new BoundedPool<>(context, listener);
		this.operatorContext = operatorContext;
		dispatcher.setUserSession(operatorContext);
		// The retry button reaches refresh through onRefreshClick, which subclasses may override.
		children.setOnRetryClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onRefreshClick();
			}
		});
		children.addRefreshListener(this);
	}

	public void setItemOperationListener(ItemOperationListener<I, R> itemOperationListener) {
		this.itemOperationListener = itemOperationListener;
	}

	public void setDataProvider(ListDataProvider<I, R> dataProvider) {
		this.dataProvider = dataProvider;
	}

	public void setRequestConfig(PageRequestConfig config) {
		this.requestConfig = config;
	}

	public void setDataListener(ListDataListener<I, R> dataListener) {
		if (this.dispatcher != null) {
			this.dispatcher.setDataListener(dataListener);
		}
	}

	public void setPageCallback(ListActionListener<I> callback) {
		if (this.dispatcher != null) {
			this.dispatcher.setPageCallback(callback);
		}
	}

	protected void onRefreshClick() {
		refresh();
	}

	/**
	 * Creates a config with page size 10 the first time one is needed and none was set.
	 */
	protected PageRequestConfig obtainRequestConfig() {
		if (this.requestConfig == null) {
			this.requestConfig = new PageRequestConfig(context, listener);
			requestConfig.setPageSize(10);
		}
		return requestConfig;
	}

	/**
	 * The value preProcess returns is ignored, so it must change the task in place before the pool
	 * sees it.
	 */
	protected void dispatchPrepared(ListBuilder<I, R> task) {
		preProcess(task);
		ListBuilder pendingTask = taskManager.release(task);
		if (pendingTask != null) {
			pendingTask.start();
		}
	}

	protected void dispatchResult(ListBuilder<I, R> task) {
		ListBuilder pendingTask = taskManager.replace(task);
		if (pendingTask != null) {
			pendingTask.start();
		}
	}

	@Override
	public void onPrepared(ListBuilder<I, R> task) {
	}

	protected abstract ListBuilder<I, R> preProcess(ListBuilder<I, R> task);

	@Override
	public void onResult(ListBuilder<I, R> task) {
		// The router sees the finished task before the pool is asked for the next one to start.
		if (this.dispatcher != null) {
			this.dispatcher.onItemChanged(task);
		}
		dispatchResult(task);
	}

	/**
	 * Shares its body with refresh and reloadAll; only the task type differs (1 here, 7 and 4
	 * there). No data provider means a default ListRequestParams, and processParams gets the last
	 * word on its fields.
	 */
	public void loadMore() {
		children.setErrorVisible(false);
		ListRequestParams filter = null;
		if (dataProvider != null) {
			filter = dataProvider.createParams();
		} else {
			filter = new ListRequestParams<>();
		}
		filter.reload = true;
		filter.pageSize = obtainRequestConfig().getPageSize(0);
		if (dataProvider != null) {
			filter = dataProvider.processParams(filter);
		}
		ListBuilder<I, R> task = null;
		task = new ListBuilder<I, R>(this.context, listener, 1, children, dispatcher).withProgress().setCallback(this).setParams(filter);
		dispatchPrepared(task);
	}

	public void refresh() {
		children.setErrorVisible(false);
		ListRequestParams filter = null;
		if (dataProvider != null) {
			filter = dataProvider.createParams();
		} else {
			filter = new ListRequestParams<>();
		}
		filter.reload = true;
		filter.pageSize = obtainRequestConfig().getPageSize(0);
		if (dataProvider != null) {
			filter = dataProvider.processParams(filter);
		}
		ListBuilder<I, R> task = null;
		task = new ListBuilder<I, R>(this.context, listener, 7, children,
		        dispatcher).withProgress().setCallback(this).setParams(filter);
		dispatchPrepared(task);
	}
	
	public void reloadAll() {
		children.setErrorVisible(false);
		ListRequestParams filter = null;
		if (dataProvider != null) {
			filter = dataProvider.createParams();
		} else {
			filter = new ListRequestParams<>();
		}
		filter.reload = true;
		filter.pageSize = obtainRequestConfig().getPageSize(0);
		if (dataProvider != null) {
			filter = dataProvider.processParams(filter);
		}
		ListBuilder<I, R> task = null;
		task = new ListBuilder<I, R>(this.context, listener, 4, children,
		        dispatcher).withProgress().setCallback(this).setParams(filter);
		dispatchPrepared(task);
	}

	/**
	 * Empties the task pool. No other method here calls this.
	 */
	public void clearTasks() {
		taskManager.clear();
	}

	@Override
	public void onPullDown(ListController<I> children) {
		// The error is hidden on this controller's own list; the loading state and the task use
		// the controller passed in. The first page size is used, and the task type is 2.
		this.children.setErrorVisible(false);
		children.setLoading(true);
		ListRequestParams filter = null;
		if (dataProvider != null) {
			filter = dataProvider.createParams();
		} else {
			filter = new ListRequestParams<>();
		}
		filter.reload = true;
		filter.pageSize = obtainRequestConfig().getFirstPageSize();
		if (dataProvider != null) {
			filter = dataProvider.processParams(filter);
		}
		ListBuilder<I, R> task = null;
		task = new ListBuilder<I, R>(this.context, listener, 2, children, dispatcher).withProgress()
		        .setCallback(this).setParams(filter);
		dispatchPrepared(task);
	}

	@Override
	public void onPullUp(ListController<I> children) {
		ListRequestParams filter = null;
		if (dataProvider != null) {
			filter = dataProvider.createParams();
		} else {
			filter = new ListRequestParams<>();
		}
		// reload false with the current last item, index and count asks for the rows after the
		// ones already shown. The page size comes from getPageSize(1), and the task type is 3.
		filter.reload = false;
		filter.pageSize = obtainRequestConfig().getPageSize(1);
		filter.lastItem = children.getLastItem();
		filter.lastIndex = children.getLastIndex();
		filter.itemCount = children.getCount();
		if (dataProvider != null) {
			filter = dataProvider.processParams(filter);
		}
		ListBuilder<I, R> task = null;
		task = new ListBuilder<I, R>(this.context, listener, 3, children, dispatcher)
		        .withProgress().setCallback(this).setParams(filter);
		dispatchPrepared(task);
	}

	protected abstract ListActionRouter<I, R> createDispatcher();

	/**
	 * 列表操作接口
	 */
	public static interface StandardOperation<I, R extends ListResult<I>> extends ListOperation<I, R> {
	}

	/**
	 * 列表操作监听
	 */
	public static interface ItemOperationListener<I, R extends ListResult<I>> {
		/**
		 * 操作事件回调
		 * 
		 * @param op 操作接口
		 * @param position 操作位置
		 * @param opType 操作类型
		 */
		public boolean onItemOperation(StandardOperation<I, R> op, int position, int opType);
	}

	/**
	 * 默认操作执行（单个）
	 */
	public static abstract class DefaultAction<I, R extends ListResult<I>> extends NamedAction<I, R> {

		/**
		 * Type 1, so isAutoLoad and isRefresh return false for default actions.
		 */
		@Override
		public int getActionType() {
			return 1;
		}
	}

	/**
	 * 翻页操作执行（列表）
	 */
	public static abstract class PagingAction<I, R extends ListResult<I>> extends NamedAction<I, R> {

		/**
		 * Type 2, so isAutoLoad and isRefresh return true for paging actions.
		 */
		@Override
		public int getActionType() {
			return 2;
		}
	}

	/**
	 * The base of DefaultAction and PagingAction. A loader overrides fetch and fetchError, or one
	 * pair of the other names: createTask/createErrorTask, createRefreshResult/createErrorResult,
	 * createLoadMoreResult/createLoadMoreError or buildResult/buildErrorResult. Those take the
	 * request as a ListFilter with limit and anchor filled from the paging fields.
	 */
	public static abstract class NamedAction<I, R extends ListResult<I>> implements StandardOperation<I, R> {

		/**
		 * The first non-null result in the order createTask, createRefreshResult,
		 * createLoadMoreResult, buildResult wins, and null comes back if all four return null. For
		 * example, a loader that overrides only buildResult reaches it after three nulls.
		 */
		@Override
		@SuppressWarnings("unchecked")
		public R fetch(ListRequestParams params) {
			ListFilter filter = toFilter(params);
			ListTask task = createTask(filter);
			if (task == null) {
				task = createRefreshResult(filter);
			}
			if (task == null) {
				task = createLoadMoreResult(filter);
			}
			if (task == null) {
				task = buildResult(filter);
			}
			return (R) task;
		}

		@Override
		@SuppressWarnings("unchecked")
		public R fetchError(Throwable error) {
			// Error results use the same first-non-null order: createErrorTask, createErrorResult,
			// createLoadMoreError, buildErrorResult.
			ListTask task = createErrorTask(error);
			if (task == null) {
				task = createErrorResult(error);
			}
			if (task == null) {
				task = createLoadMoreError(error);
			}
			if (task == null) {
				task = buildErrorResult(error);
			}
			return (R) task;
		}

		/** Pages come from the server unless a loader says otherwise. */
		@Override
		public boolean isFromServer() {
			return true;
		}

		public ListTask createTask(ListFilter filter) {
			return null;
		}

		public ListTask createErrorTask(Throwable error) {
			return null;
		}

		public ListTask createRefreshResult(ListFilter filter) {
			return null;
		}

		public ListTask createErrorResult(Throwable error) {
			return null;
		}

		public ListTask createLoadMoreResult(ListFilter filter) {
			return null;
		}

		public ListTask createLoadMoreError(Throwable error) {
			return null;
		}

		public ListTask buildResult(ListFilter filter) {
			return null;
		}

		public ListTask buildErrorResult(Throwable error) {
			return null;
		}

		/** Whether the loader runs on its own when the list opens; paging loaders do. */
		public boolean isAutoLoad() {
			// Depends only on the action type, so it is true for PagingAction and false for
			// DefaultAction unless overridden.
			return getActionType() == 2;
		}

		/** Whether the loaded pages may be kept in the local cache; not by default. */
		public boolean shouldCache() {
			return false;
		}

		/** Whether the loader serves pull-to-refresh; paging loaders do. */
		public boolean isRefresh() {
			return getActionType() == 2;
		}

		/**
		 * The request as a filter: a filter is used as it is, other parameters are copied into a new
		 * one. limit and anchor get pageSize and lastItem when they are unset.
		 */
		@SuppressWarnings("unchecked")
		protected static ListFilter toFilter(ListRequestParams params) {
			// A ListFilter argument is changed in place, not copied. A null argument yields a new
			// filter with default fields, and its limit and anchor are then set from those
			// defaults.
			ListFilter filter;
			if (params instanceof ListFilter) {
				filter = (ListFilter) params;
			} else {
				filter = new ListFilter();
				if (params != null) {
					filter.reload = params.reload;
					filter.isRefresh = params.isRefresh;
					filter.pageSize = params.pageSize;
					filter.count = params.count;
					filter.lastItem = params.lastItem;
					filter.anchor = params.anchor;
					filter.lastIndex = params.lastIndex;
					filter.itemCount = params.itemCount;
					filter.offset = params.offset;
					filter.lastResult = params.lastResult;
				}
			}
			// An unset limit (0 or less) takes the page size. For example, pageSize 20 with limit
			// 0 gives limit 20, while an explicit limit of 5 stays 5.
			if (filter.limit <= 0) {
				filter.limit = filter.pageSize;
			}
			// The anchor is filled only for next-page requests. A filter with reload false, anchor
			// null and lastItem X ends with anchor X, while a reload keeps anchor null.
			if (filter.anchor == null && !filter.reload) {
				filter.anchor = filter.lastItem;
			}
			return filter;
		}
	}
}
