package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.ENUM;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Datatype.MESSAGE;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REPEATED;
import static com.squareup.wire.Message.Label.REQUIRED;

/**
 * 客户联系人实体
 */
public final class PB_CustContact extends Message 
{

	//联系人id 
	@ProtoField(tag=1, type=INT64, label=REQUIRED)
	public Long contactid;
	//联系人姓名
	@ProtoField(tag=2, type=STRING)
	public String name;
	//性别
	@ProtoField(tag=3, type=ENUM)
	public PB_ContGender sex;
	//职务
	@ProtoField(tag=4, type=STRING , label= REPEATED)
	public List<String> titles;
	//手机 
	@ProtoField(tag=5, type=STRING , label= REPEATED)
	public List<String> mobiles;
	//电话
	@ProtoField(tag=6, type=STRING , label= REPEATED)
	public List<String> phones;
	//通信软件
	@ProtoField(tag=7, type=STRING , label= REPEATED)
	public List<String> ims;
	//个人邮箱
	@ProtoField(tag=8, type=STRING , label= REPEATED)
	public List<String> mails;
	//传真
	@ProtoField(tag=9, type=STRING , label= REPEATED)
	public List<String> faxs;
	//姓名简拼
	@ProtoField(tag=10, type=STRING , label= REPEATED)
	public List<String> name_swords;
	//备注
	@ProtoField(tag=20, type=STRING)
	public String note;
	//地址 
	@ProtoField(tag=21, type=STRING)
	public String address;
	//爱好 
	@ProtoField(tag=22, type=STRING)
	public String hobby;
	//微信 
	@ProtoField(tag=23, type=STRING , label= REPEATED)
	public List<String> wechats;
	//微博 
	@ProtoField(tag=24, type=STRING , label= REPEATED)
	public List<String> weibos;
	
	//生日
    @ProtoField(tag = 35, type = INT64)
    public Long birthday;
	
	//扩展 属性 列表
	@ProtoField(tag=50, type=MESSAGE, label= REPEATED)
	public List<PB_CustmSelfProperty> properties;
	
}
