package com.garsadex.pocket.look.model;

import java.io.Serializable;
import java.util.List;

/**
 * Who has looked at one item (work report, legwork, record): the item's server id and the
 * server ids of the people who looked at it.
 */
public class PersonLookInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public long serverId;
    public List<Long> lookPids;

    @Override
    public String toString() {
        return "PersonLookInfo{serverId=" + serverId + ", lookPids=" + lookPids + '}';
    }
}
