/*
 * Wire protobuf message with a REQUIRED did and a REQUIRED name, plus an optional ip string, an
 * INT64 port and an INT32 udversion.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_Domain extends Message {

	@ProtoField(tag = 1, type = Datatype.INT64, label = Label.REQUIRED)
    public Long did;							//域id
    @ProtoField(tag = 2, type = Datatype.STRING, label = Label.REQUIRED)
    public String name;							//域名
    @ProtoField(tag = 3, type = Datatype.STRING)
    public String ip;							//域ip
    @ProtoField(tag = 4, type = Datatype.INT64)
    public Long port;							//域端口
    /**
     * Tag 15 comes right after tag 4, so tags 5 to 14 are unused in this class; the tag, not the
     * field's position, identifies udversion on the wire.
     */
    @ProtoField(tag = 15, type = Datatype.INT32)
    public Integer udversion;					//更新版本号
}
