/*
 * Maps a single workflow entry, with its gid and vpid lists and three ids, to and from
 * PB_SingleWorkFlow. Conversion in either direction passes the list references themselves, so the
 * object and the message share the same lists. Null inputs never give null: they produce an object
 * with empty lists. The list converters return an empty list for null or empty input.
 */
package com.garsadex.pocket.crm_order.pojo;

import com.garsadex.pocket.protobuf.order.PB_SingleWorkFlow;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class CrmOrderSingleWorkFlow {

	public List<Long> gids = new ArrayList<Long>();
	public List<Long> vpids = new ArrayList<Long>();

	public long itemId;
	public long defineId;
	public long formId;

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("CrmOrderSingleWorkFlow{");
		sb.append("gids=").append(gids);
		sb.append(", vpids=").append(vpids);
		sb.append('}');
		return sb.toString();
	}

	public static CrmOrderSingleWorkFlow fromPb(PB_SingleWorkFlow pb) {

		CrmOrderSingleWorkFlow single = new CrmOrderSingleWorkFlow();

		if (pb == null) {
			single.gids = new ArrayList<Long>();
			single.vpids = new ArrayList<Long>();

			return single;
		}

		// If the message holds null lists, these fields become null, unlike the empty lists
		// produced for a null message.
		single.vpids = pb.vpids;
		single.gids = pb.gids;

		if (pb.define_id != null) {
			single.defineId = pb.define_id;
		}
		if (pb.form_id != null) {
			single.formId = pb.form_id;
		}
		if (pb.item_id != null) {
			single.itemId = pb.item_id;
		}

		return single;
	}

	public static PB_SingleWorkFlow toPb(CrmOrderSingleWorkFlow single) {

		PB_SingleWorkFlow pb = new PB_SingleWorkFlow();

		if (single == null) {
			pb.gids = new ArrayList<Long>();
			pb.vpids = new ArrayList<Long>();
			return pb;
		}
		pb.vpids = single.vpids;
		pb.gids = single.gids;

		// The ids are always set, so an id that was never assigned goes out as an explicit 0.
		pb.form_id = single.formId;
		pb.item_id = single.itemId;
		pb.define_id = single.defineId;

		return pb;
	}

	public static List<CrmOrderSingleWorkFlow> fromPbList(List<PB_SingleWorkFlow> list) {

		List<CrmOrderSingleWorkFlow> new_list = new ArrayList<CrmOrderSingleWorkFlow>();

		if (!CollectionUtils.isNotEmpty(list)) {
			return new_list;
		}

		for (PB_SingleWorkFlow i : list) {
			CrmOrderSingleWorkFlow single = fromPb(i);
			// Null elements become empty workflows, since fromPb never returns null.
			new_list.add(single);
		}

		return new_list;
	}

	public static List<PB_SingleWorkFlow> toPbList(List<CrmOrderSingleWorkFlow> list) {

		List<PB_SingleWorkFlow> new_list = new ArrayList<PB_SingleWorkFlow>();

		if (!CollectionUtils.isNotEmpty(list)) {
			return new_list;
		}

		for (CrmOrderSingleWorkFlow i : list) {
			PB_SingleWorkFlow pb = toPb(i);
			new_list.add(pb);
		}

		return new_list;
	}
}
