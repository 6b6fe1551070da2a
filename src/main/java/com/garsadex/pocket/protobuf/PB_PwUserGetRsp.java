/*
 * Wire protobuf response pairing an INT32 result with a repeated list of nested PB_PwUserInfo
 * messages, each holding one INT64 pid.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PwUserGetRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_PwUserInfo> users;

    public static final class PB_PwUserInfo extends Message {

        @ProtoField(tag = 1, type = Datatype.INT64)
        public Long pid;

    }
}
