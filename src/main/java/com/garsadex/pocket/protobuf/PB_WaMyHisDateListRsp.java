/*
 * Wire response with a result code and a repeated list of PB_WaMyHisDate entries, each a pair of
 * date and id.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WaMyHisDateListRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_WaMyHisDate> his_datas;
}
