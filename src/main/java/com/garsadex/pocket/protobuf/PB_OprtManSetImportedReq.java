package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**app设置导入完成的状态请求消息*/
public final class PB_OprtManSetImportedReq extends Message {

	/**要设置为已确认导入完成的文件信息*/
    @ProtoField(tag = 1)
    public PB_OprtManDomainDocInfo dom_info;
}
