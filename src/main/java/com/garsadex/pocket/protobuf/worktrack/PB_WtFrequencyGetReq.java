package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;

/**
 * 
 * 获取轨迹数据频率请求
 * 
 */
public final class PB_WtFrequencyGetReq extends Message {

}
