package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/**
 * 公共操作
 */
public enum PB_ComOptLogType
{
	/**
	 * Values jump from 5 to 16; USERDEFINE is sent as 16, not 6.
	 */
	@ProtoEnum(0) OCPT_ADD,				//添加
	@ProtoEnum(1) OCPT_MODIFIFY,			//修改
	@ProtoEnum(2) OCPT_CLEAR,				//清除
	@ProtoEnum(3) OCPT_CREATE,			//创建
	@ProtoEnum(4) OCPT_RESTORE,			//恢复
	@ProtoEnum(5) OCPT_REMOVE,			//移除
	@ProtoEnum(16) OCPT_USERDEFINE,		//用户自定义
}
