/*
 * Response message bundling an INT32 result, repeated PB_PwRecord entries in r_bss, repeated
 * PB_PwCell entries in cells, repeated PB_PwShift entries in sfs, and an INT32 flag.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PwGetFetureShiftRsp extends Message {

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;
	@ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_PwRecord> r_bss;
	@ProtoField(tag = 3, label = Label.REPEATED)
    public List<PB_PwCell> cells;
	@ProtoField(tag = 4, label = Label.REPEATED)
    public List<PB_PwShift> sfs;
	@ProtoField(tag = 5, type = Datatype.INT32)
	public Integer flag;
}
