/*
 * Companion to PB_Person holding one Boolean per person field plus a required operation kind. Each
 * flag uses the same tag number as the PB_Person field it is named after, for tags 2 to 22, 41 and
 * 43. Tag 1 holds op instead of pid, and no flag exists for tag 46, the password. The flags are
 * Boolean objects, so each can be null as well as true or false.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.BOOL;
import static com.squareup.wire.Message.Datatype.ENUM;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class PB_PersonContral extends Message {
    /**
     * Required; PCT_PART is number 0 and PCT_ALL is number 1.
     */
    @ProtoField(label = REQUIRED, tag = 1, type = ENUM)
    public PB_PersonContralType op;

    /**
     * PB_Person stores ptype as INT32; here it is only a Boolean flag like every other field.
     */
    @ProtoField(tag = 2, type = BOOL)
    public Boolean ptype;               //是否内部联系人

    @ProtoField(tag = 3, type = BOOL)
    public Boolean name;                 //名前

    @ProtoField(tag = 4, type = BOOL)
    public Boolean login_account;        //登陆帐号

    @ProtoField(tag = 5, type = BOOL)
    public Boolean sex;                  //性别

    @ProtoField(tag = 6, type = BOOL)
    public Boolean photo;                //头像                        

    @ProtoField(tag = 7, type = BOOL)
    public Boolean position;             //职位

    @ProtoField(tag = 8, type = BOOL)
    public Boolean phones;//电话号码

    @ProtoField(tag = 9, type = BOOL)
    public Boolean mails;   //电子邮件

	@ProtoField(tag = 10, type = BOOL)
    public Boolean sa_word;//负责区域

    @ProtoField(tag = 11, type = BOOL)
    public Boolean status;                //联系人状态

    @ProtoField(tag = 12, type = BOOL)
    public Boolean change_status_reason;  //变更联系人状态理由字符串

    @ProtoField(tag = 13, type = BOOL)
    public Boolean address;             //地址字符串

    @ProtoField(tag = 14, type = BOOL)
    public Boolean create_time;            //创建时间

    /**
     * Only a flag; the zero-means-unactivated rule applies to PB_Person.activate_time, not to this
     * Boolean.
     */
    @ProtoField(tag = 15, type = BOOL)
    public Boolean activate_time;          //0表示没有激活

    @ProtoField(tag = 16, type = BOOL)
    public Boolean entry_time;          //入职时间

    @ProtoField(tag = 17, type = BOOL)
    public Boolean departments; //员工所属部门

    @ProtoField(tag = 18, type = BOOL)
    public Boolean leave_time;          //如果为离职状态则表示离职时间，用于对比同步的更新

	@ProtoField(tag = 19, type = BOOL)
    public Boolean auto_wa_status;          //客户自动退回公海状态

	@ProtoField(tag = 20, type = BOOL)
	public Boolean employee_id;                 //员工ID

	@ProtoField(tag = 21, type = BOOL)
	public Boolean web_notify_type;  		//网页窗口通知

	@ProtoField(tag = 22, type = BOOL)
	public Boolean hide_account;		//手机客户端账户登录方式

    @ProtoField(tag = 41, type = BOOL)
    public Boolean udversion;//异动版本，管理员对客户的操作都会更新该值

    /**
     * A single flag covers the whole _extends list; there is no flag per attribute.
     */
    @ProtoField(tag = 43, type = BOOL)
    public Boolean _extends;//扩展字段普通属性
}
