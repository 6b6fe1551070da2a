/*
 * Mutable holder for a request outcome: success flag, message, JSON payload and error code. Until
 * they are set, success is false, errorCode is 0, and message and payload are null.
 */
package com.garsadex.pocket.store.entity;

import com.google.gson.JsonObject;

public class RequestState {
	private boolean success;
	private String message;
	private JsonObject payload;
	private int errorCode = 0;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public JsonObject getPayload() {
		return payload;
	}

	public void setPayload(JsonObject payload) {
		this.payload = payload;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
}
