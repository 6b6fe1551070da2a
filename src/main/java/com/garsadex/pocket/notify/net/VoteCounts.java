/*
 * Plain holder of counts for one vote, identified by voteId.
 */
package com.garsadex.pocket.notify.net;

public class VoteCounts {

    public long voteId;

    public int optionCount;
    /**
     * 已投票人数
     */
    public int votedCount;
    /**
     * 总人数
     */
    public int totalCount;
    /**
     * 最高票数
     */
    public int maxCount;

}
