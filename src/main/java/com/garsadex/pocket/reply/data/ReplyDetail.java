/*
 * Holds reply ids, Reply objects and a parent reply id; all start null.
 */
package com.garsadex.pocket.reply.data;

import com.garsadex.pocket.reply.pojo.Reply;

import java.util.List;

/**
 * 回复详情所包含的回复
 *
 */
public class ReplyDetail {
    public List<Long> ids;
    public List<Reply> replies;
    public Long parentId;
}
