/*
 * Reply to PB_WtSettingCreateReq: an INT32 result plus PB_WtTime and PB_WtUserTime lists.
 */
package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WtSettingCreateRsp extends Message {
	
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    /**
     * Tag 2 here, while the request carries times at tag 1.
     */
    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_WtTime> times;

    @ProtoField(tag = 3, label = Label.REPEATED)
    public List<PB_WtUserTime> user_times;
}
