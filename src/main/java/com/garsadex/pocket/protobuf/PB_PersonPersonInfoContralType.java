package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/** 人员分组具体信息推送的类型 */
public enum PB_PersonPersonInfoContralType {
	/** 操作影响部分人员的具体数据 */
	@ProtoEnum(0)PPICT_PART,
	/** 操作影响企业所有的人员基本信息版本 */
	@ProtoEnum(1)PPICT_ALL,
}
