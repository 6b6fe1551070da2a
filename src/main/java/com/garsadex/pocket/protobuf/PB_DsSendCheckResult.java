/*
 * Wire protobuf enum of six outcomes numbered 1 to 6, with no value at 0; the one success value
 * comes first, followed by five failure values.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/**
 * 发送短信检查结果
 *
 */
public enum PB_DsSendCheckResult {
	@ProtoEnum(1) DS_SEND_CHECK_SUCCESS,						// 检查成功
	@ProtoEnum(2) DS_SEND_CHECK_FAILED_NOT_BUY,					// 没有购买短信功能
	@ProtoEnum(3) DS_SEND_CHECK_FAILED_PERMIT_DENY,				// 发送短信被关闭
	@ProtoEnum(4) DS_SEND_CHECK_FAILED_REMAIN_EMPTY,			// 短信余额不足
	@ProtoEnum(5) DS_SEND_CHECK_FAILED_INVALID_SEND_TIME,		// 无效的发送时间
	@ProtoEnum(6) DS_SEND_CHECK_FAILED_FIND_KEY_WORD			// 内容包含过滤关键字
}
