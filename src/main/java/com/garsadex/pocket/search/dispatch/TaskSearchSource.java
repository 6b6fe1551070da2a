/*
 * Searches tasks on the server through TaskRemote and stores them through TaskDaoImpl. Paging
 * state lives in three static fields shared by all instances. Each response sets lastTaskTime and
 * pageFlag. nextCursor returns lastTaskTime and may set allFinished, which goes with the next
 * request. Once pageFlag is 1, searchPage answers with empty pages without a request until reset.
 */
package com.garsadex.pocket.search.dispatch;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.search.callback.SearchCallback;
import com.garsadex.pocket.search.vo.SearchResultVo;
import com.garsadex.pocket.search.vo.SearchTaskLineVo;
import com.garsadex.pocket.task.dao.TaskDaoImpl;
import com.garsadex.pocket.task.data.TaskRemote;
import com.garsadex.pocket.task.data.TaskSearchResult;
import com.garsadex.pocket.task.pojo.Task;
import com.garsadex.pocket.utils.CollectionUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class TaskSearchSource extends SearchDispatcher {
    /**
     * groupId of the latest response; it serves as the cursor returned by nextCursor.
     */
    private static long lastTaskTime = 0;
    /**
     * Sent with every request. nextCursor sets it to true, and only reset sets it back to false.
     */
    private static boolean allFinished = false;
    /**
     * pageFlag of the latest response; 1 stops further requests and is also copied into the page
     * flag.
     */
    private static int pageFlag = 0;

    @Override
    public void searchAll(String keyword, Object tag, long cursor, SearchSourceFactory.SearchParams params, SearchCallback callback) {
    }

    @Override
    public void searchPage(String keyword, Object tag, long cursor, int limit, final SearchCallback callback) {
        final SearchCallback.SearchPage page = new SearchCallback.SearchPage();
        if (pageFlag == 1) {
            // An empty task list, so the page is never built from null.
            page.vo = SearchResultVo.SearchVoFactory.fromTasks(new ArrayList<Task>());
            callback.onResult(page);
            return;
        }
        TaskRemote.searchTasks(keyword, limit, cursor, allFinished, new Callback() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (!handleFailure(page, info)) {
                    TaskSearchResult result = (TaskSearchResult) info.data;
                    lastTaskTime = result.groupId;
                    pageFlag = result.pageFlag;
                    final List<Task> tasks = result.tasks;
                    //cache ids
                    cacheContactIds(new CreatorProvider() {
                        @Override
                        public Set<String> getCreators() {
                            Set<String> ids = new HashSet<String>();
                            if (CollectionUtils.isNotEmpty(tasks)) {
                                for (Task task : tasks) {
                                    ids.add(task.createdBy);
                                }
                            }
                            return ids;
                        }
                    });
                    //store data
                    try {
                        TaskDaoImpl.INSTANCE.batchInsertOrUpdate(true, tasks);
                    } catch (SQLException e) {
                        // A storage failure is only logged, and the page is still built.
                        logError("TaskDaoImpl.dao.batchInsertOrUpdate", e);
                    }

                    page.vo = SearchResultVo.SearchVoFactory.fromTasks(tasks);
                    page.vo.flag = result.pageFlag;
                }
            }
        });
        // deliver never calls the callback; this call passes the page object that deliver fills.
        callback.onResult(page);
    }

    @Override
    public long nextCursor(SearchResultVo searchResultVo) {
        // allFinished turns true when the last task on the page is finished, or when the response
        // had both groupId and pageFlag equal to 0.
        if (CollectionUtils.isNotEmpty(searchResultVo.taskList) &&
                searchResultVo.taskList.get(searchResultVo.taskList.size() - 1).status == Task.TaskStatue.TS_FINISHED) {
            allFinished = true;
        }
        if (lastTaskTime == 0L && pageFlag == 0) {
            allFinished = true;
        }
        return lastTaskTime;
    }

    @Override
    public long toPageCursor(long cursor) {
        // With lastTaskTime and pageFlag both 0, the page cursor becomes Long.MAX_VALUE, and
        // toQueryCursor maps it back to 0 for the request.
        return lastTaskTime == 0L && pageFlag == 0 ? Long.MAX_VALUE : cursor;
    }

    @Override
    public long toQueryCursor(long cursor) {
        return cursor == Long.MAX_VALUE ? 0 : cursor;
    }

    @Override
    public boolean hasMore(SearchResultVo searchResultVo) {
        // Returns true as soon as any row is not finished. When every row is finished, or there
        // are none, it is true only below limit: limit 20 with 20 finished rows gives false, and
        // an empty list gives true.
        boolean hasMore = true;
        int doNotCareCount = 0;
        for (SearchTaskLineVo vo : searchResultVo.taskList) {
            if (vo.status != Task.TaskStatue.TS_FINISHED){
                return hasMore;
            }
            doNotCareCount++;
        }

        hasMore = doNotCareCount < limit;
        return hasMore;
    }

    @Override
    public void reset() {
        // Clears all three shared paging fields, so a stopped search can request again.
        lastTaskTime = 0;
        pageFlag = 0;
        allFinished = false;
    }
}
