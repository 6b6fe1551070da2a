/*
 * Holds two nullable reply ids, a first and a second.
 */
package com.garsadex.pocket.reply.data;

/**
 * 回复中{第一条id，第二条id} 的数据结构
 *
 */
public class ReplyIdPair {
    public Long firstId;
    public Long secondId;
}
