/*
 * Wire protobuf response with a result code, a repeated list of PB_CloudDisk messages and a boxed
 * Boolean end that reads null when unset.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_CDSearchRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer          result;

    @ProtoField(label = Label.REPEATED, tag = 2)
    public List<PB_CloudDisk> cds;

    /**
     * 是否已经到头了
     */
    @ProtoField(tag = 3, type = Datatype.BOOL)
    public Boolean end;

}
