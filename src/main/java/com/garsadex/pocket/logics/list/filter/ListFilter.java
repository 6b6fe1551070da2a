package com.garsadex.pocket.logics.list.filter;

import com.garsadex.pocket.logics.list.request.ListRequestParams;

/**
 * 列表分页查询条件：分页参数（锚点项、上次结果等）加上本次最多取的条数。Lists subclass it with their
 * own query fields.
 */
public class ListFilter<I, R> extends ListRequestParams<I, R> {

    /** 本次最多取的条数 */
    public int limit;

    /**
     * Whether a failed page (result code, error, action type, start index) is handled here, so the
     * list reports nothing; none is by default.
     */
    public boolean intercept(int code, Throwable error, int type, int startIndex) {
        return false;
    }
}
