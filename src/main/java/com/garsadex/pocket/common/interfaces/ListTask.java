package com.garsadex.pocket.common.interfaces;

import java.util.List;

/**
 * Outcome of a list load: success, the failure's cause, and the items loaded.
 */
public interface ListTask<I> {

    boolean isSuccess();

    Throwable getError();

    List<I> getList();
}
