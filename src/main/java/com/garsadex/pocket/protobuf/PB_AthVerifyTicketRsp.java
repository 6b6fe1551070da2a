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

/**
 * ticket认证返回
 */
public final class PB_AthVerifyTicketRsp extends Message {
	
	/** 返回结果 */
	@ProtoField(tag = 1, type = INT32)
	public Integer result;

	/** 数据id */
	@ProtoField(tag = 2, type = INT64)
	public Long did;
	
	/** 个人id */
	@ProtoField(tag = 3, type = INT64)
	public Long pid;
	
	/** 域名 */
	@ProtoField(tag = 4, type = STRING)
	public String domain_name;
	
	/** 登录账号 */
	@ProtoField(tag = 5, type = STRING)
	public String login_account;
	
	/** 凭证信息 */
	@ProtoField(tag = 6, type = BYTES)
	public ByteString ticket;
	
	/** 最新版本号 */
	@ProtoField(tag = 7, type = STRING)
	public String latest_client_ver;
	
	/** 升级地址 */
	@ProtoField(tag = 8, type = STRING)
	public String update_url;
	
	/** 升级信息描述 */
	@ProtoField(tag = 9, type = STRING, label = REPEATED)
	public List<String> update_info;
	
	/** web状态 */
	@ProtoField(tag = 10, type = ENUM)
	public PB_AthWebStatus web_status;
	
	/** 个人类型 */
	@ProtoField(tag = 11, type = ENUM)
	public PB_PidType ptype;
	
	/** 服务端版本号 */
	@ProtoField(tag = 12, type = STRING)
	public String server_version;
	
	/** 服务端ip地址 */
	@ProtoField(tag = 13, type = STRING, label = REPEATED)
	public List<String> ips;
	
	/** 服务端时间 */
	@ProtoField(tag = 14, type = INT64)
	public Long server_time;
	
	/** 表单状态 */
	@ProtoField(tag = 15, type = UINT32)
	public Integer sheet_status;
	
	/** ip池 */
	@ProtoField(tag = 17)
	public PB_EntryIpPool ip_pool;
	
	/** 升级类型 */
	@ProtoField(tag = 16, type = INT32)
	public Integer update_type;
	
	/** 是否为私有云 */
	@ProtoField(tag = 18, type = INT32)
	public Integer is_private_cloud;
}
