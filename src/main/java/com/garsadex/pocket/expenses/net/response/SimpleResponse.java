package com.garsadex.pocket.expenses.net.response;

/**
 * 只包含基本信息的响应
 *
 */
public class SimpleResponse extends BaseResponse2 {
}
