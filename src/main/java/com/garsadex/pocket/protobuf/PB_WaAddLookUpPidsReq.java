/*
 * Request carrying a repeated list of PB_WaAddLookUpInfo entries in add_look_up_infos at tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WaAddLookUpPidsReq extends Message {

    @ProtoField(tag = 1, label = Label.REPEATED)
    public List<PB_WaAddLookUpInfo> add_look_up_infos;
}
