/*
 * Message with repeated PB_WaInfo and PB_WaItem lists, a repeated INT64 delete_ids list and two
 * optional BOOL flags. PB_WaSyncRsp holds three instances of it: create_res, look_up_res and
 * sign_res.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WaSyncResult extends Message {

	@ProtoField(label = Message.Label.REPEATED, tag = 1)
	public List<PB_WaInfo> wa_infos;

	@ProtoField(label = Message.Label.REPEATED, tag = 2)
	public List<PB_WaItem> wa_items;

	@ProtoField(tag = 3, type = Message.Datatype.INT64, label = Message.Label.REPEATED)
	public List<Long> delete_ids;

	@ProtoField(tag = 4, type = Message.Datatype.BOOL)
	public Boolean relate_wa_info;

	@ProtoField(tag = 5, type = Message.Datatype.BOOL)
	public Boolean relate_valid;
}
