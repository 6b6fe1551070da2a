package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.BOOL;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Label.REQUIRED;

/**
 * 客户联系人属性查看设置
 */
public final class PB_CustContactCtrol extends Message 
{

	//联系人id
	@ProtoField(tag = 1, type = INT64, label = REQUIRED)
	public Long contactid;
	//联系人名称
	@ProtoField(tag=2, type=BOOL)
	public Boolean name;
	//联系人性别
	@ProtoField(tag=3, type=BOOL)
	public Boolean sex;
	//联系人职位
	@ProtoField(tag=4, type=BOOL)
	public Boolean title;
	//联系人手机号 
	@ProtoField(tag=5, type=BOOL)
	public Boolean mobile;
	//联系人电话
	@ProtoField(tag=6, type=BOOL)
	public Boolean phone;
	//联系人通信软件
	@ProtoField(tag=7, type=BOOL)
	public Boolean im;
	//联系人邮箱
	@ProtoField(tag=8, type=BOOL)
	public Boolean mail;
	//联系人传真
	@ProtoField(tag=9, type=BOOL)
	public Boolean fax;
	//联系人其他 
	@ProtoField(tag=10, type=BOOL)
	public Boolean note;
	
	//地址 
	@ProtoField(tag=11, type = BOOL)
	public Boolean address;
	//爱好 
	@ProtoField(tag=12, type = BOOL)
	public Boolean hobby;
	//微信 
	@ProtoField(tag=13, type = BOOL)
	public Boolean wechat;
	//微博 
	@ProtoField(tag=14, type = BOOL)
	public Boolean weibo;
	//生日
    @ProtoField(tag = 15, type = BOOL)
    public Boolean birthday;
	
	//扩展属性
	@ProtoField(tag=16, type=BOOL)
	public Boolean properties;
}
