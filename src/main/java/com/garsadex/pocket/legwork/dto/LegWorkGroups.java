/*
 * Holds three separate LegWorkVo lists named history, current and pending, each null until
 * assigned.
 */
package com.garsadex.pocket.legwork.dto;

import com.garsadex.pocket.legwork.vo.LegWorkVo;

import java.util.List;

/**
 * 分组的外勤列表
 */
public class LegWorkGroups {
	public List<LegWorkVo> history;
	public List<LegWorkVo> current;
	public List<LegWorkVo> pending;
}
