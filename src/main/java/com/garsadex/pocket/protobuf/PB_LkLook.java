/*
 * Wire message for one look entry: INT64 identifiers and module, a repeated INT64 look_pids list
 * under tag 6, and a create_time.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Label.REPEATED;

public final class PB_LkLook extends Message {

    @ProtoField(tag = 1, type = INT64)
    public Long lid;

    @ProtoField(tag = 2, type = INT64)
    public Long module;

    @ProtoField(tag = 3, type = INT64)
    public Long subid;

    @ProtoField(tag = 4, type = INT64)
    public Long subpid;

    @ProtoField(tag = 5, type = INT64)
    public Long did;

    @ProtoField(tag = 6, label = REPEATED, type = INT64)
    public List<Long> look_pids;

    /**
     * Tags 7 to 19 are unused, so create_time stands apart at tag 20.
     */
    @ProtoField(tag = 20, type= INT64)
    public Long create_time;
}
