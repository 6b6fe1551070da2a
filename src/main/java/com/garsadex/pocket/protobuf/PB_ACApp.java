/*
 * A Wire protobuf message describing one app. Only appid and appname are required; every other
 * field is optional. It carries nested messages builtinappinfo, webappinfo, h5info and third, plus
 * attachments for icon and gray_icon.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ACApp extends Message {

	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long did;

	@ProtoField(tag = 2, type = Datatype.ENUM)
	public PB_ACAppType apptype;

	@ProtoField(tag = 3, type = Datatype.INT64, label = Label.REQUIRED)
	public Long appid;

	@ProtoField(tag = 4, type = Datatype.STRING, label = Label.REQUIRED)
	public String appname;

	@ProtoField(tag = 5, type = Datatype.STRING)
	public String appdesc;

	@ProtoField(tag = 6, type = Datatype.STRING)
	public String classname;

	@ProtoField(tag = 7, type = Datatype.INT64)
	public Long no;

	/**
	 * A nested message field with no declared datatype.
	 */
	@ProtoField(tag = 8)
	public PB_Attachment icon;

	@ProtoField(tag = 9, type = Datatype.STRING)
	public String token;

	@ProtoField(tag = 10, type = Datatype.INT32)
	public Integer type;

	/**
	 * A UINT32 held in a signed Integer, so wire values above 2,147,483,647 read as negative.
	 */
	@ProtoField(tag = 11, type = Datatype.UINT32)
	public Integer version;

	@ProtoField(tag = 12, type = Datatype.STRING)
	public String store_info;

	@ProtoField(tag = 13)
	public PB_ACBuiltAppInfo builtinappinfo;

	@ProtoField(tag = 14)
	public PB_ACWebAppInfo webappinfo;

	@ProtoField(tag = 15)
	public PB_ACH5AppInfo h5info;

	@ProtoField(tag = 16)
	public PB_ACThirdAppInfo third;

	@ProtoField(tag = 22, type = Datatype.UINT32)
	public Integer display;

	@ProtoField(tag = 23)
	public PB_Attachment gray_icon;
}
