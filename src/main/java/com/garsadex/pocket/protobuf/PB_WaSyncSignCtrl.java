/*
 * Message made only of optional BOOL fields, fifteen in all, at tags 1 to 11, 17 to 19 and 30;
 * each is a boxed Boolean that may be null. PB_WaSignSyncInfo carries it as sync_sign_ctrl.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WaSyncSignCtrl extends Message {

	/**
	 * A Boolean flag at tag 1, not a numeric value, like every other field here.
	 */
	@ProtoField(tag = 1, type = Message.Datatype.BOOL)
	public Boolean id;

	@ProtoField(tag = 2, type = Message.Datatype.BOOL)
	public Boolean base_infos;

	@ProtoField(tag = 3, type = Message.Datatype.BOOL)
	public Boolean repeat;

	@ProtoField(tag = 4, type = Message.Datatype.BOOL)
	public Boolean look_up_pids;

	@ProtoField(tag = 5, type = Message.Datatype.BOOL)
	public Boolean position;

	@ProtoField(tag = 6, type = Message.Datatype.BOOL)
	public Boolean deviation_value;

	@ProtoField(tag = 7, type = Message.Datatype.BOOL)
	public Boolean gids;

	@ProtoField(tag = 8, type = Message.Datatype.BOOL)
	public Boolean exclude_pids;

	@ProtoField(tag = 9, type = Message.Datatype.BOOL)
	public Boolean self_def_time;

	@ProtoField(tag = 10, type = Message.Datatype.BOOL)
	public Boolean wifi_infos;

	@ProtoField(tag = 11, type = Message.Datatype.BOOL)
	public Boolean location_type;

    /**
     * Tags jump from 11 to 17 and later to 30; only these numbers, not field order, identify the
     * flags on the wire.
     */
    @ProtoField(tag = 17, type = Message.Datatype.BOOL)
    public Boolean create_time;

    @ProtoField(tag = 18, type = Message.Datatype.BOOL)
    public Boolean create_pid;

    @ProtoField(tag = 19, type = Message.Datatype.BOOL)
    public Boolean valid;

    @ProtoField(tag = 30, type = Message.Datatype.BOOL)
    public Boolean version;
}
