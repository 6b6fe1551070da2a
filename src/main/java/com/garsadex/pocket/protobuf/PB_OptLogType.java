package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

// 客户操作
public enum PB_OptLogType {
	/**
	 * Values are not in declaration order: OPT_USERDEFINE is 16 and sits before OPT_MERGE at 7;
	 * match by number, never by ordinal.
	 */
	@ProtoEnum(0) OPT_ADD, // 添加动作
	@ProtoEnum(1) OPT_MODIFIFY, // 更改动作
	@ProtoEnum(2) OPT_DELETE, // 删除动作
	@ProtoEnum(3) OPT_CREATE, // 创建动作
	@ProtoEnum(4) OPT_RESTORE, // 恢复动作
	@ProtoEnum(5) OPT_REMOVE, // 移动
	@ProtoEnum(6) OPT_CORVER, // 覆盖动作
	@ProtoEnum(16) OPT_USERDEFINE, // 客户自定义属性
	@ProtoEnum(7) OPT_MERGE, // 合并
	@ProtoEnum(32) OPT_PROPERTIES, // 客户属性变更
	@ProtoEnum(33) OPT_PS_ALLOC, // 池客户到个人客户
	@ProtoEnum(34) OPT_PS_GET, // 获取共有客户到个人
	@ProtoEnum(35) OPT_PS_M2PS, // 共有客户跟进超期被系统移到公有池里
	@ProtoEnum(36) OPT_PS_R2P, // 公有池客户被管理员分配
	@ProtoEnum(37) OPT_PS_BACK, // 随访客户退回公有客户池
	@ProtoEnum(38) OPT_PS_RECYCLE // 公海跟进超时转入垃圾池
}
