/*
 * Wire message of eight bool flags that PB_CustmModifyPublicSeaReq sends alongside a
 * PB_CustmPublicSea. Five of the flag names (name, type, max_aquire, limit_time, autorecyclings)
 * match fields of that message. An unset flag reads as null, which is distinct from false, so
 * readers must handle three states.
 */
package com.garsadex.pocket.protobuf.publicsea;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 公海修改控制<br>
 */
public final class PB_CustmPsModifyControl extends Message {

    @ProtoField(tag = 1, type = Datatype.BOOL)
    public Boolean name;

    @ProtoField(tag = 2, type = Datatype.BOOL)
    public Boolean member;

    @ProtoField(tag = 3, type = Datatype.BOOL)
    public Boolean mng;

    @ProtoField(tag = 4, type = Datatype.BOOL)
    public Boolean type;

    @ProtoField(tag = 5, type = Datatype.BOOL)
    public Boolean max_aquire;

    @ProtoField(tag = 6, type = Datatype.BOOL)
    public Boolean limit_time;

    @ProtoField(tag = 7, type = Datatype.BOOL)
    public Boolean autorecyclings;

    @ProtoField(tag = 8, type = Datatype.BOOL)
    public Boolean reminder;

}
