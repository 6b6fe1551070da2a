package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;

/** 获取工作圈更新提醒 请求 无需参数 */
public final class PB_WorkMomentCheckReq extends Message {
}
