package com.garsadex.pocket.logics.list.callback;

import com.garsadex.pocket.logics.list.ListController;

/**
 * Puts the outcome of a list request into the list: a loaded page, or a redraw without data.
 */
public interface ListRouter<I, R> {

    /** Redraws the list without new data (action type, start index of the request). */
    void renderAll(ListController<I> controller, int type, int startIndex);

    /** Adds the loaded page (result; oldResult is the previous one) to the list. */
    void renderResult(R result, R oldResult, ListController<I> controller, int type, int startIndex);
}
