/*
 * Filter shared by the statistics requests: a time window from stime to etime, plus repeated group
 * ids and person ids. According to the class notes, a condition with no values covers all
 * customers.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * <p>查询条件
 * <ul>
 * <li>如果一个条件都没有，则是统计所有客户信息</li>
 * <li>带有gids，则按gids下所有客户过滤</li>
 * <li>带有pids，则按pids下所有客户过滤</li>
 * <li>gids全0且pids全0,则是过滤自己的客户（按客户创建人）<li/>
 * </ul>
 * </p>
 * 
 */
public final class PB_CustmStatCond extends Message {
    
    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long stime;
    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long etime;
    @ProtoField(tag = 3, type = Datatype.INT64, label = Label.REPEATED)
    public List<Long> gids;
    @ProtoField(tag = 4, type = Datatype.INT64, label = Label.REPEATED)
    public List<Long> pids;
    
}
