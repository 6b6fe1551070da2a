/*
 * Converts a detail-list protocol response into a schedule detail model, and turns such a model
 * back into a PB_PwList for sending. parseResponse first fills shiftLinks from r_sfs, then the
 * record and its times from r_bs, and finally the per-person lines from b_list, with offsets
 * collected from r_bs.bs when they are requested and present. fromResponse runs VoHelper.fillData
 * on the lines that result. create builds a blank table for a list of contacts instead, and
 * getCellValues and the buildPbList overloads read the lines back out.
 */
package com.garsadex.pocket.planwork.vo;

import com.garsadex.pocket.common.vo.VoHelper;
import com.garsadex.pocket.planwork.utils.PwDateUtils;
import com.garsadex.pocket.protobuf.PB_PwList;
import com.garsadex.pocket.protobuf.PB_PwShiftRecord;
import com.garsadex.pocket.protobuf.PB_PwUserGetDetailListRsp;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 排班详情：班次记录、时间段以及人员排班表数据
 */
public class PwDetailVo {

	public PwRecordVo record; // 所属班次记录
	public PwTimesVo times;
	public List<PwTableLineVo> lines; // 所有人员的班次数据
	/**
	 * Starts as an empty map, and parseShiftLinks also returns a non-null map, so callers need no
	 * null check on it.
	 */
	public Map<Long, PwShiftLinkVo> shiftLinks = new HashMap<Long, PwShiftLinkVo>();
	public List<PwTableCellVo> cells; // 单人月表的单元格

	/**
	 * 从协议解析详情数据
	 * 
	 * @param rsp 协议对象
	 * @return 解析结果，rsp 为空或班次记录无效时为 null
	 */
	public static PwDetailVo fromResponse(PB_PwUserGetDetailListRsp rsp, int offset, boolean useOffset) {
		PwDetailVo vo = parseResponse(rsp, offset, useOffset);
		// lines stays null when the response has no b_list, so fillData is skipped in that case.
		if (vo != null && vo.lines != null) {
			VoHelper.fillData(vo.lines);
		}
		return vo;
	}

	public static PwDetailVo parseResponse(PB_PwUserGetDetailListRsp rsp, int offset, boolean useOffset) {
		if (rsp == null) return null;
		PwDetailVo vo = new PwDetailVo();

		// 班次关联信息
		vo.shiftLinks = parseShiftLinks(rsp.r_sfs);
		// 当前班次信息
		vo.record = PwRecordVo.fromPb(rsp.r_bs, offset);
		// Without a usable record the whole result is dropped, even though shiftLinks were already
		// parsed.
		if (vo.record == null) return null;
		vo.times = vo.record.times;
		// With no b_list the record is still returned, but lines stays null and buildPbList will
		// return null for it.
		if (rsp.b_list == null) return vo;

		// Offsets are used only when the caller asks for them and the record carries bs; otherwise
		// the lines are parsed without offsets.
		if (useOffset && rsp.r_bs != null && rsp.r_bs.bs != null) {
			List<Long> offsets = PwBaseVo.collectOffsets(rsp.r_bs.bs);
			vo.lines = PwTableLineVo.fromPbList(rsp.b_list.persons, offsets);
		} else {
			vo.lines = PwTableLineVo.fromPbList(rsp.b_list.persons);
		}
		return vo;
	}

	public static PwDetailVo create(List<Contact> contacts, PwTimesVo times) {
		PwDetailVo vo = new PwDetailVo();
		vo.times = times;
		List<PwTableCellVo> cells = PwDateUtils.createCells(times);

		// If there are no contacts or createCells yields no cells, the result keeps times but
		// lines stays null.
		if (!CollectionUtils.isNotEmpty(contacts) || !CollectionUtils.isNotEmpty(cells)) return vo;
		vo.lines = new ArrayList<PwTableLineVo>();
		for (Contact c : contacts) {
			if (c != null) {
				// Each person gets their own copy of the cells, so editing one row does not change
				// the other rows.
				vo.lines.add(new PwTableLineVo(PwTableCellVo.copyList(cells), c));
			}
		}
		return vo;
	}

	public Map<Long, Map<Long, Long>> getCellValues() {
		Map<Long, Map<Long, Long>> vs = new HashMap<Long, Map<Long, Long>>();
		if (!CollectionUtils.isNotEmpty(lines)) return vs;
		for (PwTableLineVo line : lines) {
			if (line == null) continue;
			// If two lines share a personId, the later line's values replace the earlier ones.
			vs.put(line.personId, line.getCellValues());
		}
		return vs;
	}

	public static PB_PwList buildPbList(PwDetailVo vo) {
		if (vo == null || vo.times == null || vo.lines == null) return null;
		PB_PwList pb = new PB_PwList();
		pb.begin_date = vo.times.beginDate;
		pb.persons = PwTableLineVo.toPbList(vo.lines);
		return pb;
	}

	/**
	 * Unlike the overload above, this one also stamps the sender id and the record id, and it
	 * passes values on to toPbList.
	 */
	public static PB_PwList buildPbList(long user, PwDetailVo vo, Map<Long, Map<Long, Long>> values) {
		if (vo == null || vo.times == null || vo.lines == null) return null;
		PB_PwList pb = new PB_PwList();
		pb.b_id = user;
		pb.r_b_id = vo.record.id;
		pb.begin_date = vo.times.beginDate;
		pb.persons = PwTableLineVo.toPbList(vo.lines, values);
		return pb;
	}

	public static Map<Long, PwShiftLinkVo> parseShiftLinks(List<PB_PwShiftRecord> pbs) {
		Map<Long, PwShiftLinkVo> vos = new HashMap<Long, PwShiftLinkVo>();
		if (!CollectionUtils.isNotEmpty(pbs)) return vos;
		for (PB_PwShiftRecord pb : pbs) {
			if (pb == null || pb.sf == null) continue;
			PwShiftLinkVo vo = PwShiftLinkVo.fromPb(pb.sf);
			if (vo == null) continue;
			// If two records have the same id, the last one parsed wins.
			vos.put(vo.id, vo);
		}
		return vos;
	}
}
