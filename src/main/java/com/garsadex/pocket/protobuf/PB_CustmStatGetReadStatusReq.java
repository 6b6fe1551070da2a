/*
 * Asks for the read status of statistics for a list of time conditions, each giving a period and a
 * time.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 获取指定时间段的的统计阅读状况
 */
public final class PB_CustmStatGetReadStatusReq extends Message {
    
    @ProtoField(tag = 1, label = Label.REPEATED)
    public List<PB_CustmStatTimeCond> time_conds;             /* 查询的时间列表 */
    
}
