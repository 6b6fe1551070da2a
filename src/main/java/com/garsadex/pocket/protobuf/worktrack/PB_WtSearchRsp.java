/*
 * Wire message pairing an INT32 result code with a list of PB_Person users and a next_id value.
 */
package com.garsadex.pocket.protobuf.worktrack;

import com.garsadex.pocket.protobuf.PB_Person;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WtSearchRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_Person> users;

    /**
     * Boxed Long, so null means the sender left it unset.
     */
    @ProtoField(tag = 3, type = Datatype.INT64)
    public Long next_id;

}
