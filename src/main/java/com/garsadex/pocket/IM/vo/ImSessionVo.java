/*
 * Per-session state: last and read sids, the session sid, its Group and its ImListVO type.
 */
package com.garsadex.pocket.IM.vo;

import com.garsadex.pocket.IM.activity.ImListVO;
import com.garsadex.pocket.roster.pojo.Group;

/**
 * 封装消息
 */
public class ImSessionVo {
	public long lastSid;
	public long readSid;
	public long sid;
	public Group group;
	public ImListVO.ImType imType;
}
