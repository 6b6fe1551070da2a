package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;

/**
 * 客户可空字段GET请求
 */
public final class PB_CustmNillableGetReq extends Message {
}
