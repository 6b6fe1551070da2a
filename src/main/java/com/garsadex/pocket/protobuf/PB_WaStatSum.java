/*
 * Declares a message that requires date and otherwise carries optional counters, two PB_WaTime
 * windows, a position, and repeated lists of sub-summaries, Wi-Fi entries, group stats and
 * positions. Wire matches fields by tag, so the gaps at 8, 9 and 16 to 18 and the declaration of
 * tag 20 before tag 19 do not affect the encoding.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WaStatSum extends Message {

	/**
	 * The only REQUIRED field in this message; every other field may be null or an empty list.
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT64, label = Message.Label.REQUIRED)
	public Long date;

	@ProtoField(tag = 2, type = Message.Datatype.INT32)
	public Integer result;

	@ProtoField(tag = 3, type = Message.Datatype.INT32)
	public Integer begin_work_on_time;

	@ProtoField(tag = 4, type = Message.Datatype.INT32)
	public Integer begin_work_late;

	@ProtoField(tag = 5, type = Message.Datatype.INT32)
	public Integer begin_work_out;

	@ProtoField(tag = 6, type = Message.Datatype.INT32)
	public Integer begin_work_no_sign;

	@ProtoField(tag = 7)
	public PB_WaTime begin_work;

	@ProtoField(tag = 10, type = Message.Datatype.INT32)
	public Integer end_work_early;

	@ProtoField(tag = 11, type = Message.Datatype.INT32)
	public Integer end_work_on_time;

	@ProtoField(tag = 12, type = Message.Datatype.INT32)
	public Integer end_work_out;

	@ProtoField(tag = 13, type = Message.Datatype.INT32)
	public Integer end_work_no_sign;

	@ProtoField(tag = 14, type = Message.Datatype.BOOL)
	public Boolean end_work_on_time_flag;

	@ProtoField(tag = 15)
	public PB_WaTime end_work;

	/**
	 * Declared ahead of tag 19, which is harmless because only the tag number identifies the field
	 * on the wire.
	 */
	@ProtoField(tag = 20, label = Message.Label.REPEATED)
	public List<PB_WaStatSumSub> sum_subs;

	@ProtoField(tag = 19)
	public PB_WaPosition position;

	@ProtoField(tag = 21, type = Message.Datatype.INT32)
	public Integer extra_sign_cnt;

	@ProtoField(tag = 22, label = Message.Label.REPEATED)
	public List<PB_WaWifiInfo> wifi_infos;

	@ProtoField(tag = 23, type = Message.Datatype.INT32)
	public Integer location_type;

    /**
     * States MESSAGE explicitly, giving the same encoding as the tag 19 field, which leaves its
     * type to the annotation default.
     */
    @ProtoField(tag = 24, label = Message.Label.REPEATED, type = Message.Datatype.MESSAGE)
    public List<PB_WaGroupStat> group_stats;

    // 签到的点的信息
    @ProtoField(tag = 25, label = Message.Label.REPEATED, type = Message.Datatype.MESSAGE)
    public List<PB_WaPosition> positions;
}
