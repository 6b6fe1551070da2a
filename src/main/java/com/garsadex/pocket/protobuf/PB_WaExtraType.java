package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

// 规则配置枚举类
public enum PB_WaExtraType {

	// 额外签到类型，休息还是加班
	@ProtoEnum(0) WA_EXTRA_REST, @ProtoEnum(1) WA_EXTRA_WORK;
}
