/*
 * Mutable holder for three list switches (cache, sort, header); each setter returns the same
 * instance so calls can be chained, and every switch reads false until it is set.
 */
package com.garsadex.pocket.logics.list.standards.options;

public class ListFlagsBuilder {
    private boolean cache;
    private boolean sort;
    private boolean header;

    public ListFlagsBuilder setCache(boolean cache) {
        this.cache = cache;
        return this;
    }

    public ListFlagsBuilder setSort(boolean sort) {
        this.sort = sort;
        return this;
    }

    public ListFlagsBuilder setHeader(boolean header) {
        this.header = header;
        return this;
    }

    public boolean getCache() {
        return this.cache;
    }

    public boolean getSort() {
        return this.sort;
    }

    public boolean getHeader() {
        return this.header;
    }
}
