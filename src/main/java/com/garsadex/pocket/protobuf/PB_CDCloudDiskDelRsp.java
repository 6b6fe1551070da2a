/*
 * Wire protobuf response with an overall result code plus a repeated list of per-item PB_CDFail
 * entries in fails.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_CDCloudDiskDelRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer          result;

    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_CDFail> fails;

}
