/*
 * Groups two repeated PB_WaVersionInfo lists, each paired with a PB_WaSyncPageItem, plus nested
 * PB_WaSignSyncInfo, PB_WaExtraSignSyncInfo and PB_WaSyncCtrl messages, a PB_WaSignType enum and
 * scalar fields. Tags 7 to 10 and 16 to 19 are unused.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WaSyncReq extends Message {

	/**
	 * Written as Label.REPEATED, the same constant as Message.Label.REPEATED elsewhere, reachable
	 * unqualified because Label is a member type of the superclass.
	 */
	@ProtoField(tag = 1, label = Label.REPEATED)
	public List<PB_WaVersionInfo> create_ver_infos;

	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_WaVersionInfo> look_up_ver_infos;

	@ProtoField(tag = 3)
	public PB_WaSignSyncInfo sign_sync_info;

	@ProtoField(tag = 4, type = Message.Datatype.INT32)
	public Integer auto_sign_date_cnt;

	@ProtoField(tag = 5)
	public PB_WaExtraSignSyncInfo extra_sign_sync_info;

	@ProtoField(tag = 6)
	public PB_WaExtraSignSyncInfo work_extra_sign_sync_info;

	@ProtoField(tag = 11)
	public PB_WaSyncCtrl sync_ctrl;

	@ProtoField(tag = 12, type = Message.Datatype.ENUM)
	public PB_WaSignType sign_type;

    @ProtoField(tag = 13)
    public PB_WaSyncPageItem create_page_item;

    @ProtoField(tag = 14)
    public PB_WaSyncPageItem look_up_page_item;

    @ProtoField(tag = 15, type = Message.Datatype.BOOL)
    public Boolean old_person_auto_sign;

    @ProtoField(tag = 20, type = Message.Datatype.STRING)
	public String client_version;
}
