/*
 * Routes one list's actions to handlers chosen by an integer type, and applies what those handlers
 * decide through executors. There are three kinds of handler: action, paging and sort. Each kind
 * is created on first use by its factory and then cached per type. Every invoke method follows the
 * same order: look up the handler, create a fresh builder, let the handler fill it, then build an
 * executor from that builder and the ListController and execute it. Owning controllers set the
 * session, data listener and page callback, and subclasses read these protected fields.
 */
package com.garsadex.pocket.logics.list.standards;

import android.content.Context;

import com.garsadex.pocket.common.ValueListener;
import com.garsadex.pocket.common.callback.ListResult;
import com.garsadex.pocket.logics.list.callback.ListActionListener;
import com.garsadex.pocket.logics.list.callback.ListRouter;
import com.garsadex.pocket.logics.list.callback.ListDataListener;
import com.garsadex.pocket.logics.list.filter.ListFilter;
import com.garsadex.pocket.logics.list.task.ListBuilder;
import com.garsadex.pocket.logics.list.ListController;
import com.garsadex.pocket.logics.list.standards.handlers.action.ActionExecutor;
import com.garsadex.pocket.logics.list.standards.handlers.action.ActionHandler;
import com.garsadex.pocket.logics.list.standards.handlers.action.impl.ActionHandlerFactory;
import com.garsadex.pocket.logics.list.standards.handlers.sort.SortExecutor;
import com.garsadex.pocket.logics.list.standards.handlers.sort.SortHandler;
import com.garsadex.pocket.logics.list.standards.handlers.sort.impl.SortHandlerFactory;
import com.garsadex.pocket.logics.list.standards.handlers.paging.PagingExecutor;
import com.garsadex.pocket.logics.list.standards.handlers.paging.PagingHandler;
import com.garsadex.pocket.logics.list.standards.handlers.paging.impl.PagingHandlerFactory;
import com.garsadex.pocket.logics.list.standards.options.ListFlagsBuilder;
import com.garsadex.pocket.logics.list.standards.options.ListOptionsBuilder;
import com.garsadex.pocket.logics.list.standards.options.SingleFlagBuilder;

import java.util.HashMap;
import java.util.Map;

public abstract class ListActionRouter<I, R extends ListResult<I>> implements ListRouter<I, R> {

	protected ValueListener userSession;
	protected Context appContext;
	protected ListFilter filter;
	protected ListDataListener<I, R> dataListener;
	/**
	 * Filled lazily by the getters below. If a factory returns null, that null is stored, but the
	 * next get still sees null, so the factory is asked again on every call for that type.
	 */
	private Map<Integer, ActionHandler<I>> actionHandlers = new HashMap<>();
	private Map<Integer, PagingHandler<I>> pagingHandlers = new HashMap<>();
	private Map<Integer, SortHandler<I>> sortHandlers = new HashMap<>();
	protected ListActionListener<I> pageCallback;

	public ListActionRouter(Context appContext) {
		this.appContext = appContext;
	}

	public void setDataListener(ListDataListener<I, R> dataListener) {
		this.dataListener = dataListener;
	}

	public void setPageCallback(ListActionListener<I> pageCallback) {
		this.pageCallback = pageCallback;
	}

	public void setUserSession(ValueListener userSession) {
		this.userSession = userSession;
	}

	/**
	 * Returns the cached handler for the type, or creates one with ActionHandlerFactory and caches
	 * it. The result can be null, which is why every invoke method checks it before use.
	 */
	public ActionHandler<I> getActionHandler(int type) {
		ActionHandler<I> result = actionHandlers.get(type);
		if (result == null) {
			result = ActionHandlerFactory.create(type);
			actionHandlers.put(type, result);
		}
		return result;
	}

	public PagingHandler<I> getPagingHandler(int type) {
		PagingHandler<I> result = pagingHandlers.get(type);
		if (result == null) {
			result = PagingHandlerFactory.create(type);
			pagingHandlers.put(type, result);
		}
		return result;
	}

