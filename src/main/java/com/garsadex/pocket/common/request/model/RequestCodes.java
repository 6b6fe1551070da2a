/*
 * Packs a server id and a request id into one int, type in the high 8 bits and number in the low
 * 24. RequestQueue.submit returns these codes.
 */
package com.garsadex.pocket.common.request.model;

/**
 * 请求编码<br>
 * 
 * 高8位为类型, 低24位为编号
 * 
 */
public class RequestCodes
{

	public static final int TYPE_SERVER1_OP1 = packRequestCode(1, 1);
	public static final int TYPE_SERVER2_OP1 = packRequestCode(2, 1);
	public static final int TYPE_SERVER2_OP2 = packRequestCode(2, 2);
	public static final int TYPE_SERVER2_OP3 = packRequestCode(2, 3);
	public static final int TYPE_SERVER2_OP4 = packRequestCode(2, 4);

	public static int packRequestCode(int serverId, int requestId)
	{
		// Only the low 8 bits of serverId survive. Example: packRequestCode(2, 3) gives
		// 0x02000003.
		int result = (serverId << 24) & 0xff000000;
		result |= requestId & 0x00ffffff;
		return result;
	}
}
