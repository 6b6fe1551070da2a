/*
 * Wire protobuf response that pairs a result code with the PB_CloudDisk entries returned in cds
 * and per-item PB_CDFail entries in fails.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_CDCloudDiskModifyRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer          result;

    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_CloudDisk> cds;

    @ProtoField(tag = 3, label = Label.REPEATED)
    public List<PB_CDFail> fails;

}
