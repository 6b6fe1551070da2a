package com.garsadex.pocket.logics.list.listener;

/**
 * A detail screen's hooks into its list helper: it may take over failed loads itself, so the list
 * shows no error for them, hears which data type was shown, and gives the text for a main item
 * that no longer exists.
 */
public interface ListFilter {

    /**
     * Whether the failure is handled here. code is the result's error code (0 when the load threw),
     * type the request type, dataType 1 for a local and 2 for a server load.
     */
    boolean handleFirstPageError(int code, Throwable fault, int type, int dataType);

    /** A result of this data type (1 local, 2 server) was put into the list. */
    void onTabSelected(int index);

    /** The list's empty text when the server says the main item no longer exists. */
    String getNotExistHint();
}
