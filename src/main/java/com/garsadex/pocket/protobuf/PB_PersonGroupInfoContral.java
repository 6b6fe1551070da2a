/*
 * Per-field Boolean flags for PB_PersonGroupInfo plus a required operation kind; the flags reuse
 * that message's tags 3, 4 and 20.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.BOOL;
import static com.squareup.wire.Message.Datatype.ENUM;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class PB_PersonGroupInfoContral extends Message {
    /**
     * Tag 1 carries op where PB_PersonGroupInfo has pid, and tag 2 (gid) has no flag here.
     */
    @ProtoField(tag = 1, type = ENUM, label = REQUIRED)
    public PB_PersonGroupInfoContralType op;

    @ProtoField(tag = 3, type = BOOL)
    public Boolean gnt;         //分组通知方式，app专用

    @ProtoField(tag = 4, type = BOOL)
    public Boolean join_time;                  // 加入时间
    
    @ProtoField(tag = 20, type = BOOL)
    public Boolean udversion;//异动版本，管理员对客户的操作都会更新该值
}
