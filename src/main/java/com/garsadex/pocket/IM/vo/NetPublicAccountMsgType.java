/*
 * Two constants, PAMT_CLINET and PAMT_SERVER; their declaration order fixes their ordinal values.
 */
package com.garsadex.pocket.IM.vo;

public enum NetPublicAccountMsgType {
	PAMT_CLINET,
	PAMT_SERVER,
}
