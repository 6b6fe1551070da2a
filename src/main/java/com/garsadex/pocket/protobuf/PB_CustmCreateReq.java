package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Label.REQUIRED;

/**
 * PB_CustmCreateReq
 * 客户创建请求：
 * message PB_CustmCreateReq
 * {required PB_Customer custm = 1;//创建包含的客户数据}
 */
public final class PB_CustmCreateReq extends Message {

    //创建包含的客户数据
    @ProtoField(label = REQUIRED, tag = 1)
    public PB_Customer custm;

    /**
     * 强制创建客户
     * 0为不创建 1为创建
     */
    @ProtoField(tag = 2, type = INT32)
    public Integer force_create;

    /**
     * 新添加的前后要对比相似客户的个数N ,
     * 如果相似客户N相较之前的相似客户相同，就不再弹出相似客户框 >0 表示新的相似客户个数（如果大于0就提示用户）
     */
    @ProtoField(tag = 3, type = INT32)
    public Integer new_similar;

    /**
     * 相似客户的个数N(当客户相似,即return_code= CUSTM_RESCODE_CREATE_SIMILAR返回时)
     */
    @ProtoField(tag = 4, type = INT32)
    public Integer similar_count;

}
