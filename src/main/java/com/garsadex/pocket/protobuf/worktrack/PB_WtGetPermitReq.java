package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;

/**
 * 
 * 获取查看轨迹权限请求
 * 
 * 
 */
public final class PB_WtGetPermitReq extends Message {

}
