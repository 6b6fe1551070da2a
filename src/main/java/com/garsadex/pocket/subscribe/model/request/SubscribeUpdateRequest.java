/*
 * Holds one update request: an id, a version and the id lists to add and to remove.
 */
package com.garsadex.pocket.subscribe.model.request;

import java.util.List;

public class SubscribeUpdateRequest
{
    public long id;
    public long version;
    public List<Long> addIds;
    public List<Long> removeIds;

    /**
     * comId is stored as id and delIds as removeIds; both lists are kept by reference.
     */
    public SubscribeUpdateRequest(long comId, long version, List<Long> addIds, List<Long> delIds)
    {
        this.version = version;
        this.addIds = addIds;
        this.removeIds = delIds;
        this.id = comId;
    }
}