	public SortHandler<I> getSortHandler(int type) {
		SortHandler<I> result = sortHandlers.get(type);
		if (result == null) {
			result = SortHandlerFactory.create(type);
			sortHandlers.put(type, result);
		}
		return result;
	}

	/**
	 * StandardListController calls this from onResult, before it lets its pool start the next
	 * task. It does nothing here, so subclasses override it to react to a finished task.
	 */
	public void onItemChanged(ListBuilder<I, R> task) {
	}

	protected void invokeActionHandler(ListController<I> children, int actionType, int opType) {
		ActionHandler<I> handler = getActionHandler(actionType);
		if (handler != null) {
			// A fresh builder on each call keeps one call's flags out of the next. The handler
			// only records flags, and the executor is what applies them to the controller.
			ListFlagsBuilder builder = new ListFlagsBuilder();
			handler.handle(builder, children, opType);
			ActionExecutor<I> executor = new ActionExecutor<>(builder, children);
			executor.execute();
		}
	}

	/**
	 * The paging handler receives the request's outcome (success flag, total count and error) and
	 * records options. PagingExecutor also needs appContext, unlike the action and sort executors.
	 */
	protected void invokePagingResultHandler(ListController<I> children, boolean success, int totalCount,
			Throwable error, int actionType, int opType) {
		PagingHandler<I> handler = getPagingHandler(actionType);
		if (handler != null) {
			ListOptionsBuilder builder = new ListOptionsBuilder();
			handler.handleResult(builder, children, success, totalCount, error,opType);
			PagingExecutor<I> executor = new PagingExecutor<>(appContext, builder, children);
			executor.execute();
		}
	}

	protected void invokeSortHandler(ListController<I> children, int actionType, int opType) {
		SortHandler<I> handler = getSortHandler(actionType);
		if (handler != null) {
			SingleFlagBuilder builder = new SingleFlagBuilder();
			handler.handle(builder, children, opType);
			SortExecutor<I> executor = new SortExecutor<>(builder, children);
			executor.execute();
		}
	}

	/**
	 * Runs the same pipeline as invokeActionHandler, but asks the handler for preview instead of
	 * handle.
	 */
	protected void invokeActionPreview(ListController<I> children, int actionType, int opType) {
		ActionHandler<I> handler = getActionHandler(actionType);
		if (handler != null) {
			ListFlagsBuilder builder = new ListFlagsBuilder();
			handler.preview(builder, children, opType);
			ActionExecutor<I> executor = new ActionExecutor<>(builder, children);
			executor.execute();
		}
	}

	/**
	 * Paging counterpart of invokeActionHandler, using ListOptionsBuilder and the app context.
	 */
	protected void invokePagingHandler(ListController<I> children, int actionType, int opType) {
		PagingHandler<I> handler = getPagingHandler(actionType);
		if (handler != null) {
			ListOptionsBuilder builder = new ListOptionsBuilder();
			handler.handle(builder, children, opType);
			PagingExecutor<I> executor = new PagingExecutor<>(appContext, builder, children);
			executor.execute();
		}
	}

	/**
	 * Sort counterpart of invokeActionPreview; the handler fills a SingleFlagBuilder for
	 * SortExecutor.
	 */
	protected void invokeSortPreview(ListController<I> children, int actionType, int opType) {
		SortHandler<I> handler = getSortHandler(actionType);
		if (handler != null) {
			SingleFlagBuilder builder = new SingleFlagBuilder();
			handler.preview(builder, children, opType);
			SortExecutor<I> executor = new SortExecutor<>(builder, children);
			executor.execute();
		}
	}

	/**
	 * The type and controller both come from the finished task itself. handleItem takes no op
	 * type, unlike handle and preview.
	 */
	protected void invokeActionHandlerOnItem(ListBuilder<I, R> task) {
		ActionHandler<I> handler = getActionHandler(task.getType());
		if (handler != null) {
			ListFlagsBuilder builder = new ListFlagsBuilder();
			handler.handleItem(builder, task.getListController());
			ActionExecutor<I> executor = new ActionExecutor<>(builder, task.getListController());
			executor.execute();
		}
	}
}
