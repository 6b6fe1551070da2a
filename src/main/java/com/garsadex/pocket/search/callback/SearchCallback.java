package com.garsadex.pocket.search.callback;

import com.garsadex.pocket.search.module.SearchType;
import com.garsadex.pocket.search.vo.SearchResultVo;

public interface SearchCallback {
    void handle(SearchPage searchPage);

    /**
     * State of one result page for a module and keyword, handed to SearchCallback.handle.
     */
    public static class SearchPage implements Cloneable {
        public boolean bError;
        public int errorCode;
        public int ended;
        public boolean loadNet;
        public String keyword;
        public SearchMode mode;
        public long currentPageStartIndex;
        public boolean netError;
        public long nextPageStartIndex;
        public SearchResultVo resultType;
        public SearchType searchModule;
        public SearchSource times;

        /**
         * A null keyword never matches, not even a null str.
         */
        public boolean matches(SearchType searchType, String str) {
            return searchModule == searchType && keyword != null && keyword.equals(str);
        }

        public String toString() {
            return "CallbackInfo{bError=" + bError + ", times=" + times + ", mT=" + resultType + ", mode=" + mode + ", searchModule=" + searchModule + ", keyword='" + keyword + '\'' + ", currentPageStartIndex=" + currentPageStartIndex + ", nextPageStartIndex=" + nextPageStartIndex + ", loadNet=" + loadNet + ", isNetError=" + netError + ", errorCode=" + errorCode + ", ended= " + ended + '}';
        }

        /**
         * Shorter form of toString without the error fields, times or resultType.
         */
        public String describe() {
            return "CallbackInfo{mode=" + mode + ", searchModule=" + searchModule + ", keyword='" + keyword + '\'' + ", currentPageStartIndex=" + currentPageStartIndex + ", nextPageStartIndex=" + nextPageStartIndex + ", loadNet=" + loadNet + ", ended=" + ended + '}';
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return copy();
        }

        /**
         * Shallow field-by-field copy, so resultType and keyword are shared by reference. A new
         * field is lost in copies unless it is added here.
         */
        public SearchCallback.SearchPage copy() {
            try {
                super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            SearchCallback.SearchPage searchPage = new SearchCallback.SearchPage();
            searchPage.times = times;
            searchPage.resultType = resultType;
            searchPage.mode = mode;
            searchPage.searchModule = searchModule;
            searchPage.keyword = keyword;
            searchPage.currentPageStartIndex = currentPageStartIndex;
            searchPage.nextPageStartIndex = nextPageStartIndex;
            searchPage.loadNet = loadNet;
            searchPage.bError = bError;
            searchPage.netError = netError;
            searchPage.errorCode = errorCode;
            searchPage.ended = ended;
            return searchPage;
        }
    }

    enum SearchMode {
        LOCAL_ONLY,
        NET_ONLY,
        LOCAL_AND_NET
    }

    enum SearchSource {
        LOCAL,  // 离线
        NET     // 在线
    }
}
