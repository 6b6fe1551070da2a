/*
 * Proto enum of two constants whose wire values, 0 and 1, match their ordinals.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_SubmitType {
	@ProtoEnum(0) SUBMIT, @ProtoEnum(1) UNSUBMIT
}
