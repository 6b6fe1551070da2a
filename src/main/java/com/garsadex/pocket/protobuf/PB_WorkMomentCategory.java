/*
 * Pair of strings, category and location. Work moments, category pushes, requests and replies all
 * share it.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WorkMomentCategory extends Message {
    @ProtoField(tag = 1, type = Datatype.STRING)
    public String category;
    @ProtoField(tag = 2, type = Datatype.STRING)
    public String location;
}
