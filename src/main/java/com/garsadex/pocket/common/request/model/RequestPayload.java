/*
 * Adds the request bytes and their MD5 string to the request key. RequestQueue builds instances
 * with only the key fields set and uses them as duplicate-index keys.
 */
package com.garsadex.pocket.common.request.model;

/**
 * 请求参数<br>
 * 
 * 用于唯一定义请求(假设程序中只有请求有效数据的), 这几种字段唯一即可
 * 
 */
public class RequestPayload extends RequestId {

	/** 请求参数的数据 */
	public byte[] data;

	/** data的MD5 */
	public String dataMd5;

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof RequestPayload))
			return false;

		RequestPayload that = (RequestPayload) o;

		if (operType != that.operType)
			return false;
		if (serverType != that.serverType)
			return false;
		if (dataMd5 != null ? !dataMd5.equals(that.dataMd5)
				: that.dataMd5 != null)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = serverType;
		result = 31 * result + operType;
		// A null digest adds 0, which keeps hashCode consistent with equals treating two nulls as
		// equal.
		result = 31 * result + (dataMd5 != null ? dataMd5.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return super.toString() + ", requestDataMD5 = "
				+ dataMd5 + ", byteArray.length = " + ((data != null) ? data.length : 0);
	}
}
