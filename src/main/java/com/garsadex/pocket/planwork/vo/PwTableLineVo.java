/*
 * Holds one person's row of the roster and converts rows between the app and PB_PwPerson messages.
 * fromPb and fromPbList build rows from the server and look up each Contact. getCellValues
 * snapshots a row as date to shift id. The two-argument toPbList compares current cells with such
 * snapshots and sends only changed cells.
 */
package com.garsadex.pocket.planwork.vo;

import com.garsadex.pocket.protobuf.PB_PwCell;
import com.garsadex.pocket.protobuf.PB_PwPerson;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 排班表的一行: 一个人各天的班次.
 */
public class PwTableLineVo {

	public long personId;
	public Contact contact; // 可为 null
	public List<PwTableCellVo> cells = new ArrayList<PwTableCellVo>();

	public PwTableLineVo() {
	}

	public PwTableLineVo(List<PwTableCellVo> cells, Contact contact) {
		this.cells = cells != null ? cells : new ArrayList<PwTableCellVo>();
		this.contact = contact;
		this.personId = contact != null ? contact.serverId : 0;
	}

	public static PwTableLineVo fromPb(PB_PwPerson pb) {
		// Messages without a person id yield null, and fromPbList skips them.
		if (pb == null || pb.pid == null) return null;
		PwTableLineVo vo = new PwTableLineVo();
		vo.personId = pb.pid;
		vo.contact = ContactService.getContact(pb.pid);
		if (pb.cells != null) {
			for (PB_PwCell c : pb.cells) {
				PwTableCellVo cell = PwTableCellVo.fromPb(c);
				if (cell != null) vo.cells.add(cell);
			}
		}
		return vo;
	}

	public static List<PwTableLineVo> fromPbList(List<PB_PwPerson> pbs) {
		return fromPbList(pbs, null);
	}

	/** personIds 不为 null 时只取其中的人员, 并按其顺序排列. */
	public static List<PwTableLineVo> fromPbList(List<PB_PwPerson> pbs, List<Long> personIds) {
		List<PwTableLineVo> lines = new ArrayList<PwTableLineVo>();
		if (pbs == null) return lines;
		Map<Long, PwTableLineVo> byId = new HashMap<Long, PwTableLineVo>();
		for (PB_PwPerson pb : pbs) {
			PwTableLineVo line = fromPb(pb);
			if (line == null) continue;
			// Without personIds the server order is kept; with them, rows are held by id and
			// ordered in the second pass below.
			if (personIds == null) lines.add(line);
			else byId.put(line.personId, line);
		}
		if (personIds != null) {
			// Ids that are null or missing from the response are skipped. If two messages share a
			// person id, the later one wins in byId. Example: personIds [3, 1] with rows for 1, 2
			// and 3 gives row 3, then row 1.
			for (Long id : personIds) {
				PwTableLineVo line = id != null ? byId.get(id) : null;
				if (line != null) lines.add(line);
			}
		}
		return lines;
	}

	/** 日期 -> 班次ID. */
	public Map<Long, Long> getCellValues() {
		Map<Long, Long> values = new HashMap<Long, Long>();
		if (cells == null) return values;
		for (PwTableCellVo c : cells) {
			// If two cells share a date, the last one's shift id is kept.
			if (c != null) values.put(c.date, c.shiftId);
		}
		return values;
	}

	public PB_PwPerson toPb() {
		PB_PwPerson pb = new PB_PwPerson();
		pb.pid = personId;
		pb.cells = new ArrayList<PB_PwCell>();
		if (cells != null) {
			for (PwTableCellVo c : cells) {
				if (c != null) pb.cells.add(c.toPb());
			}
		}
		return pb;
	}

	public static List<PB_PwPerson> toPbList(List<PwTableLineVo> lines) {
		List<PB_PwPerson> list = new ArrayList<PB_PwPerson>();
		if (lines == null) return list;
		for (PwTableLineVo line : lines) {
			if (line != null) list.add(line.toPb());
		}
		return list;
	}

	/**
	 * 只含改动过的格子: old 为修改前各人 (personId -> 日期 -> 班次ID) 的值, 与之相同的格子不发送,
	 * 没有改动的人不发送.
	 */
	public static List<PB_PwPerson> toPbList(List<PwTableLineVo> lines, Map<Long, Map<Long, Long>> old) {
		// Without a snapshot every row is sent in full.
		if (old == null) return toPbList(lines);
		List<PB_PwPerson> list = new ArrayList<PB_PwPerson>();
		if (lines == null) return list;
		for (PwTableLineVo line : lines) {
			if (line == null) continue;
			Map<Long, Long> before = old.get(line.personId);
			PB_PwPerson pb = new PB_PwPerson();
			pb.pid = line.personId;
			pb.cells = new ArrayList<PB_PwCell>();
			if (line.cells != null) {
				for (PwTableCellVo c : line.cells) {
					if (c == null) continue;
					Long was = before != null ? before.get(c.date) : null;
					// A cell counts as changed when it had no previous value and now has a
					// non-zero shift, or when its shift id differs from the old one. Example: old
					// 5 and new 0 is sent; no old value and new 0 is not sent.
					if (was == null ? c.shiftId != 0 : was != c.shiftId) pb.cells.add(c.toPb());
				}
			}
			// People with no changed cell are left out of the request.
			if (!pb.cells.isEmpty()) list.add(pb);
		}
		return list;
	}
}
