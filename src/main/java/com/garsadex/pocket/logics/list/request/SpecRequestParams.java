/*
 * Carries a detail request's main data, its id and the local loader's result, which the server
 * loader then reads.
 */
package com.garsadex.pocket.logics.list.request;

import java.util.List;

/**
 * 带主数据(spec)的列表请求参数：主数据及其 id，加上列表分页参数。
 */
public class SpecRequestParams<S, I, R> extends ListRequestParams<I, R> {

    /** 可选的主数据与当前选中的一项 */
    public List<S> specs;
    public S selectedSpec;

    /** 主数据 id */
    public long mainId;
    public long sid;

    /** 本地已缓存的结果 */
    public R localResult;
}
