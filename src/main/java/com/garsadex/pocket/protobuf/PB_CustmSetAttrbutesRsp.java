/*
 * Reply to the set-attributes request: a result code with 0 for success, the server's current
 * version number, and the custom properties as a repeated list of PB_CustmSelfProperty.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_CustmSetAttrbutesRsp extends Message {
    
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer                        result;           /* 0 成功 */
    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long version;               /* 当前服务器版本号 */
    /**
     * 客户自定义属性
     */
    @ProtoField(tag = 3, label = Label.REPEATED)
    public List<PB_CustmSelfProperty> properties;
    
}
