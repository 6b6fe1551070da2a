/*
 * Loads a list tied to a selected spec. Each public load method builds SpecRequestParams, wraps
 * them in a SpecTask with a fixed type number, and passes it to dispatchPrepared. Tasks go through
 * a BoundedPool: dispatchPrepared lets the subclass preProcess the task, then hands it to release,
 * and starts any task that release returns. onResult first tells the router (created once by
 * createTaskFactory) through onItemChanged, then passes the task to replace and starts any task
 * that comes back. Parameters come from the optional dataLoader and dataSource, and the page size
 * comes from a PageRequestConfig that defaults to 10.
 */
package com.garsadex.pocket.logics.list.standards;

import android.content.Context;
import android.view.View;

import com.garsadex.pocket.common.ValueListener;
import com.garsadex.pocket.common.callback.GenericResult;
import com.garsadex.pocket.common.interfaces.Enabled;
import com.garsadex.pocket.logics.LogicListener;
import com.garsadex.pocket.logics.cache.BoundedPool;
import com.garsadex.pocket.logics.list.BaseSpecListController;
import com.garsadex.pocket.logics.list.ListController;
import com.garsadex.pocket.logics.list.ListStateListener;
import com.garsadex.pocket.logics.list.callback.ListActionListener;
import com.garsadex.pocket.logics.list.filter.ListFilter;
import com.garsadex.pocket.logics.list.callback.SpecDataSource;
import com.garsadex.pocket.logics.list.callback.SpecRequestBuilder;
import com.garsadex.pocket.logics.list.callback.SpecTaskUpdater;
import com.garsadex.pocket.logics.list.task.PageRequestConfig;
import com.garsadex.pocket.logics.list.task.SpecOperation;
import com.garsadex.pocket.logics.list.request.SpecRequestParams;
import com.garsadex.pocket.logics.list.task.SpecTask;

