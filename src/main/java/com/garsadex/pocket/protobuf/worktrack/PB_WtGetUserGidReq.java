package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;

/**
 * 
 * 获取可查看轨迹的用户的gid请求
 * 
 */
public final class PB_WtGetUserGidReq extends Message {

}
