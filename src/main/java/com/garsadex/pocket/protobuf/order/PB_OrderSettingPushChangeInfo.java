package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;

/**
 * 推送通知合同模块设置有变化
 */
public final class PB_OrderSettingPushChangeInfo extends Message
{
}
