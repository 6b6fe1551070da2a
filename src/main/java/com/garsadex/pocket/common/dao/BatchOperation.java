package com.garsadex.pocket.common.dao;

import java.util.List;

/**
 * Stores the outcome of a list merge: the values removed and the values added or changed.
 */
public interface BatchOperation<P> {

    void onDelete(List<P> deleted) throws Exception;

    void onAddOrUpdate(List<P> changed) throws Exception;
}
