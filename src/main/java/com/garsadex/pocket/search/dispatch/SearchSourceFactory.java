/*
 * Builds the search dispatcher for a SearchType and applies the caller's limit and ids to it.
 * ROSTER and AT_MEMBER both get a RosterSearchSource, whose search state is static, so the two
 * share seenIds and keywords. A null type gives null.
 */
package com.garsadex.pocket.search.dispatch;

import android.support.annotation.Nullable;

import com.garsadex.pocket.search.module.SearchType;

import java.util.LinkedHashSet;

public class SearchSourceFactory {

    @Nullable
    public static SearchDispatcher create(@Nullable SearchType type, @Nullable SearchParams params) {
        // Each call builds a new dispatcher; types with no case leave this null.
        SearchDispatcher searchDispatcher = null;
        if (type != null) {
            switch (type) {
                case ROSTER:
                    searchDispatcher = new RosterSearchSource();
                    break;
                case NOTIFY:
                    searchDispatcher = new NotificationDispatcher();
                    break;
                case CUSTOMER:
                    searchDispatcher = new CustomerDispatcher();
                    break;
                case TASK:
                    searchDispatcher = new TaskSearchSource();
                    break;
                case CLOUD:
                    searchDispatcher = new CloudDispatcher();
                    break;
                case SCHEDULE:
                    searchDispatcher = new ScheduleSearchSource();
                    break;
                case LEGWORK:
                    searchDispatcher = new LegWorkDispatcher();
                    break;
                case WORK_REPORT:
                    searchDispatcher = new WorkReportSearchProvider();
                    break;
                case WORKFLOW:
                    searchDispatcher = new WorkflowSearchSource();
                    break;
                case IM:
                    searchDispatcher = new ImDispatcher();
                    break;
                case EXPENSE:
                    searchDispatcher = new ExpenseDispatcher();
                    break;
                case SALES_OPP:
                    searchDispatcher = new SalesOppSearchSource();
                    break;
                case CONTRACT:
                    searchDispatcher = new ContractDispatcher();
                    break;
                case PRODUCT:
                    searchDispatcher = new ProductDispatcher();
                    break;
                case WORKTRACK_STAFF:
                    searchDispatcher = new RosterSearchProvider();
                    break;
                case AT_MEMBER:
                    searchDispatcher = new RosterSearchSource();
                    break;
                default:
                    break;
            }
            // Limit and ids are applied only when params is given; otherwise the dispatcher keeps
            // whatever it holds.
            if (params != null){
                searchDispatcher.setLimit(params.limit);
                searchDispatcher.addIds(params.ids);
            }
        }
        return searchDispatcher;
    }


    /**
     * Holder for a dispatcher's page size and ids. ids starts as an empty set.
     */
    public static class SearchParams {
        public int limit;
        public LinkedHashSet<Long> ids = new LinkedHashSet();

        public static class SearchParamsBuilder {
            /**
             * build returns this same instance rather than a copy, so ids can be filled on the
             * result, and repeated builds share one object.
             */
            private SearchParams params = new SearchParams();

            public SearchParamsBuilder setLimit(int limit) {
                params.limit = limit;
                return this;
            }

            public SearchParams build(){
                return params;
            }
        }

        /** The SearchParamsBuilder under its shorter name. */
        public static class Builder extends SearchParamsBuilder {
        }
    }
}
