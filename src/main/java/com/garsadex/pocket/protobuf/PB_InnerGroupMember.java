/*
 * Wire message holding two repeated lists, gmgroup of PB_InnerGMGroup entries and gmperson of
 * PB_InnerGMPerson entries, nested in PB_InnerGroup as gm.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_InnerGroupMember extends Message
{
    @ProtoField(tag = 1, label = Label.REPEATED)
    public List<PB_InnerGMGroup> gmgroup;

    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_InnerGMPerson> gmperson;
}
