package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * <p>
 * 获取指定条数的符合指定条件的回复
 * </p>
 * 
 */
public final class PB_CustmSmsGetListRsp extends Message {
    
    /**
     * 数量，服务端有上限控制，客户人数和手机号码数目二者满足其一即可
     */
    @ProtoField(label = Label.REPEATED, tag = 2)
    public List<PB_Customer> custms;   
    /**
     * 错误码
     */
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result; 
    /**
     * 符合条件的客户数目
     */
    @ProtoField(tag = 3, type = Datatype.INT32)
    public Integer custm_count;
    /**
     * 符合条件的手机号码数目
     */
    @ProtoField(tag = 4, type = Datatype.INT32)
    public Integer mobile_count;
    
}
