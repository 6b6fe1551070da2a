/*
 * Wire protobuf message for one person record: a REQUIRED INT64 pid, optional profile strings,
 * enum status values, INT64 timestamps and repeated lists of nested messages and ids. Wire reads
 * and writes each public field by the tag in its @ProtoField and leaves a field null when its tag
 * is absent, so peers match fields by tag number rather than by Java name.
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

public final class PB_InnerPerson extends Message {

	/**
	 * Tag 1 is the only REQUIRED field, so code reading any other field here must allow for null.
	 */
	@ProtoField(tag = 1, label = REQUIRED, type = INT64)
	public Long pid;

	@ProtoField(tag = 2, type = ENUM)
	public PB_PidType ptype;

	@ProtoField(tag = 3, type = STRING)
	public String name;

	/**
	 * This is declared ahead of tag 4, but declaration order does not change which tag a value
	 * uses.
	 */
	@ProtoField(tag = 5, type = ENUM)
	public PB_Sex sex;

	@ProtoField(tag = 4, type = STRING)
	public String login_account;

	@ProtoField(tag = 6)
	public PB_Attachment photo;

	@ProtoField(tag = 7, type = STRING)
	public String position;

	@ProtoField(tag = 8, label = REPEATED)
	public List<PB_PhoneNumber> phones;

	@ProtoField(tag = 9, label = REPEATED)
	public List<PB_MailInfo> mails;

	@ProtoField(tag = 10, label = REPEATED, type = STRING)
	public List<String> sa_word;

	@ProtoField(tag = 11, type = ENUM)
	public PB_PersonStatus status;

	@ProtoField(tag = 12, type = STRING)
	public String change_status_reason;

	@ProtoField(tag = 13, type = STRING)
	public String address;

	@ProtoField(tag = 14, type = INT64)
	public Long create_time;

	@ProtoField(tag = 15, type = INT64)
	public Long activate_time;

	@ProtoField(tag = 16, type = INT64)
	public Long entry_time;

	@ProtoField(tag = 17, label = REPEATED)
	public List<PB_Department> departments;

	@ProtoField(tag = 18, type = INT64)
	public Long leave_time;

	@ProtoField(tag = 19, type = INT32)
	public Integer auto_wa_status;

	@ProtoField(tag = 20, type = STRING)
	public String employee_id;

	@ProtoField(tag = 21, type = INT32)
	public Integer web_notify_type;

	/**
	 * Tags skip from 21 to 41, so a new field must take an unused tag or peers will read it as a
	 * different field.
	 */
	@ProtoField(tag = 41, type = UINT32)
	public Integer udversion;

	@ProtoField(tag = 43, label = REPEATED)
	public List<PB_PersonExtendData> _extends;

	@ProtoField(tag = 44, label = REPEATED, type = INT64)
	public List<Long> favorites;

	@ProtoField(tag = 45, label = REPEATED, type = INT64)
	public List<Long> inv_favorites;

	/**
	 * BYTES maps to ByteString, so this value is carried as raw bytes, not as text.
	 */
	@ProtoField(tag = 46, type = BYTES)
	public ByteString password;

	@ProtoField(tag = 47, label = REPEATED, type = INT64)
	public List<Long> gids;

	@ProtoField(tag = 48, label = REPEATED)
	public List<PB_PersonPersonInfo> ppis;

}
