/*
 * Nothing here is initialised, so records, legworkIds and talkIds start null until a producer sets
 * them.
 */
package com.garsadex.pocket.subscribe.vo;

import com.garsadex.pocket.legwork.vo.ComRecordLineVo;

import java.util.List;

/**
 * 沟通记录新消息的一页：记录行、是否显示评论，以及已删除的外勤/沟通记录 serverId（从列表中去掉）。
 */
public class ComRecordNewsVo {
    public List<ComRecordLineVo> records;
    public boolean showComment;
    public List<Long> legworkIds;
    public List<Long> talkIds;
}
