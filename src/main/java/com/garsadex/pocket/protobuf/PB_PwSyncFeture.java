/*
 * Wire protobuf message holding three repeated lists, of PB_PwRecord, PB_PwCell and PB_PwShift
 * messages, under tags 1 to 3.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PwSyncFeture extends Message {

    @ProtoField(tag = 1, label = Label.REPEATED)
    public List<PB_PwRecord> r_bss;

    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_PwCell> cells;

    @ProtoField(tag = 3, label = Label.REPEATED)
    public List<PB_PwShift> sfs;

}
