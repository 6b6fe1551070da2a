package com.garsadex.pocket.expenses.net.response;

/**
 * 返回操作状态响应
 *
 */
public class StatusResponse extends BaseResponse2 {
}
