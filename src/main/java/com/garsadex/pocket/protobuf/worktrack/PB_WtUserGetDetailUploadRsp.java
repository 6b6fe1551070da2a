/*
 * Reply to PB_WtUserGetDetailUploadReq with an INT32 result code and a list of PB_WtUplopadInfo
 * records.
 */
package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WtUserGetDetailUploadRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_WtUplopadInfo> infos;

}
