package com.garsadex.pocket.common.event;

/**
 * Event bus message with the outcome of a request on one item: success, the code (type and
 * errorCode hold the same value: 0 on success, the error code otherwise) and the item.
 */
public class ContactEvent<T> {

    public boolean success;

    public int type;

    public int errorCode;

    public T data;

    public ContactEvent() {
    }

    public ContactEvent(boolean success, int type, T data) {
        this.success = success;
        this.type = type;
        this.errorCode = type;
        this.data = data;
    }
}
