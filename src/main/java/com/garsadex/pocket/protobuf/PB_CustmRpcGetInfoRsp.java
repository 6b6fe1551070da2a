/*
 * RPC reply: a result code and a list of PB_CustmRpcInfo rows, one per customer returned.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 根据请求信息 (版本号,更新时间,备注)进行下发
 */
public final class PB_CustmRpcGetInfoRsp extends Message {

    @ProtoField(tag = 1,type = Datatype.INT32)
    public Integer result;

    /**
     * Each row carries cid and the data the request asked for.
     */
    @ProtoField(tag = 2,label = Label.REPEATED)
    public List<PB_CustmRpcInfo> infos;
}
