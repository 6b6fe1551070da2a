/*
 * Lists cloud-disk entry kinds, with wire numbers 0 to 3 in declaration order.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_CloudDiskType {
	@ProtoEnum(0) CD_ALL ,
	@ProtoEnum(1) CD_DIR ,
	@ProtoEnum(2) CD_FILE ,
	@ProtoEnum(3) CD_FILEGROUP ;
}
