/*
 * Pairs a shift detail with one clock event as two nested Wire messages.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 记录
 */
public final class PB_PwClockDetail extends Message {
    @ProtoField(tag = 1)
    public PB_PwShiftDetail shift;
    @ProtoField(tag = 2)
    public PB_PwClock clock;
}
