/*
 * Wire enum of process ID kinds. The ProtoEnum annotations fix the wire values 0 through 3.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_PidType{
	/** 个人进程 */
	@ProtoEnum(0)PID_PERSONAL,
	/** 共享进程在短期内只存在一种 */
	@ProtoEnum(1)PID_PUBLIC,
	/** 管理进程，用于提交数据 */
	@ProtoEnum(2)PID_ADMIN,
	/** 订阅号进程（暂保留） */
	@ProtoEnum(3)PID_SUBSCRIPTION;
	
}