public abstract class SpecListController<S extends Enabled, I, R extends GenericResult<S, I>> extends BaseSpecListController<S, I>
		implements SpecTask.SpecTaskCallback<S, I, R>, ListStateListener<I> {
	/**
	 * Handed to every SpecTask this controller builds. The setters below forward session, updater,
	 * page callback and filter to it.
	 */
	private AppRouter<S, I, R> taskFactory;

	/**
	 * Every task passes through this pool. Only tasks it hands back from release or replace are
	 * started.
	 */
	private BoundedPool<SpecTask<S, I, R>> taskManager;

	protected ItemFilter<S, I, R> itemFilter;

	protected StateHolder<S> stateHolder;
	protected SpecDataSource<S> dataSource;
	/**
	 * Assigned by subclasses. When present, it supplies the params object and gets the last word
	 * on its fields through processParams.
	 */
	protected SpecRequestBuilder<S, I, R> dataLoader;
	private PageRequestConfig requestConfig;

	private ValueListener userContext;

	public SpecListController(Context context, LogicListener listener, ListController<I> children, StateHolder<S> stateHolder, ValueListener userContext) {
		super(context, listener, children);
		this.stateHolder = stateHolder;
		// createTaskFactory runs inside this constructor, before any subclass field initializers,
		// so an override must not rely on subclass fields.
		this.taskFactory = createTaskFactory();
		this.taskManager = new BoundedPool<>(context, listener);
		this.userContext = userContext;
		taskFactory.setUserSession(userContext);
		// The list's retry button goes through onRefreshClick, so a subclass can change what retry
		// does; by default it calls refresh.
		children.setOnRetryClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onRefreshClick();
			}
		});
		// Registers this controller, as a ListStateListener, with the list it drives.
		children.addRefreshListener(this);
	}

	public void setDataSource(SpecDataSource<S> dataSource) {
		this.dataSource = dataSource;
	}

	public void setFilterCallback(ItemFilter<S, I, R> itemFilter) {
		this.itemFilter = itemFilter;
	}

	public void setRequestConfig(PageRequestConfig config) {
		this.requestConfig = config;
	}

	/**
	 * These setters forward to the router. If createTaskFactory returned null, the values are
	 * dropped without notice.
	 */
	public void setTaskCallback(SpecTaskUpdater<S, I, R> taskCallback) {
		if (this.taskFactory != null) {
			this.taskFactory.setTaskUpdater(taskCallback);
		}
	}

	public void setPageCallback(ListActionListener<I> pageCallback) {
		if (this.taskFactory != null) {
			this.taskFactory.setPageCallback(pageCallback);
		}
	}

	public void setFilter(ListFilter filter) {
		if (this.taskFactory != null) {
			this.taskFactory.setFilter(filter);
		}
	}

	protected void onRefreshClick() {
		refresh();
	}

	/**
	 * Creates a config with page size 10 the first time one is needed and none was set. A later
	 * setRequestConfig replaces it.
	 */
	protected PageRequestConfig obtainRequestConfig() {
		if (this.requestConfig == null) {
			this.requestConfig = new PageRequestConfig(context, listener);
			requestConfig.setPageSize(10);
		}
		return requestConfig;
	}

	/**
	 * The value preProcess returns is ignored, so it must change the task in place. The pool
	 * decides whether this task or another one starts now.
	 */
	protected void dispatchPrepared(SpecTask<S, I, R> task) {
		preProcess(task);
		SpecTask pendingTask = taskManager.release(task);
		if (pendingTask != null) {
			pendingTask.start();
		}
	}

	/**
	 * replace may return a waiting task, which is started here.
	 */
	protected void dispatchResult(SpecTask<S, I, R> task) {
		SpecTask pendingTask = taskManager.replace(task);
		if (pendingTask != null) {
			pendingTask.start();
		}
	}

	@Override
	public void onPrepared(SpecTask<S, I, R> task) {
	}

	protected abstract SpecTask<S, I, R> preProcess(SpecTask<S, I, R> task);

	@Override
	public void onResult(SpecTask<S, I, R> task) {
		if (this.taskFactory != null) {
			this.taskFactory.onItemChanged(task);
		}
		dispatchResult(task);
	}

	/**
	 * Shares its body with refresh, reloadAll and retryLoad; only the task type number differs (1
	 * here). reload is true for all four.
	 */
	public void loadMore() {
		children.setErrorVisible(false);
		SpecRequestParams reqParams = null;
		if (dataLoader != null) {
			// A dataLoader may create its own params object; without one, a default
			// SpecRequestParams is used.
			reqParams = dataLoader.createParams();
		} else {
			reqParams = new SpecRequestParams<>();
		}
		if (dataSource != null) {
			// Spec fields are filled only when a data source is set, so without one, specs,
			// selectedSpec, sid and mainId keep their defaults.
			reqParams.specs = dataSource.getSpecs();
			reqParams.selectedSpec = dataSource.getMainData();
			fillSid(reqParams);
		}
		reqParams.reload = true;
		reqParams.pageSize = obtainRequestConfig().getPageSize(0);
		if (dataLoader != null) {
			// processParams runs after every field is filled, so it can override any of them. Its
			// return value replaces the params.
			reqParams = dataLoader.processParams(reqParams);
		}
		SpecTask<S, I, R> task = null;
		task = new SpecTask<S, I, R>(this.context, listener, 1, children, stateHolder, taskFactory).withProgress().setCallback(this).setParams(reqParams);
		dispatchPrepared(task);
	}

	public void refresh() {
		children.setErrorVisible(false);
		SpecRequestParams reqParams = null;
		if (dataLoader != null) {
			reqParams = dataLoader.createParams();
		} else {
			reqParams = new SpecRequestParams<>();
		}
		if (dataSource != null) {
			reqParams.specs = dataSource.getSpecs();
			reqParams.selectedSpec = dataSource.getMainData();
			fillSid(reqParams);
		}
		reqParams.reload = true;
		reqParams.pageSize = obtainRequestConfig().getPageSize(0);
		if (dataLoader != null) {
			reqParams = dataLoader.processParams(reqParams);
		}
		SpecTask<S, I, R> task = null;
		// Task type 7. refresh is also what the retry button reaches through onRefreshClick.
		task = new SpecTask<S, I, R>(this.context, listener, 7, children, stateHolder,
		        taskFactory).withProgress().setCallback(this).setParams(reqParams);
		dispatchPrepared(task);
	}

	public void reloadAll() {
		children.setErrorVisible(false);
		SpecRequestParams reqParams = null;
		if (dataLoader != null) {
			reqParams = dataLoader.createParams();
		} else {
			reqParams = new SpecRequestParams<>();
		}
		if (dataSource != null) {
			reqParams.specs = dataSource.getSpecs();
			reqParams.selectedSpec = dataSource.getMainData();
			fillSid(reqParams);
		}
		reqParams.reload = true;
		reqParams.pageSize = obtainRequestConfig().getPageSize(0);
		if (dataLoader != null) {
			reqParams = dataLoader.processParams(reqParams);
		}
		SpecTask<S, I, R> task = null;
		// Task type 4, with the same parameters as refresh.
		task = new SpecTask<S, I, R>(this.context, listener, 4, children, stateHolder,
		        taskFactory).withProgress().setCallback(this).setParams(reqParams);
		dispatchPrepared(task);
	}

	public void retryLoad() {
		children.setErrorVisible(false);
		SpecRequestParams reqParams = null;
		if (dataLoader != null) {
			reqParams = dataLoader.createParams();
		} else {
			reqParams = new SpecRequestParams<>();
		}
		if (dataSource != null) {
			reqParams.specs = dataSource.getSpecs();
			reqParams.selectedSpec = dataSource.getMainData();
			fillSid(reqParams);
		}
		reqParams.reload = true;
		reqParams.pageSize = obtainRequestConfig().getPageSize(0);
		if (dataLoader != null) {
			reqParams = dataLoader.processParams(reqParams);
		}
		SpecTask<S, I, R> task = null;
		// Task type 6, with the same parameters as refresh.
		task = new SpecTask<S, I, R>(this.context, listener, 6, children, stateHolder,
		        taskFactory).withProgress().setCallback(this).setParams(reqParams);
		dispatchPrepared(task);
	}

	public void loadSilently() {
		children.setErrorVisible(false);
		SpecRequestParams reqParams = null;
		if (dataLoader != null) {
			reqParams = dataLoader.createParams();
		} else {
			reqParams = new SpecRequestParams<>();
		}
		if (dataSource != null) {
			reqParams.specs = dataSource.getSpecs();
			reqParams.selectedSpec = dataSource.getMainData();
			fillSid(reqParams);
		}
		reqParams.reload = true;
		reqParams.pageSize = obtainRequestConfig().getPageSize(0);
		if (dataLoader != null) {
			reqParams = dataLoader.processParams(reqParams);
		}
		SpecTask<S, I, R> task = null;
		// Task type 5. This is the only load here built without withProgress.
		task = new SpecTask<S, I, R>(this.context, listener, 5, children, stateHolder,
		        taskFactory).setCallback(this).setParams(reqParams);
		dispatchPrepared(task);
	}

	@Override
	public void onPullDown(ListController<I> children) {
		// The error is hidden on this controller's own list, while the loading state, paging
		// fields and the task itself use the controller passed in.
		this.children.setErrorVisible(false);
		children.setLoading(true);
		SpecRequestParams reqParams = null;
		if (dataLoader != null) {
			reqParams = dataLoader.createParams();
		} else {
			reqParams = new SpecRequestParams<>();
		}
		if (dataSource != null) {
			reqParams.specs = dataSource.getSpecs();
			reqParams.selectedSpec = dataSource.getMainData();
			fillSid(reqParams);
		}
		reqParams.reload = true;
		// The first page size is used here, rather than getPageSize(0) as in the other reload
		// methods.
		reqParams.pageSize = obtainRequestConfig().getFirstPageSize();
		if (dataLoader != null) {
			reqParams = dataLoader.processParams(reqParams);
		}
		SpecTask<S, I, R> task = null;
		task = new SpecTask<S, I, R>(this.context, listener, 2, children, stateHolder, taskFactory).withProgress()
		        .setCallback(this).setParams(reqParams);
		dispatchPrepared(task);
	}

	@Override
	public void onPullUp(ListController<I> children) {
		// The error view is not hidden here, unlike the other load methods.
		SpecRequestParams reqParams = null;
		if (dataLoader != null) {
			reqParams = dataLoader.createParams();
		} else {
			reqParams = new SpecRequestParams<>();
		}
		if (dataSource != null) {
			reqParams.specs = dataSource.getSpecs();
			reqParams.selectedSpec = dataSource.getMainData();
			fillSid(reqParams);
		}
		// reload false together with the current last item, last index and count lets the loader
		// continue after the rows the list already shows. The page size comes from getPageSize(1),
		// and the task type is 3.
		reqParams.reload = false;
		reqParams.pageSize = obtainRequestConfig().getPageSize(1);
		reqParams.lastItem = children.getLastItem();
		reqParams.lastIndex = children.getLastIndex();
		reqParams.itemCount = children.getCount();
		if (dataLoader != null) {
			reqParams = dataLoader.processParams(reqParams);
		}
		SpecTask<S, I, R> task = null;
		task = new SpecTask<S, I, R>(this.context, listener, 3, children, stateHolder, taskFactory)
		        .withProgress().setCallback(this).setParams(reqParams);
		dispatchPrepared(task);
	}

	protected abstract AppRouter<S, I, R> createTaskFactory();

	/**
	 * The id of the main data: the data source's, or else the state holder's. It goes to both sid
	 * and mainId, which loaders read under either name.
	 */
	private void fillSid(SpecRequestParams reqParams) {
		// A nonzero data source sid wins. For example, a data source sid of 0 with a state holder
		// sid of 42 gives sid = mainId = 42. If both are 0, both fields are 0.
		long sid = dataSource != null ? dataSource.getSid() : 0;
		if (sid == 0 && stateHolder != null) {
			sid = stateHolder.getSid();
		}
		reqParams.sid = sid;
		reqParams.mainId = sid;
	}

	/**
	 * 列表操作接口
	 */
	public static interface SpecStandardOperation<S extends Enabled, I, R extends GenericResult<S, I>> extends SpecOperation<S, I, R> {
	}

	/**
	 * 列表操作监听
	 */
	public static interface ItemFilter<S extends Enabled, I, R extends GenericResult<S, I>> {
		/**
		 * 操作事件回调
		 */
		public boolean onItemOperation(SpecStandardOperation<S, I, R> op, int position, int opType);
	}

	/**
	 * 默认操作执行（单个）
	 */
	public static abstract class SpecDefaultAction<S extends Enabled, I, R extends GenericResult<S, I>> implements SpecStandardOperation<S, I, R> {

		/**
		 * Type 1, the same number StandardListController.DefaultAction returns.
		 */
		@Override
		public int getActionType() {
			return 1;
		}
	}

	/**
	 * 翻页操作执行（列表）
	 */
	public static abstract class SpecPagingAction<S extends Enabled, I, R extends GenericResult<S, I>> implements
			SpecStandardOperation<S, I, R> {

		/**
		 * Type 2, the same number StandardListController.PagingAction returns.
		 */
		@Override
		public int getActionType() {
			return 2;
		}
	}

	/** The same as SpecDefaultAction, under the name the screens use. */
	public static abstract class DefaultAction<S extends Enabled, I, R extends GenericResult<S, I>> extends SpecDefaultAction<S, I, R> {
	}

	/** The same as SpecPagingAction, under the name the screens use. */
	public static abstract class PagingAction<S extends Enabled, I, R extends GenericResult<S, I>> extends SpecPagingAction<S, I, R> {
	}
}
