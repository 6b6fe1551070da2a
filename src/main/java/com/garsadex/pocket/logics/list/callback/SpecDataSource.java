package com.garsadex.pocket.logics.list.callback;

import java.util.List;

/**
 * 主数据(spec)来源：可选的主数据与当前选中的一项及其 id，每次请求前读取。A source overrides
 * what it has; the rest stays empty.
 */
public interface SpecDataSource<S> {

    default List<S> getSpecs() {
        return null;
    }

    /** The main data the request is for; null when there is none. */
    default S getMainData() {
        return null;
    }

    /** The id of the main data the request is for; 0 when there is none. */
    default long getSid() {
        return 0;
    }
}
