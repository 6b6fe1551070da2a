/*
 * Container for a repeated list of PB_PersonDataStatusDetail entries, one per field setting.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Label.REPEATED;

public final class PB_PersonDataStatus extends Message {
    @ProtoField(label = REPEATED, tag = 1)
    public List<PB_PersonDataStatusDetail> details;     // 数据
}
