/*
 * Handover states carried as INT32 in quit-status replies, with wire values 1 to 3.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_SdQuitStatus {
    @ProtoEnum(1) SD_QUIT_OUT,
    @ProtoEnum(2) SD_QUIT_NOT_OUT,
    @ProtoEnum(3) SD_QUIT_NOT_RELATE
}
