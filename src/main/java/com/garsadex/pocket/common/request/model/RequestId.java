/*
 * Identifies a request by server type and operation code only. equals demands the exact same
 * class, so a RequestId never equals an instance of one of its subclasses.
 */
package com.garsadex.pocket.common.request.model;

import com.garsadex.pocket.common.config.ProtocolCodes;

/**
 * 请求ID<br>
 * 用于唯一定义请求(假设程序中只有请求有效数据的), 这几种字段唯一即可
 * 
 */
public class RequestId
{

	/** 请求的协议编号：serverType */
	public short serverType;

	/** 请求的协议编号：operType */
	public int operType;

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		RequestId requestId = (RequestId) o;

		if (operType != requestId.operType) return false;
		if (serverType != requestId.serverType) return false;

		return true;
	}

	@Override
	public int hashCode()
	{
		// Example: serverType 2 and operType 5 hash to 31 * 2 + 5 = 67, the same for any two ids
		// equal under equals.
		int result = serverType;
		result = 31 * result + operType;
		return result;
	}

	@Override
	public String toString()
	{
		return "severType = " + serverType + "operType = "
				+ ProtocolCodes.codeToString(operType);
	}

}
