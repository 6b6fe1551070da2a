/*
 * Declares a Wire protobuf message whose fields are read and written by their @ProtoField tag
 * numbers, not by name or declaration order. Every field is optional or repeated, so each boxed
 * field may be null when it was not sent, and extra_positions adds a list form beside the single
 * extra_position.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WaSignRsp extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer result;

	@ProtoField(tag = 2, type = Message.Datatype.ENUM)
	public PB_WaSignResult sign_wa_result;

    @ProtoField(tag = 3, type = Message.Datatype.INT64)
	public Long sign_wa_time;

	@ProtoField(tag = 4, type = Message.Datatype.ENUM)
	public PB_WaSignRangeType range_type;

	@ProtoField(tag = 5, type = Message.Datatype.ENUM)
	public PB_WaSignTimeType time_type;

	@ProtoField(tag = 6, type = Message.Datatype.INT64)
	public Long order_id;

	@ProtoField(tag = 7, type = Message.Datatype.INT64)
	public Long extra_id;

	@ProtoField(tag = 8, type = Message.Datatype.INT64)
	public Long server_current_time;

	/**
	 * No Datatype is given, so the annotation's default applies and the nested PB_WaPosition is
	 * encoded as a submessage.
	 */
	@ProtoField(tag = 9)
	public PB_WaPosition extra_position;

	@ProtoField(tag = 10, type = Message.Datatype.INT32)
	public Integer extra_type;

	@ProtoField(tag = 11, type = Message.Datatype.INT32)
	public Integer wifi_sign_match_type;

	@ProtoField(tag = 12, type = Message.Datatype.INT32)
	public Integer point_type;

	@ProtoField(tag = 13, type = Message.Datatype.INT32)
	public Integer bound_type;

    // 聚合支持多个地点
    @ProtoField(tag = 14, label = Message.Label.REPEATED)
    public List<PB_WaPosition> extra_positions;
}
