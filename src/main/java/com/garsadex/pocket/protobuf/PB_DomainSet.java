/*
 * Wire protobuf message made of INT32 switch fields under tags 2 to 8 and 10, an embedded
 * PB_PersonDataStatus under tag 9, and organization and store_config_att strings under tags 12 and
 * 13.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_DomainSet extends Message {
	
	/**
	 * Numbering starts at tag 2 and skips tag 11, so a new field should take a number not already
	 * used here.
	 */
	@ProtoField(tag = 2, type = Datatype.INT32)
    public Integer hide_account;					//隐藏创建者
    @ProtoField(tag = 3, type = Datatype.INT32)
    public Integer export_customer;					//允许导出客户
    @ProtoField(tag = 4, type = Datatype.INT32)
    public Integer export_salechance;				//允许导出销售机会

    @ProtoField(tag = 5, type = Datatype.INT32)
    public Integer export_workflow;					//允许导出全部审批记录
    @ProtoField(tag = 6, type = Datatype.INT32)
    public Integer export_workreport;				//允许导出全部日程
    @ProtoField(tag = 7, type = Datatype.INT32)
    public Integer export_legwork;					//允许导出跟进

    @ProtoField(tag = 8, type = Datatype.INT32)
    public Integer vip;								//是否启用vip小秘书
    /**
     * pds is an embedded message here, while PB_DomainSetContral uses the same tag 9 for an INT32;
     * the two classes share tag numbers but not field types.
     */
    @ProtoField(tag = 9)
    public PB_PersonDataStatus pds;					//公海、客户、联系人、联系人
    @ProtoField(tag = 10, type = Datatype.INT32)
    public Integer udversion;
    @ProtoField(tag = 12, type = Datatype.STRING)
    public String organization;						//组织架构
    @ProtoField(tag = 13, type = Datatype.STRING)	//文件管理的签名
    public String store_config_att;

    public PB_DomainSet() {
    }

}
