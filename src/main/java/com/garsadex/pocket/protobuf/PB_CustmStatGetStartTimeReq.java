package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;

/**
 * 获取日客户统计开始计算时间
 */
public final class PB_CustmStatGetStartTimeReq extends Message {
    
}
