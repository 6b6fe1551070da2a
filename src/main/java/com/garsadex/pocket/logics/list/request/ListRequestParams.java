package com.garsadex.pocket.logics.list.request;

/**
 * 列表分页请求参数。The controllers fill reload, pageSize and the position of the last item;
 * the loaders read the rest.
 */
public class ListRequestParams<I, R> {

    /** true: 从第一页重新加载 */
    public boolean reload;
    public boolean isRefresh;

    /** 本次请求的条数 */
    public int pageSize;
    public int count;

    /** 列表中最后一项及其位置，续页从其后开始 */
    public I lastItem;
    public I anchor;
    public int lastIndex;

    /** 列表中已有的条数 */
    public int itemCount;
    public int offset;

    /** 上一次请求的结果 */
    public R lastResult;
}
