/*
 * Message send state; parse maps 0, 1, 2 to SUCCESS, SENDING, FAILURE and any other code to null.
 */
package com.garsadex.pocket.common.pojo;

public enum SendStatus {
	/**
	 * 接收成功
	 */
	SUCCESS,
	/**
	 * 发送中
	 */
	SENDING,
	/**
	 * 发送失败
	 */
	FAILURE;

	public static SendStatus parse(int status) {
		SendStatus result = null;
		switch (status) {
			case 0:
				result = SUCCESS;
				break;
			case 1:
				result = SENDING;
				break;
			case 2:
				result = FAILURE;
				break;
		}
		return result;
	}
}
