/*
 * Holds one integer result field for a network response.
 */
package com.garsadex.pocket.common.net;

public class BaseResponse  {
	public int result;
}
