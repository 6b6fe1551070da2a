package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * deal 与contact_id
 */
public final class PB_CustmPerson extends Message {

    /***
     * 用户或者代替的id
     */
    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long pid;

    /**
     * 用户的名字
     */
    @ProtoField(tag = 2, type = Datatype.STRING)
    public String name;
}
