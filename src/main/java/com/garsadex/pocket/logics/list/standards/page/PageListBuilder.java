/*
 * Paged variant of StandardListController: it supplies a NetListRenderer as the result dispatcher
 * and, through preProcess, rebuilds each ListBuilder it is given with the paging action passed to
 * the constructor.
 */
package com.garsadex.pocket.logics.list.standards.page;

import android.content.Context;

import com.garsadex.pocket.common.ValueListener;
import com.garsadex.pocket.common.callback.ListResult;
import com.garsadex.pocket.logics.BaseLogic;
import com.garsadex.pocket.logics.LogicListener;
import com.garsadex.pocket.logics.list.ListController;
import com.garsadex.pocket.logics.list.task.ListBuilder;
import com.garsadex.pocket.logics.list.standards.ListActionRouter;
import com.garsadex.pocket.logics.list.standards.StandardListController;

/**
 * 分页列表控制器，结果交给 {@link NetListRenderer} 渲染
 */
@SuppressWarnings("rawtypes")
public class PageListBuilder<I, R extends ListResult<I>> extends StandardListController<I, R> {

	StandardListController.PagingAction<I, R> listener;

	@Override
	public BaseLogic build() {
		// build and configure return the same object: configure runs the base build and hands back
		// this, typed as PageListBuilder so calls can continue in a chain.
		return configure();
	}

	public PageListBuilder(Context context, LogicListener lisMethod, ListController<I> ctr, ValueListener cle,
			PagingAction<I, R> listener) {
		super(context, lisMethod, ctr, cle);
		this.listener = listener;
	}

	@SuppressWarnings("unchecked")
	public PageListBuilder<I, R> configure() {
		super.build();
		return this;
	}

	@Override
	protected ListActionRouter<I, R> createDispatcher() {
		return new NetListRenderer<I, R>(context);
	}

	@Override
	protected ListBuilder<I, R> preProcess(ListBuilder<I, R> builder) {
		// A fresh builder is derived through newBuilder so that the stored paging action is
		// attached to what the base class goes on to process.
		return builder.newBuilder().setPagingAction(listener).build();
	}
}
