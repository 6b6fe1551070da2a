/*
 * Orders message caches newest first: the higher latestMessageSId comes first, then the higher
 * createdTime, and the result is 0 only when both match.
 */
package com.garsadex.pocket.IM.comparator;

import com.garsadex.pocket.IM.pojo.MessageCache;

import java.util.Comparator;

/**
 * 会话缓存按最新消息排序，新的在前；消息id相同时按创建时间
 */
public class MessageCacheComparator implements Comparator<MessageCache> {

    @Override
    public int compare(MessageCache lhs, MessageCache rhs) {
        if (lhs.latestMessageSId != rhs.latestMessageSId) {
            // Example: ids 9 and 5 give -1, so the cache with 9 sorts first.
            return lhs.latestMessageSId > rhs.latestMessageSId ? -1 : 1;
        }
        if (lhs.createdTime != rhs.createdTime) {
            return lhs.createdTime > rhs.createdTime ? -1 : 1;
        }
        return 0;
    }
}
