package com.garsadex.pocket.logics.list.callback;

import com.garsadex.pocket.logics.list.filter.ListFilter;
import com.garsadex.pocket.logics.list.request.ListRequestParams;

/**
 * 提供列表请求参数：先创建，控制器填入分页信息后再由提供者补充。
 *
 * Providers implement either pair of names: createParams/processParams, or the filter names
 * createFilter/initFilter. The defaults lead the first pair to the second, so a provider only
 * overrides the pair it uses.
 */
public interface ListDataProvider<I, R> {

    /** The parameters of a new request; by default the filter from createFilter, or an empty one. */
    default ListRequestParams<I, R> createParams() {
        ListFilter<I, R> filter = createFilter();
        return filter != null ? filter : new ListFilter<I, R>();
    }

    /**
     * Fills the parameters after the controller set the paging fields. By default a filter goes to
     * initFilter; a null answer keeps the parameters as they are.
     */
    @SuppressWarnings("unchecked")
    default ListRequestParams<I, R> processParams(ListRequestParams<I, R> params) {
        if (params instanceof ListFilter) {
            ListFilter<I, R> filled = initFilter((ListFilter<I, R>) params);
            return filled != null ? filled : params;
        }
        return params;
    }

    /** A new filter; none by default, so the controller uses empty parameters. */
    default ListFilter<I, R> createFilter() {
        return null;
    }

    /** Fills the filter; by default it is kept as it is. */
    default ListFilter<I, R> initFilter(ListFilter<I, R> filter) {
        return filter;
    }
}
