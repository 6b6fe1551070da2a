/*
 * One member's service targets: the member as PB_ScUnSetServiceTargetPerson and a repeated list of
 * monthly PB_ScServiceTargetItem entries, encoded under tag 4.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ScMembersServiceTarget extends Message{

    /**
     * 成员信息
     */
    @ProtoField(tag = 1)
    public PB_ScUnSetServiceTargetPerson person;

    /**
     * 各月份的目标
     */
    @ProtoField(tag = 4,label = Message.Label.REPEATED)
    public List<PB_ScServiceTargetItem> month_targets;

}
