/*
 * One failed record from a create-or-modify call, given as its id and its error code.
 */
package com.garsadex.pocket.cloud.net;

public class JSON_CDFail {
    // id
    public Long id;

    // 错误码
    public Integer result;
}
