/*
 * Mutable holder pairing a list of ids with a list of Reply objects, both starting empty.
 */
package com.garsadex.pocket.reply.data;

import com.garsadex.pocket.reply.pojo.Reply;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * 一批回复
 *
 */
public class ReplyBatch {

    public List<Long> ids = new ArrayList<Long>();
    public List<Reply> replies = new ArrayList<Reply>();

}
