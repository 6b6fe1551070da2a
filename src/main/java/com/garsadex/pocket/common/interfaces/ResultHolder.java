package com.garsadex.pocket.common.interfaces;

import java.util.List;

/**
 * Outcome of a load giving a list of items plus one accompanying data object.
 */
public interface ResultHolder<S extends Enabled, I> {

    boolean isSuccess();

    Throwable getError();

    S getData();

    List<I> getItems();
}
