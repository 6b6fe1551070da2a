package com.garsadex.pocket.common.listener;

/**
 * Host of a message list, told of what happens in the list: the first visible row changed, or a
 * message that failed to send was tapped (to offer sending it again).
 */
public interface ActionListener {

    void onFirstVisibleChanged(int firstVisibleItemPosition);

    void onFailedMessageClick(Object item);
}
