package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REPEATED;

/**
获取通用信息（使用文档）返回
*/
public final class PB_OprtManGetPublicMsgRsp extends Message {
	
	/**返回码 \./protoc-gen-java/Errno*/
    @ProtoField(tag = 1, type = INT32)
    public Integer result;
    
    /**客户电话号码*/
    @ProtoField(label = REPEATED, tag = 2, type = STRING)
    public List<String> phones;
    
    /**客户QQ*/
    @ProtoField(label = REPEATED, tag = 3, type = STRING)
    public List<String> qqs;
    
    /**客户所有门店电话*/
    @ProtoField(label = REPEATED, tag = 4, type = STRING)
    public List<String> store_phones;
    
    /**销售电话号码*/
    @ProtoField(label = REPEATED, tag = 5, type = STRING)
    public List<String> pri_phones;
    
    /**销售QQ*/
    @ProtoField(label = REPEATED, tag = 6, type = STRING)
    public List<String> pri_qqs;
    
    /**客户QQ链接*/
    @ProtoField(label = REPEATED, tag = 7, type = STRING)
    public List<String> qq_links;
    
    /**销售QQ链接*/
    @ProtoField(label = REPEATED, tag = 8, type = STRING)
    public List<String> pri_qq_links;
}
