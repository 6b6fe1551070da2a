/*
 * Plain holder for reply ids, their ReplyDetailVo items and a parent reply id; all start null.
 */
package com.garsadex.pocket.reply.data;

import com.garsadex.pocket.reply.vo.ReplyDetailVo;

import java.util.List;

/**
 * <p/>
 * 回复详情所包含的回复
 *
 */
public class ReplyCollection {
    public List<Long> ids;

    public List<ReplyDetailVo> items;
    // 当前这条回复的父回复id
    public Long parentId;
}
