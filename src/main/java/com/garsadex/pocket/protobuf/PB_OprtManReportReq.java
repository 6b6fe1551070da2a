package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Label.REPEATED;

/**
同步文档
*/
public final class PB_OprtManReportReq extends Message {
	
    /**同步文档信息*/
    @ProtoField(label = REPEATED, tag = 1)
    public List<PB_OprtManDomainDocInfo> dom_info;
    
}
