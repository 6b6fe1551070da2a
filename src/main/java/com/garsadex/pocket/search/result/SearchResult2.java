/*
 * Holds one page of items, with hasMore reduced to 1 or 0; null, zero, negative or false all
 * become 0, and for example Integer 3 becomes 1.
 */
package com.garsadex.pocket.search.result;

import java.util.List;

public class SearchResult2<T> {

    public SearchResult2(List<T> items , Integer hasMore){
        this.items = items;
        this.hasMore = hasMore!= null && hasMore > 0 ? 1 : 0;
    }
    
    public SearchResult2(List<T> items,Boolean hasMore){
        this.items = items;
        this.hasMore = hasMore!= null && hasMore ? 1 : 0;
    }
    
    
    public List<T> items;
    public int hasMore;
}
