package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;

/**
协助运营通用接口拉取客户通用信息
*/
public final class PB_OprtManGetPublicMsgReq extends Message {
}
