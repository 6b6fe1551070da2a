/*
 * Boolean flags sent alongside a modify request, one per editable part of a sales chance, telling
 * which parts the change touches.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Each flag is a nullable Boolean, and unboxing a null flag throws NullPointerException. The tags
 * are not contiguous and each flag is located by its own number, so a new flag needs a number not
 * already used here.
 */
public final class PB_ScCtrol extends Message {

    /**
     * 是否修改销售机会名称
     */
    @ProtoField(tag = 2, type = Message.Datatype.BOOL)
    public Boolean scname;

    /**
     * 是否修改销售机会阶段
     */
    @ProtoField(tag = 3, type = Message.Datatype.BOOL)
    public Boolean scstep;

    /**
     * 是否修改销售机会截止日期
     */
    @ProtoField(tag = 4, type = Message.Datatype.BOOL)
    public Boolean scdeadline;

    /**
     * 是否修改销售机会备注
     */
    @ProtoField(tag = 5, type = Message.Datatype.BOOL)
    public Boolean scnote;

    /**
     * 是否修改销售机会客户
     */
    @ProtoField(tag = 6, type = Message.Datatype.BOOL)
    public Boolean custmid;


    /**
     * 是否修改销售机会预期销售额
     */
    @ProtoField(tag = 9, type = Message.Datatype.BOOL)
    public Boolean scprice;

    /**
     * 是否修改销售机会成员
     */
    @ProtoField(tag = 10, type = Message.Datatype.BOOL)
    public Boolean followers;

    /**
     * 是否修改销售机会阶段相关信息（由多字段构成）
     */
    @ProtoField(tag = 11, type = Message.Datatype.BOOL)
    public Boolean step_info;

}
