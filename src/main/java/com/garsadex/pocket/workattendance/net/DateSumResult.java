/*
 * Converts a protobuf date-sum list response into plain objects. fromRsp walks rsp.sums, builds
 * one WaDaDateSum per entry and copies each field only when it is present, then copies the
 * response-level result and bound_status. Fields absent from the protobuf keep whatever value the
 * newly built objects start with, so an absent result or bound_status leaves 0.
 */
package com.garsadex.pocket.workattendance.net;

import com.garsadex.pocket.protobuf.PB_WaDaDateSum;
import com.garsadex.pocket.protobuf.PB_WaDaDateSumListRsp;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.workattendance.pojo.WaDaDateSum;

import java.util.ArrayList;
import java.util.List;

public class DateSumResult {
	public int result;
	public List<WaDaDateSum> dateSums;
	public int boundStatus;

	public static DateSumResult fromRsp(PB_WaDaDateSumListRsp rsp) {
		DateSumResult dateSumResult = new DateSumResult();
		List<WaDaDateSum> dateSumList = new ArrayList<>();

		// When sums is null or empty the loop is skipped and dateSums ends up as an empty list,
		// never null.
		List<PB_WaDaDateSum> pb_dateSums = rsp.sums;
		if (CollectionUtils.isNotEmpty(pb_dateSums)) {
			for (PB_WaDaDateSum pb_DateSum : pb_dateSums) {
				WaDaDateSum dateSum = new WaDaDateSum();
				if (pb_DateSum.id != null) {
					dateSum.serverId = pb_DateSum.id;
				}
				if (pb_DateSum.wa_sign_type != null) {
					dateSum.waSignType = pb_DateSum.wa_sign_type;
				}
				if (pb_DateSum.wa_extra_type != null) {
					dateSum.itemType = pb_DateSum.wa_extra_type;
				}
				if (pb_DateSum.gids != null) {
					dateSum.groupIds = pb_DateSum.gids;
				}
				// Protobuf names differ from the targets here and below: extra becomes
				// extraWorkNumber, absenteeism noWorkNumber, normal onTimeNumber, begin_no_sign
				// noSignNumber, end_no_sign noOutNumber and bound_invalid noBoundNumber.
				if (pb_DateSum.extra != null) {
					dateSum.extraWorkNumber = pb_DateSum.extra;
				}
				if (pb_DateSum.absenteeism != null) {
					dateSum.noWorkNumber = pb_DateSum.absenteeism;
				}
				if (pb_DateSum.normal != null) {
					dateSum.onTimeNumber = pb_DateSum.normal;
				}
				if (pb_DateSum.early != null) {
					dateSum.leaveEarlyNumber = pb_DateSum.early;
				}
				if (pb_DateSum.late != null) {
					dateSum.lateNumber = pb_DateSum.late;
				}
				if (pb_DateSum.out != null) {
					dateSum.outRangeNumber = pb_DateSum.out;
				}
				if (pb_DateSum.begin_no_sign != null) {
					dateSum.noSignNumber = pb_DateSum.begin_no_sign;
				}
				if (pb_DateSum.end_no_sign != null) {
					dateSum.noOutNumber = pb_DateSum.end_no_sign;
				}
				if (pb_DateSum.bound_invalid != null) {
					dateSum.noBoundNumber = pb_DateSum.bound_invalid;
				}
				// The response-level bound_status is stamped onto every entry as well as onto the
				// result itself.
				if (rsp.bound_status != null) {
					dateSum.noBoundFlag = rsp.bound_status;
				}
				dateSumList.add(dateSum);
			}
		}
		if (rsp.bound_status != null) {
			dateSumResult.boundStatus = rsp.bound_status;
		}
		if (rsp.result != null) {
			dateSumResult.result = rsp.result;
		}
		dateSumResult.dateSums = dateSumList;
		return dateSumResult;
	}
}
