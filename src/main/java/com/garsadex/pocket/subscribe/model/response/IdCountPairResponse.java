/*
 * Pairs an id with a count, built from boxed values that may be null.
 */
package com.garsadex.pocket.subscribe.model.response;

public class IdCountPairResponse
{
    public long id;
    public long count;

    public IdCountPairResponse(Long l1, Long l2)
    {
        // A null argument leaves its field at the default 0, so new IdCountPairResponse(null, 5L)
        // gives id 0 and count 5.
        if (l1 != null)
        {
            id = l1;
        }

        if (l2 != null)
        {
            count = l2;
        }
    }

    @Override
    public String toString()
    {
        return "IdCountPairResponse{" + "count=" + count + ", id=" + id + "}";
    }
}
