package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/** 人员分组添删改等操作之后信息推送的类型 */
public enum PB_PersonGroupInfoContralType {
	/** 操作影响部分人员分组的数据(包括自定义分组删除、添加或修改中有人员分组，或者删除人员分组) */
	@ProtoEnum(0)PGICT_PART,
	/** 操作影响企业所有人员分组的数据(目前再公开范围有变化时触发) */
	@ProtoEnum(1)PGICT_ALL,
}
