/*
 * Message in which every PB_WaSyncCtrl field name reappears, but here each carries a payload:
 * PB_WaSyncResult for three of them and other message types, booleans or integers for the rest,
 * plus an INT32 result and an INT64 server_current_time. All fields are optional, and the tags run
 * from 1 to 15 without gaps.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WaSyncRsp extends Message {

	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer result;

	@ProtoField(tag = 2)
	public PB_WaSyncResult create_res;

	@ProtoField(tag = 3)
	public PB_WaSyncResult look_up_res;

	@ProtoField(tag = 4)
	public PB_WaSyncResult sign_res;

	@ProtoField(tag = 5)
	public PB_WaAutoSignInfo auto_sign_res;

	@ProtoField(tag = 6)
	public PB_WaExtraSignSyncResult extra_sign_res;

	@ProtoField(tag = 7, type = Message.Datatype.BOOL)
	public Boolean enable_sign_res;

	@ProtoField(tag = 8, type = Message.Datatype.INT64)
	public Long server_current_time;

    @ProtoField(tag = 9)
    public PB_WaExtraSignSyncResult work_extra_sign_res;


    @ProtoField(tag = 10, type = Message.Datatype.BOOL)
    public Boolean enable_look_up_res;

    /**
     * INT32 here, while the PB_WaSyncCtrl field of the same name is a BOOL; the same holds for
     * bound_status at tag 14.
     */
    @ProtoField(tag = 11, type = Message.Datatype.INT32)
    public Integer location_type_res;

    @ProtoField(tag = 12)
    public PB_WaMoreSet more_set_res;

    @ProtoField(tag = 13, type = Message.Datatype.BOOL)
    public Boolean person_auto_sign_res;

    @ProtoField(tag = 14, type = Message.Datatype.INT32)
    public Integer bound_status;

    @ProtoField(tag = 15)
    public PB_WaBoundInfo bound_info;
}
