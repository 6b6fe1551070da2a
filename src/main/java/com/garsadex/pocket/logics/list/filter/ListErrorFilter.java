package com.garsadex.pocket.logics.list.filter;

/**
 * A screen that takes over failed loads itself, so the list shows no error for them. It is the
 * interface form of {@link ListFilter#intercept}, for screens that cannot extend ListFilter.
 */
public interface ListErrorFilter {

    /**
     * Whether the failure is handled here. code is the result's error code (0 when the load threw),
     * type the request type, dataType 1 for a local and 2 for a server load.
     */
    boolean handleFirstPageError(int code, Throwable fault, int type, int dataType);
}
