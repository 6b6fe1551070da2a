package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 进入客户简析页面的接口的请求，原型定义为：
 * message PB_CustmAnalysisIrReq
 * {
 * optional PB_CustmAnalysisCond cond = 1;//查询条件
 * }
 */
public final class PB_CustmAnalysisIrReq extends Message {

    /**
     * 查询条件
     */
    @ProtoField(tag = 1)
    public PB_CustmAnalysisCond cond;

}
