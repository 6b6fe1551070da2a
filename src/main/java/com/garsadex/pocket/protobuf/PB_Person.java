/*
 * Full profile of one person record: identity, contact lists, status, key dates, departments, a
 * password blob, a change version and extension attributes. Only pid is required, so any other
 * field may be absent in a decoded message. Tags run 1 to 22, then jump to 41, 43 and 46, and
 * PB_PersonContral reuses these numbers for its flags.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ByteString;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.BYTES;
import static com.squareup.wire.Message.Datatype.ENUM;
import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Datatype.UINT32;
import static com.squareup.wire.Message.Label.REPEATED;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class PB_Person extends Message {
    @ProtoField(label = REQUIRED, tag = 1, type = INT64)
    public Long pid;                    //唯一id

    @ProtoField(tag = 2, type = INT32)
    public Integer ptype;               //是否内部联系人

    @ProtoField(tag = 3, type = STRING)
    public String name;                 //名前

    @ProtoField(tag = 4, type = STRING)
    public String login_account;        //登陆帐号

    @ProtoField(tag = 5, type = ENUM)
    public PB_Sex sex;                //性别

    @ProtoField(tag = 6)
    public PB_Attachment photo;                //头像                        

    @ProtoField(tag = 7, type = STRING)
    public String position;             //职位

    @ProtoField(label = REPEATED, tag = 8)
    public List<PB_PhoneNumber> phones;//电话号码

    @ProtoField(label = REPEATED, tag = 9)
    public List<PB_MailInfo> mails;   //电子邮件

	@ProtoField(label = REPEATED, tag = 10, type = STRING)
    public List<String> sa_word;//负责区域

    @ProtoField(tag = 11, type = ENUM)
    public PB_PersonStatus status;                //联系人状态

    @ProtoField(tag = 12, type = STRING)
    public String  change_status_reason;//变更联系人状态理由字符串

    @ProtoField(tag = 13, type = STRING)
    public String  address;             //地址字符串

    @ProtoField(tag = 14, type = INT64)
    public Long create_time;            //创建时间

    /**
     * Zero marks an unactivated record, so check for 0 as well as null before treating the value
     * as a time.
     */
    @ProtoField(tag = 15, type = INT64)
    public Long activate_time;          //激活时间 为 0则未激活

    @ProtoField(tag = 16, type = INT64)
    public Long entry_time;          //入职时间

    @ProtoField(tag = 17, label = REPEATED)
    public java.util.List<PB_Department> departments; //员工所属部门

    @ProtoField(tag = 18, type = INT64)
    public Long leave_time;          //如果为离职状态则表示离职时间，用于对比同步的更新

	@ProtoField(tag = 19, type = INT32)
    public Integer auto_wa_status;          //客户自动退回公海状态

	@ProtoField(tag = 20, type = STRING)
	public String employee_id;                 //员工ID

	@ProtoField(tag = 21, type = INT32)
	public Integer web_notify_type;  		//网页窗口通知

	@ProtoField(tag = 22, type = INT32)
	public Integer hide_account;//是否隐藏账号

	/**
	 * Raw bytes rather than text; this is the only tag in the message with no matching flag in
	 * PB_PersonContral.
	 */
	@ProtoField(tag = 46, type = BYTES)
	public ByteString password;//客户密码

	/**
	 * UINT32 held in a Java Integer, so values from 2^31 up read as negative, e.g. 2147483648
	 * arrives as -2147483648. PB_PersonGroupInfo keeps its version as INT32 at tag 20.
	 */
	@ProtoField(tag = 41, type = UINT32)
	public Integer udversion;//异动版本，管理员对客户的操作都会更新该值

	/**
	 * extends is a Java keyword, so the field cannot take that bare name.
	 */
	@ProtoField(label = REPEATED, tag = 43)
	public List<PB_PersonExtendData> _extends;//扩展字段普通属性
}
