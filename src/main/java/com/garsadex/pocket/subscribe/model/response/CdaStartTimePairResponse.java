/*
 * Pairs a start time with a read flag; toString prints the time under the label stime.
 */
package com.garsadex.pocket.subscribe.model.response;

public class CdaStartTimePairResponse
{
    public long startTime;

    public boolean isReaded;

    public CdaStartTimePairResponse(long time, boolean isRead)
    {
        this.isReaded = isRead;
        this.startTime = time;
    }

    @Override
    public String toString()
    {
        return "CdaStartTimePairResponse{" + "isReaded=" + isReaded + ", stime=" + startTime + "}";
    }
}
