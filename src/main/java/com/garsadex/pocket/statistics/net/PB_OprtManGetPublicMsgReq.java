/*
 * Declares an empty type with no fields or methods.
 */
package com.garsadex.pocket.statistics.net;

public class PB_OprtManGetPublicMsgReq {
}
