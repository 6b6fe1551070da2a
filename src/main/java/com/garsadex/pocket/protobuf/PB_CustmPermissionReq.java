/*
 * Asks for permission checks on the listed customers.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 检查客户的权限
 */
public final class PB_CustmPermissionReq extends Message {

    /**
     * Holds one customer id for each customer to check.
     */
    @ProtoField(tag = 1, type = Datatype.INT64, label = Label.REPEATED)
    public List<Long> custmids;
}
