package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 收藏操作
 * 
 */
public final class PB_RstFavChangeReq extends Message {

	/** 收藏单位 */
	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long did;

	/** 收藏人 */
	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long pid;

	/** 收藏操作类型 */
	@ProtoField(tag = 3, type = Datatype.ENUM)
	public PB_RstFavChangeType op;

	/** 被收藏人列表 */
	@ProtoField(tag = 5, type = Datatype.INT64, label = Label.REPEATED)
	public List<Long> favs;

}
