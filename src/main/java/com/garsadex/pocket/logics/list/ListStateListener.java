/*
 * Callbacks that a ListController sends on pull-down and pull-up, passing itself.
 */
package com.garsadex.pocket.logics.list;

public interface ListStateListener<I> {
    void onPullDown(ListController<I> theList);

    void onPullUp(ListController<I> theList);
}
