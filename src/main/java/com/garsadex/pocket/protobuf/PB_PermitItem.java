/*
 * Visible scope of a permission, employee ids and group ids only, without the owner, sort order or
 * modules that PB_Permit adds.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Label.REPEATED;

public final class PB_PermitItem extends Message {

    @ProtoField(tag = 1, type = INT64, label = REPEATED)
    public List<Long> pids;           //可查看员工

	@ProtoField(tag = 2, type = INT64, label = REPEATED)
    public List<Long> gids;           // -1表示所有分组

}
