/*
 * Pairs one person's clock items for a day with the shift groups built from them. create copies
 * the given items into clockItems first, then derives shiftGroups from that copy, so both lists
 * describe the same item objects.
 */
package com.garsadex.pocket.planwork.vo;

import com.garsadex.pocket.roster.pojo.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * 某人某天的打卡详情: 各打卡项 (配上打卡记录) 及其组成的班组.
 */
public class PwStatUserClockDetailVo {

	public long personId;
	public Contact contact;
	public List<PwShiftItemVo> clockItems = new ArrayList<PwShiftItemVo>();
	public List<PwShiftGroupVo> shiftGroups = new ArrayList<PwShiftGroupVo>();

	/** 由已配上打卡记录的各项生成. */
	public static PwStatUserClockDetailVo create(Contact contact, List<PwShiftItemVo> items) {
		PwStatUserClockDetailVo vo = new PwStatUserClockDetailVo();
		vo.contact = contact;
		// A null contact leaves personId at 0.
		vo.personId = contact != null ? contact.serverId : 0;
		if (items != null) vo.clockItems.addAll(items);
		vo.shiftGroups = PwShiftGroupVo.fromItems(vo.clockItems);
		return vo;
	}
}
