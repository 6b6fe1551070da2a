/*
 * Reply that carries an INT32 result code and a repeated list of per-user settings. Each field is
 * matched on the wire by its tag number.
 */
package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WtUserGetSettingRsp extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, label = Message.Label.REPEATED)
    public List<PB_WtUserSetting> settings;

}
