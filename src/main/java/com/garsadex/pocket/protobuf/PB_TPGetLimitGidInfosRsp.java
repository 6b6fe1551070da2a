/*
 * Reply with an int32 result code and a repeated list of PB_TPLimitGidInfo messages, which may
 * hold zero entries.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 获取分组信息response.
 */
public final class PB_TPGetLimitGidInfosRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer                  result;

    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_TPLimitGidInfo>  limit_gid_infos;

}
