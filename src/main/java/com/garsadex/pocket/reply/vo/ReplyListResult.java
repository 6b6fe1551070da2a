/*
 * Result holder pairing a list of reply ids with brief reply entries, each holding a reply server
 * id, an sid and a name.
 */
package com.garsadex.pocket.reply.vo;

import java.util.List;

/**
 * 回复的结果集
 */
public class ReplyListResult {
    /**
     * 回复的id
     */
    public List<Long> replyIds;

    /**
     * 回复列表
     */
    public List<ReplyBrief> replies;

    /**
     * 回复的简单信息
     */
    public static class ReplyBrief {
        public long replySid;

        public long sid;

        public String name;

    }
}
