package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Label.REPEATED;

/**
上传图片
*/
public final class PB_OprtManUploadPhotoReq extends Message {
	
    /**领域ID*/
    @ProtoField(tag = 1, type = INT64)
    public Long did;
    
    /**客户ID*/
    @ProtoField(tag = 2, type = INT64)
    public Long pid;
    
    /**图片信息*/
    @ProtoField(label = REPEATED, tag = 3)
    public List<PB_Attachment> docs;
    
}
