package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/**
 * <pre >
 * android平台推送通道类型
 * </pre>
 */
public enum PB_AndroidPushType {
	/**
	 * These numbers travel as the int PB_AndroidRegInfo.push_type, so keep each number fixed.
	 */
	@ProtoEnum(1) ANDROID_PUSH_TYPE_BAIDU,// 百度推送
	@ProtoEnum(2) ANDROID_PUSH_TYPE_XIAOMI,// 小米推送
	@ProtoEnum(3) ANDROID_PUSH_TYPE_HUAWEI,// 华为推送
	@ProtoEnum(4) ANDROID_PUSH_TYPE_MEIZU,// 魅族推送
}
