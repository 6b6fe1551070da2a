package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;

/**
 * 获取任务完成方式请求
 */
public final class PB_TaskMngGetFinishRuleReq extends Message {
}
