/*
 * Serializable named list of ReplyDeleteItem entries; serializing it also requires the items to be
 * serializable.
 */
package com.garsadex.pocket.reply.data;

import com.garsadex.pocket.reply.vo.ReplyDeleteItem;

import java.io.Serializable;
import java.util.List;

/**
 * 列表
 *
 */
public class ReplyListing implements Serializable {
    public String name;
    public List<ReplyDeleteItem> items;
}
