/*
 * Wire protobuf request sending a repeated list of PB_CloudDisk messages in cds.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_CDCloudDiskModifyReq extends Message {

    @ProtoField(tag = 1, label = Label.REPEATED)
    public List<PB_CloudDisk> cds;

}
