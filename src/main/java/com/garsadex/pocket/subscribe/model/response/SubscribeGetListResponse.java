/*
 * Holds a subscription list result: ids to delete plus subscribed and unsubscribed Subscribe
 * entries. toString prints all three lists in full.
 */
package com.garsadex.pocket.subscribe.model.response;

import com.garsadex.pocket.subscribe.model.Subscribe;

import java.util.List;

public class SubscribeGetListResponse
{
    public List<Long> delIds;

    public List<Subscribe> subscribes;

    public List<Subscribe> unsubscribes;

    @Override
    public String toString()
    {
        return "SubscribeGetListResponse{" + "delIds=" + delIds + ", subscribes=" + subscribes + ", unsubscribes=" + unsubscribes + '}';
    }
}
