/*
 * Wire protobuf response with a result code and a repeated list of PB_CloudDisk messages in cds.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_CDGetGroupsDetailRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer          result;

    @ProtoField(label = Label.REPEATED, tag = 2)
    public List<PB_CloudDisk> cds;

}
