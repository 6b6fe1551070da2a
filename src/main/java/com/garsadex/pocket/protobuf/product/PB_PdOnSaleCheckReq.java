/*
 * Wire request that declares no fields, so its encoding carries no field data.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;

public final class PB_PdOnSaleCheckReq extends Message {

}
