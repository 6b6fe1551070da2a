package com.garsadex.pocket.common.event;

/**
 * Event bus message telling that an item changed: the change type (1 added, 2 changed, 3 removed,
 * as the listeners read it) and the item, readable as data or vo.
 */
public class ChangeMessage<T> {

    public final int type;

    public final T data;

    public final T vo;

    public ChangeMessage(int type, T data) {
        this.type = type;
        this.data = data;
        this.vo = data;
    }
}
