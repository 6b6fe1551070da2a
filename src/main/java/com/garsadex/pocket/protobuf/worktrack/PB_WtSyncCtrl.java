/*
 * Four BOOL flags, each named after a field of PB_WtSyncRsp: upload_location, location_time,
 * last_location_time and frequency; PB_WtSyncReq sends it as ctrl.
 */
package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WtSyncCtrl extends Message {

    @ProtoField(tag = 1, type = Datatype.BOOL)
    public Boolean upload_location;

    @ProtoField(tag = 2, type = Datatype.BOOL)
    public Boolean location_time;

    @ProtoField(tag = 3, type = Datatype.BOOL)
    public Boolean last_location_time;
    
    @ProtoField(tag = 4, type = Datatype.BOOL)
    public Boolean frequency;

}
