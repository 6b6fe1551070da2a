/*
 * Holds a required PB_WaVersionInfo, two optional PB_WaSignResult enums and a repeated list of
 * PB_WaSignResultItem entries.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WaSignSyncInfoItem extends Message {

	/**
	 * REQUIRED label, unlike the other three fields, which may be null or empty.
	 */
	@ProtoField(tag = 1, label = Message.Label.REQUIRED)
	public PB_WaVersionInfo verson_info;

	@ProtoField(tag = 2, type = Message.Datatype.ENUM)
	public PB_WaSignResult begin_work_res;

	@ProtoField(tag = 3, type = Message.Datatype.ENUM)
	public PB_WaSignResult end_work_res;

	@ProtoField(label = Message.Label.REPEATED, tag = 4)
	public List<PB_WaSignResultItem> result_items;
	
}
