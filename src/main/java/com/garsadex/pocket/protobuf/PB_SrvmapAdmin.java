/*
 * Carries one admin entry: a REQUIRED int64 pid and an optional string name; PB_SrvmapDomain
 * embeds it at tag 9.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class PB_SrvmapAdmin extends Message {
    @ProtoField(label = REQUIRED, tag = 1, type = INT64) public Long pid;
    @ProtoField(tag = 2, type = STRING) public String name;
}
