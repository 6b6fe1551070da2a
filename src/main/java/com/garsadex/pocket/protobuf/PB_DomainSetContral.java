/*
 * Wire protobuf message that reuses the tag numbers of PB_DomainSet but declares every field as
 * INT32, and adds a REQUIRED op under tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_DomainSetContral extends Message{
	public PB_DomainSetContral() {
    }
	
	/**
	 * op is the only REQUIRED field; every other field may be left null and is then left out of
	 * the encoded message.
	 */
	@ProtoField(tag=1, label = Label.REQUIRED, type = Datatype.INT32)
	public Integer op;
	
	@ProtoField(tag=2, type = Datatype.INT32)
    public Integer hide_account;					//隐藏创建者
	
    @ProtoField(tag=3, type = Datatype.INT32)
    public Integer export_customer;					//允许导出客户
	
    @ProtoField(tag=4, type = Datatype.INT32)
    public Integer export_salechance;				//允许导出销售机会

    @ProtoField(tag=5, type = Datatype.INT32)
    public Integer export_workflow;					//允许导出全部审批记录
    
    @ProtoField(tag=6, type = Datatype.INT32)
    public Integer export_workreport;				//允许导出全部日程
    
    @ProtoField(tag=7, type = Datatype.INT32)
    public Integer export_legwork;					//允许导出跟进

    @ProtoField(tag=8, type = Datatype.INT32)
    public Integer vip;								//是否启用vip小秘书
    
    /**
     * pds, organization and store_config_att are INT32 here, while PB_DomainSet declares a message
     * and strings under the same tags, so bytes for those tags cannot be swapped between the two
     * classes.
     */
    @ProtoField(tag=9, type = Datatype.INT32)
    public Integer pds;								//公海、客户、联系人、联系人
    
    @ProtoField(tag=10, type = Datatype.INT32)
    public Integer udversion;
    
    @ProtoField(tag = 12, type = Datatype.INT32)	//组织架构
    public Integer organization;						
    @ProtoField(tag = 13, type = Datatype.INT32)	//文件管理
    public Integer store_config_att;
}
