/*
 * Renders paged list results. Each response is either merged into the controller's items
 * (appended, or prepended for type 3) or sent down an error path. The action, sort and paging
 * handlers inherited from ListActionRouter then run, and the optional data listener is told last.
 * renderAll is the pre-load counterpart: it runs the preview hooks before the same listener
 * callback.
 */
package com.garsadex.pocket.logics.list.standards.page;

import android.content.Context;

import com.garsadex.pocket.common.callback.ListResult;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.logics.list.ListController;
import com.garsadex.pocket.logics.list.task.ListBuilder;
import com.garsadex.pocket.logics.list.standards.ListActionRouter;

import java.util.List;

@SuppressWarnings("unchecked")
public class NetListRenderer<I, R extends ListResult<I>> extends ListActionRouter<I, R> {

	public NetListRenderer(Context context) {
		super(context);
	}

	@Override
	public void onItemChanged(ListBuilder<I, R> controller) {
		super.onItemChanged(controller);
		invokeActionHandlerOnItem(controller);
	}

	@Override
	public void renderAll(ListController<I> controller, int type, int startIndex) {
		// Preview hooks run in action, sort, paging order; the data listener, when one is set, is
		// called last with the same type and start index.
		invokeActionPreview(controller, type, startIndex);
		invokeSortPreview(controller, type, startIndex);
		invokePagingHandler(controller, type, startIndex);

		if (this.dataListener != null) {
			this.dataListener.onListStateChanged(controller, type, startIndex);
		}
	}
    
    @Override
    public void renderResult(R result, R oldResult, ListController<I> controller, int type, int startIndex) {
        // A failed result goes down the error path: handlers run, the filter may swallow it,
        // otherwise it is reported as a failed page and logged.
        if (result != null && !result.isSuccess()) {
            invokeActionHandler(controller, type, startIndex);
            invokeSortHandler(controller, type, startIndex);
            if (filter != null && filter.intercept(result.getCode(), result.getError(), type, startIndex)) {
                return;
            }
            invokePagingResultHandler(controller, true, result.getCode(), result.getError(), type, startIndex);
            AppLogger.error("NetListRenderer", "error code : " + result.getCode());
            Throwable e = result.getError();
            if (e != null) {
               AppLogger.logException("NetListRenderer", e);
            }
            return;
        }

        // A null result skips the merge but still falls through to the success handlers below, so
        // the paging handler is told of a success with code 0 and the list may still be refreshed.
        if (result != null) {
            // 类型 3 表示把数据插入到列表前面
            if (type != 3) {
                List<I> list = result.getList();
                if (this.pageCallback != null) {
                    pageCallback.beforeAddItems(list, startIndex, type);
                }
                // The page callback gets the raw page before it is appended and the controller's
                // full item list after it.
                controller.appendItems(list);
                if (this.pageCallback != null) {
                    pageCallback.afterAddItems(controller.getItems(), startIndex, type);
                }
            } else {
                List<I> list = result.getList();
                if (this.pageCallback != null) {
                    pageCallback.beforeAddItemsAtFront(list, startIndex, type);
                }
                controller.addItemsAtFront(list);
                if (this.pageCallback != null) {
                    pageCallback.afterAddItemsAtFront(controller.getItems(), startIndex, type);
                }
            }
        }
        invokeActionHandler(controller, type, startIndex);
        invokeSortHandler(controller, type, startIndex);
        invokePagingResultHandler(controller, false, 0, null, type, startIndex);
        // Without a data listener the list is always refreshed; with one,
        // shouldRefresh(startIndex) decides, so a listener can suppress the redraw for particular
        // pages.
        if (this.dataListener == null || this.dataListener.shouldRefresh(startIndex)) {
            controller.notifyDataChanged();
        }
        if (this.dataListener != null) {
            this.dataListener.onListDataLoaded(result, oldResult, controller, type, startIndex);
        }

    }
	
}
