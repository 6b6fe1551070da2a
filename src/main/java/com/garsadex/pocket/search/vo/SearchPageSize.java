/*
 * Wraps the per-page size the server returns; of sets it, and otherwise value defaults to 2.
 */
package com.garsadex.pocket.search.vo;

/**
 *  添加服务器返回每页大小
 */
public class SearchPageSize {
    public int value = 2;

    public static SearchPageSize of(int value) {
        SearchPageSize searchPgSize = new SearchPageSize();
        searchPgSize.value = value;

        return searchPgSize;
    }
}
