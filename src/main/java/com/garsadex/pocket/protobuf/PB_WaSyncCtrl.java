/*
 * Message made only of thirteen optional BOOL fields at tags 1 to 13, each a boxed Boolean that is
 * true, false, or null when absent. PB_WaSyncReq carries it as sync_ctrl, and every field name
 * here reappears in PB_WaSyncRsp, where the same names hold payloads such as PB_WaSyncResult or
 * PB_WaBoundInfo rather than booleans.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WaSyncCtrl extends Message {

	@ProtoField(tag = 1, type = Message.Datatype.BOOL)
	public Boolean create_res;

	@ProtoField(tag = 2, type = Message.Datatype.BOOL)
	public Boolean look_up_res;

	@ProtoField(tag = 3, type = Message.Datatype.BOOL)
	public Boolean sign_res;

	@ProtoField(tag = 4, type = Message.Datatype.BOOL)
	public Boolean auto_sign_res;

	@ProtoField(tag = 5, type = Message.Datatype.BOOL)
	public Boolean extra_sign_res;

	@ProtoField(tag = 6, type = Message.Datatype.BOOL)
	public Boolean enable_sign_res;

    @ProtoField(tag = 7, type = Message.Datatype.BOOL)
    public Boolean work_extra_sign_res;

    @ProtoField(tag = 8, type = Message.Datatype.BOOL)
    public Boolean enable_look_up_res;

    @ProtoField(tag = 9, type = Message.Datatype.BOOL)
    public Boolean location_type_res;

    @ProtoField(tag = 10, type = Message.Datatype.BOOL)
    public Boolean more_set_res;

    @ProtoField(tag = 11, type = Message.Datatype.BOOL)
    public Boolean person_auto_sign_res;

    @ProtoField(tag = 12, type = Message.Datatype.BOOL)
    public Boolean bound_status;

    @ProtoField(tag = 13, type = Message.Datatype.BOOL)
    public Boolean bound_info;
}
