package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;

/** 获取加入申请的数量 */

public final class PB_GetJoinApplyNumReq extends Message {

}
