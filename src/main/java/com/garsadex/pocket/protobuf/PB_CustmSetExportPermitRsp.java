/*
 * Reply to the export-permission setting, holding only an error code: 0 for success, 100 for no
 * permission.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_CustmSetExportPermitRsp extends Message {
    
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;        /* 错误码 0 成功 ；100 无权限设置*/
}
