/*
 * Response carrying only the success, errorCode and msg fields inherited from BaseResponse2.
 */
package com.garsadex.pocket.expenses.net.response;

public class AckResponse extends BaseResponse2 {
}
