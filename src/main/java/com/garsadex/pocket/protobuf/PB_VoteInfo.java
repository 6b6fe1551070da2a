/*
 * Wire message describing one vote, nested in the create, modify, get-info and list messages, so a
 * tag change here alters all of them. Only the id, subject and single/multiple type tags are
 * REQUIRED; the option list, the authorised gids and pids, the creator and the creation and
 * validity times may all be absent.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_VoteInfo extends Message {

	/**
	 * 问卷ID
	 */
	@ProtoField(tag = 1, type = Datatype.INT64, label = Label.REQUIRED)
	public Long vote_id;
	
	/**
	 * 问卷主题
	 */
	@ProtoField(tag = 2, type = Datatype.STRING, label = Label.REQUIRED)
	public String subject;
	
	/**
	 * 问卷类型
	 */
	@ProtoField(tag = 3, type = Datatype.ENUM, label = Label.REQUIRED)
	public PB_VoteType type;
	
	/**
	 * 问卷选项
	 */
	@ProtoField(tag = 4, label = Label.REPEATED)
	public List<PB_VoteOption> option;
	
	/**
	 * 问卷授权部门
	 */
	@ProtoField(tag = 5, type = Datatype.INT64, label = Label.REPEATED)
	public List<Long> gids;
	
	/**
	 * 问卷授权用户
	 */
	@ProtoField(tag = 6, type = Datatype.INT64, label = Label.REPEATED)
	public List<Long> pids;
	
	/**
	 * 创建者PID
	 */
	@ProtoField(tag = 7, type = Datatype.INT64)
	public Long create_pid;
	
	/**
	 * 创建时间
	 */
	@ProtoField(tag = 8, type = Datatype.INT64)
	public Long create_time;
	
	/**
	 * 有效期
	 */
	@ProtoField(tag = 9, type = Datatype.INT64)
	public Long validity_time;
}
