package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/**
 * 消息内容类型
 */
public enum PB_ContentType
{
	/**
	 * Numbers are sparse: 0 to 7, then 99 to 107; 8 to 98 are unused here.
	 */
	@ProtoEnum(0) TXT , 				//文本
	@ProtoEnum(1) PICTURE , 			//图片
	@ProtoEnum(2) VOICE , 			//语音
	@ProtoEnum(3) VIDEO , 			//视频
	@ProtoEnum(4) LOCATION , 			//定位
	@ProtoEnum(5) SYSTEM , 			//系统消息
	@ProtoEnum(6) PCITURE_HASH ,		// 图片消息 , 用hash查看
	@ProtoEnum(7) VIDEO_HASH ,		// 视频消息 , 用hash查看


	/**
	 * Values from 99 up are sent as these numbers, not their positions in the enum.
	 */
	@ProtoEnum(99) CT_BB ,				//bb类型
	@ProtoEnum(100) CT_USER ,			// 用户自定义消息
	@ProtoEnum(101) CT_USER_NOTICE ,	// 用户自定义消息 , 通知类型
	@ProtoEnum(102) CT_USER_SIGNIN,		// 用户自定义消息 , 签到类型
	@ProtoEnum(103) CT_USER_3,			// 用户自定义消息 3
	@ProtoEnum(104) CT_USER_4,			// 用户自定义消息 4
	@ProtoEnum(105) CT_USER_5,			// 用户自定义消息 5
	@ProtoEnum(106) CT_USER_6,			// 用户自定义消息 6
	@ProtoEnum(107) CT_USER_7,			// 用户自定义消息 7

	;
}
