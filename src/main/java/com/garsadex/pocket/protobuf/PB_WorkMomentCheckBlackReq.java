package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;

/** 判断员工是否在工作圈 黑名单 请求 不需要参数 */
public final class PB_WorkMomentCheckBlackReq extends Message {
}
