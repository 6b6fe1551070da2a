package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 拉取结果返回
 */
public final class PB_SdGetCreateCalStyleWebRsp extends Message {
	/**
	 * proxy: pb_meta.rstinfo
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer result;
	/**
	 * OUROR说明中规则，包括群组自带视讯，以及个人自带视讯
	 */
	@ProtoField(tag = 2, label = Message.Label.REPEATED)
	public List<PB_SdInfo> infos;
}
