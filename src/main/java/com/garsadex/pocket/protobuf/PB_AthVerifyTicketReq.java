package com.garsadex.pocket.protobuf;

import com.squareup.wire.ByteString;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.BYTES;
import static com.squareup.wire.Message.Datatype.ENUM;
import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REQUIRED;

/**
 * ticket验证请求
 */
public final class PB_AthVerifyTicketReq extends Message {
	
	/** 数据id */
	@ProtoField(tag = 1, type = INT64, label = REQUIRED)
	public Long did;

	/** 个人id */
	@ProtoField(tag = 2, type = INT64, label = REQUIRED)
	public Long pid;

	/** 客户设备类型 */
	@ProtoField(tag = 3, type = ENUM)
	public PB_ClientDevType cdt;

	/** 接入票据 */
	@ProtoField(tag = 4, type = BYTES, label = REQUIRED)
	public ByteString ticket;

	/** 客户端版本 */
	@ProtoField(tag = 5, type = STRING)
	public String client_version;

	/** 加密数据 */
	@ProtoField(tag = 6, type = BYTES)
	public ByteString encrypt_data;

	/** 设备串号信息 */
	@ProtoField(tag = 7, type = STRING)
	public String unique_code;

	/** 设备信息 */
	@ProtoField(tag = 8, type = STRING)
	public String device_info;
	
	/** ip池版本号 */
	@ProtoField(tag = 9, type = INT32)
	public Integer ip_pool_ver;

	/** Android设备唯一串号 */
	@ProtoField(tag = 10, type = STRING)
	public String android_unique_flag;
	
	/** 客户端操作系统 */
	@ProtoField(tag = 11, type = STRING)
	public String client_system;
}
