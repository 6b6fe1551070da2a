/*
 * Requests a customer or contact activity count for the customers selected by one statistics
 * condition.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 按客户数目统计客户以及联系人动态 ;1, 2, 3 为汇总,累计 , 4, 5, 6 进入客户,累计 , 7, 8, 9为退出客户,累计
 */
public final class PB_CustmStatActivityNumbersReq extends Message {
    
    @ProtoField(tag = 1)
    public PB_CustmStatCond scond;              /* custm 查询条件 */
    
}
