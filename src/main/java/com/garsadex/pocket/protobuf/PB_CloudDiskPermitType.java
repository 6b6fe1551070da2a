/*
 * Lists the three permission subject kinds for cloud-disk entries, with wire numbers 0 to 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_CloudDiskPermitType {
	@ProtoEnum(0) CD_PERSON ,
	@ProtoEnum(1) CD_DOMAIN ,
	@ProtoEnum(2) CD_GROUP ;
}
