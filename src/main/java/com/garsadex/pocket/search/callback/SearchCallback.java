/*
 * Defines the callback that delivers search results one SearchPage at a time. A SearchPage holds
 * the results together with the request it answers (type, keyword and mode), its source, its
 * paging indexes and its error state. copy returns a new, separate SearchPage object with the same
 * field values.
 */
package com.garsadex.pocket.search.callback;

import com.garsadex.pocket.search.module.SearchType;
import com.garsadex.pocket.search.vo.SearchResultVo;

public interface SearchCallback {
    void onResult(SearchPage searchPage);

    public static class SearchPage implements Cloneable {
        public boolean error;
        public int errorCode;
        public int flag;
        public boolean loadNet;
        /** more pages may follow */
        public boolean hasMore;
        public String keyword;
        public SearchMode mode;
        public long prevStartIndex;
        public boolean networkError;
        public long nextStartIndex;
        public SearchResultVo vo;
        public SearchType searchType;
        public SearchSource source;

        /**
         * True only when both the type and the keyword match; a page with a null keyword never
         * matches, and str may be null.
         */
        public boolean matches(SearchType searchType, String str) {
            return this.searchType == searchType && keyword != null && keyword.equals(str);
        }

        /**
         * Lists every field except hasMore, with vo shown through its own toString.
         */
        public String toString() {
            return "CallbackInfo{error=" + error + ", source=" + source + ", mT=" + vo + ", mode=" + mode + ", searchType=" + searchType + ", keyword='" + keyword + '\'' + ", prevStartIndex=" + prevStartIndex + ", nextStartIndex=" + nextStartIndex + ", loadNet=" + loadNet + ", isNetError=" + networkError + ", errorCode=" + errorCode + ", flag= " + flag + '}';
        }

        /**
         * Shorter form of toString without the error fields, source or vo.
         */
        public String summary() {
            return "CallbackInfo{mode=" + mode + ", searchType=" + searchType + ", keyword='" + keyword + '\'' + ", prevStartIndex=" + prevStartIndex + ", nextStartIndex=" + nextStartIndex + ", loadNet=" + loadNet + ", flag=" + flag + '}';
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return copy();
        }

        /**
         * Shallow field-by-field copy, so vo and keyword are shared by reference. A new
         * field is lost in copies unless it is added here.
         */
        public SearchCallback.SearchPage copy() {
            try {
                super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            SearchCallback.SearchPage searchPage = new SearchCallback.SearchPage();
            searchPage.source = source;
            searchPage.vo = vo;
            searchPage.mode = mode;
            searchPage.searchType = searchType;
            searchPage.keyword = keyword;
            searchPage.prevStartIndex = prevStartIndex;
            searchPage.nextStartIndex = nextStartIndex;
            searchPage.loadNet = loadNet;
            searchPage.hasMore = hasMore;
            searchPage.error = error;
            searchPage.networkError = networkError;
            searchPage.errorCode = errorCode;
            searchPage.flag = flag;
            return searchPage;
        }
    }

    enum SearchMode {
        LOCAL_ONLY,
        NET_ONLY,
        LOCAL_AND_NET
    }

    /**
     * Tags each page with where its vo came from, and toString reports this tag.
     */
    enum SearchSource {
        LOCAL,  // 离线
        NET     // 在线
    }
}
