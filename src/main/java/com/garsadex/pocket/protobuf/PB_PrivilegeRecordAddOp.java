/*
 * Wire enum choosing how adding a record treats an existing one.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_PrivilegeRecordAddOp {
	@ProtoEnum(0)APPEND,// 追加，有就忽略
	@ProtoEnum(1)OWRITE,// 覆盖
	@ProtoEnum(2)CHK_EXIST // 已存在时添加返回失败
}
