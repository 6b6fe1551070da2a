/*
 * Searches workflows through WorkflowHttpService, using the time of the last item as the cursor.
 * Unlike the other sources here, it answers from the load callbacks: onSuccess with the result
 * page, onError with an error page. hasMore always reports true; searchAll and reset do nothing.
 */
package com.garsadex.pocket.search.dispatch;

import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.search.callback.SearchCallback;
import com.garsadex.pocket.search.vo.SearchResultVo;
import com.garsadex.pocket.search.vo.SearchWorkFlowLineVo;
import com.garsadex.pocket.store.callback.LoadCallback;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.workflow.entity.SearchResult;
import com.garsadex.pocket.workflow.service.WorkflowHttpService;

import java.util.List;

class WorkflowSearchSource extends SearchDispatcher {
    @Override
    public void searchAll(String keyword, Object tag, long cursor, SearchSourceFactory.SearchParams params, SearchCallback callback) {
    }

    @Override
    public void searchPage(String keyword, Object tag, long cursor, int limit, final SearchCallback callback) {
        final SearchCallback.SearchPage page = new SearchCallback.SearchPage();
        new WorkflowHttpService().searchWorkflow(cursor, keyword, 0, limit, new LoadCallback<SearchResult>() {
            @Override
            public void onSuccess(SearchResult sr) {
                List<SearchResult.ResultItem> workFlows = sr.resultItems;
                page.vo = SearchResultVo.SearchVoFactory.fromWorkflows(workFlows);
                // flag is 1 when the result has no items, 0 otherwise.
                if (!CollectionUtils.isNotEmpty(workFlows))
                    page.vo.flag = 1;
                else page.vo.flag = 0;
                callback.onResult(page);
            }

            @Override
            public void onError(int i, String s) {
                page.error = true;
                page.errorCode = i;
                // The error code and its message are registered with ErrorMessages before the
                // error page is delivered.
                new ErrorMessages().registerErrorCode(i, s);
                callback.onResult(page);
            }
        });
    }

    @Override
    public long nextCursor(SearchResultVo searchResultVo) {
        List<SearchWorkFlowLineVo> vos = searchResultVo.workflowList;
        // The time of the last item, or 0 when the list is empty or null.
        return (CollectionUtils.isNotEmpty(vos) ? vos.get(vos.size() - 1).time : 0);
    }

    @Override
    public boolean hasMore(SearchResultVo searchResultVo) {
        return true;
    }

    @Override
    public void reset() {
    }
}
