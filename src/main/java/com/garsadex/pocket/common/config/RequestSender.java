/*
 * Single path for remote calls. sendInternal checks the network and the connection, then, unless
 * the operation is in the no-login set, starts a login and waits for it. It then either queues the
 * request through RequestQueue when debugEnabled is set, or calls native remoteCall on the
 * connected tunnel. Afterwards it logs non-zero results, may start a reconnect on result 3, and
 * records the call in LogBuffer. The send variants differ only in timeout and serverFlag, and
 * receive uses the same MoaClient handle.
 */
package com.garsadex.pocket.common.config;

import android.util.Log;

import com.garsadex.moa.MOA_JNI;
import com.garsadex.moa.MoaResult;
import com.garsadex.pocket.AppSession;
import com.garsadex.pocket.common.request.model.RequestControlParam;
import com.garsadex.pocket.common.request.model.RequestParam;
import com.garsadex.pocket.common.request.model.RequestQueue;
import com.garsadex.pocket.connect.ConnectManager;
import com.garsadex.pocket.connect.ConnectStatusManager;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.login.model.VerifyProtoNet;
import com.garsadex.pocket.login.session.LoginUtils;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.utils.crypto.BytesDigest;
import com.garsadex.pockettest.activity.LogBuffer;
import com.garsadex.pockettest.holder.TransferInfo;

import java.util.Date;

/**
 * 接口调用工具类
 * 
 */
public class RequestSender
{

	/**
	 * When true, calls go through the shared RequestQueue instead of directly to the native
	 * tunnel, and the reconnect step after the call is skipped.
	 */
	public static boolean debugEnabled = false;

	/** 调用远程接口 */
	public static int send(short serverType, int operCode, byte[] content, MoaResult result)
	{
		// Default timeout of 30 with serverFlag 0.
		return sendInternal(serverType, operCode, (short) 0, content, result, 30);
	}

	/** 调用远程接口, 指定超时时间 */
	public static int sendWithTimeout(short serverType, int operCode, byte[] content, MoaResult result, int timeout)
	{
		return sendInternal(serverType, operCode, (short) 0, content, result, timeout);
	}

	/** 调用远程接口, serverFlag为8 */
	public static int sendWithServerFlag(short serverType, int operCode, byte[] content, MoaResult result,
			int timeout)
	{
		// Identical to sendWithTimeout except that serverFlag 8 is passed through to remoteCall.
		return sendInternal(serverType, operCode, (short) 8, content, result, timeout);
	}

	public static int sendInternal(short serverType, int operCode, short serverFlag, byte[] content,
			MoaResult result, int timeout)
	{
		int requestRet = 0;
		// Returns 9 before any connection attempt, so nothing is recorded by logRequest.
		if (!NetChangeReciver.isNetworkAvailable())
		{
			return 9;
		}

		StringBuilder sb = new StringBuilder();
		// isConnected may itself start a connect. If that fails, the connection is torn down and
		// NOT_CONNECTED is returned without logging.
		if (!isConnected())
		{
			ConnectManager.getInstance().disconnect();

			requestRet = ErrorCodes.NOT_CONNECTED;
			return requestRet;
		}

		// 未连接时, 除以下免登录请求外, 先发起登录并等待
		if (!ConnectStatusManager.InstanceHolder.instance.isMoaConnected()
				&& !(serverType == 2 && (operCode == ProtocolCodes.VPN_HEARTBEAT))
				&& !(serverType == 2 && (operCode == ProtocolCodes.SYSTEM_CONNECT
						|| operCode == ProtocolCodes.SYSTEM_AUTH || operCode == ProtocolCodes.SYSTEM_TOKEN
						|| operCode == ProtocolCodes.SYSTEM_DEVICE_BIND || operCode == ProtocolCodes.SYSTEM_TIME_SYNC
						|| operCode == ProtocolCodes.SECURE_VERIFY_TICKET))
				&& !(serverType == 2 && (operCode == ProtocolCodes.SYSTEM_SMS_CODE
						|| operCode == ProtocolCodes.SYSTEM_CHECK_SMS_CODE || operCode == ProtocolCodes.SYSTEM_REGISTER
						|| operCode == ProtocolCodes.SYSTEM_RESET_PASSWORD || operCode == ProtocolCodes.SYSTEM_CHECK_ACCOUNT))
				&& !(serverType == 13 && (operCode == ProtocolCodes.SERVICE_GET_DOMAIN
						|| operCode == ProtocolCodes.SERVICE_GET_SERVER
						|| operCode == ProtocolCodes.SERVICE_GET_VERSION || operCode == ProtocolCodes.SERVICE_GET_NOTICE))
				&& !(serverType == 13
						&& (operCode == ProtocolCodes.SERVICE_FEEDBACK || operCode == ProtocolCodes.SERVICE_GET_CONFIG))
						&& !(serverType == 51 && operCode == ProtocolCodes.FRAME_ANONYMOUS_QUERY))
		{
			// Reached for every request outside the no-login set while the MOA state is not
			// connected. It starts one login, then polls until it is connected or login stops.
			sb.append("").append((ConnectStatusManager.InstanceHolder.instance.getMoaState() != null) ? ConnectStatusManager.InstanceHolder.instance
					.getMoaState().name()
					: null);
			// 发起登录
			LoginUtils.loginNoRetry();

			// 记录登录时间
			long loginTime = System.currentTimeMillis();
			while (true)
			{
				// 已连接或不再登录中则结束等待
				if (ConnectStatusManager.InstanceHolder.instance.isMoaConnected()
						|| !VerifyProtoNet.verifying.get())
				{
					// When login stops without connecting, the loop still exits and the request is
					// sent anyway.
					break;
				}

				// 不在有网络的状态马上就结束
				if (!NetChangeReciver.isNetworkAvailable())
				{
					// Losing the network during the wait ends the call with 9 instead of sending.
					return 9;
				}

				// 超时时间
				if (System.currentTimeMillis() - loginTime >= 30000)
				{
					break;
				}

				try
				{
					// At 300 ms per check, a full 30 s wait is about 100 polls. An interrupt is
					// only logged, and polling continues.
					Thread.sleep(300);
				}
				catch (InterruptedException e)
				{
					AppLogger.info("", Log.getStackTraceString(e));
				}
			}
		}

		if (debugEnabled)
		{
			RequestQueue requestManager = new RequestQueue();

			RequestParam requestData = new RequestParam();
			requestData.serverType = serverType;
			requestData.operType = operCode;
			requestData.data = content;
			if (content != null)
				requestData.dataMd5 = BytesDigest.md5(content);
			requestData.moaResult = result;
			requestData.timeout = timeout;

			// A heartbeat is keyed by server type and operation alone, with clearOld set. A new
			// heartbeat therefore evicts every queued heartbeat, whatever its payload.
			if (serverType == 2 && operCode == ProtocolCodes.VPN_HEARTBEAT)
			{// vpn heartbeat;
				RequestControlParam controlParam = new RequestControlParam();
				controlParam.allowDuplicate = false;
				controlParam.clearOld = true;
				controlParam.accordingToServerTypeAndOp = true;
				requestData.controlParam = controlParam;
			}

			requestRet = requestManager.submit(requestData);
		}
		else
		{
			MOA_JNI jni = MoaClient.getInstance().getJni();

			int tunnelId = ConnectManager.getInstance().getConnectedTunnel();
			// A tunnel id of -1 means no connected tunnel.
			if (tunnelId == -1)
			{
				// 通道不可用时, 仅该请求在重连成功后重新获取通道
				if (operCode == ProtocolCodes.SYSTEM_CONNECT && isConnected())
				{
					tunnelId = ConnectManager.getInstance().getConnectedTunnel();
				}
				else
				{
					// Hands -1 back to the caller and skips both the result logging and
					// logRequest.
					return tunnelId; // 通道不可用, 直接返回
				}
			}
			requestRet = jni.remoteCall(tunnelId, serverType, operCode, serverFlag, content, result, timeout);
		}

		if (requestRet != 0)
		{
			sb.append("").append(new ProtocolCodes().describe(operCode)).append("").append(timeout);
			AppLogger.info("", sb.toString());
		}

		// Result 3 on a live network before AppSession is initialized marks the TCP link as
		// failed. It then starts a new connect unless one is already running.
		if (!debugEnabled && requestRet != 0 && requestRet == 3
				&& NetChangeReciver.isNetworkAvailable() && !AppSession.initialized)
		{
			ConnectStatusManager statusManager = new ConnectStatusManager();
			statusManager.onTcpConnectFailed();
			ConnectManager connectManager = ConnectManager.getInstance();
			if (connectManager != null && !connectManager.isConnecting())
			{
				connectManager.connect();
			}
		}
		// Every call that reaches the send step is recorded, whether it succeeded or failed.
		logRequest(serverType, operCode, content, result, timeout, requestRet);
		return requestRet;
	}

	private static boolean isConnected()
	{
		ConnectManager connectManager = ConnectManager.getInstance();
		// Tries a synchronous connect when not connected, and counts only a return of 0 as
		// success.
		boolean disconnect = !connectManager.isConnected2();
		if (disconnect)
		{
			if (connectManager.connect() == 0)
			{
				disconnect = false;
			}
		}

		return !disconnect;
	}

	public static void logRequest(short serverType, int operCode, byte[] content, MoaResult result,
			int timeout, int requestRet)
	{
		// 记录请求流水
		TransferInfo info = new TransferInfo();
		// The record reuses TransferInfo fields: timeout goes into flags, the result code into
		// offset, and the response bytes into stream.
		info.name = describeCode(serverType);
		info.type = operCode;
		info.date = new Date();
		info.length = (content != null) ? content.length : 0;
		info.flags = timeout;
		info.stream = (result != null) ? result.objectBytes : null;
		info.offset = requestRet;
		LogBuffer.getInstance().addRecord(info);
	}

	/** 接受服务端推送的PUSH通知 */
	public static int receive(MoaResult result)
	{
		// Reads one pushed message into result through the shared native handle and returns
		// recvMessage's value unchanged.
		MOA_JNI jni = MoaClient.getInstance().getJni();
		return jni.recvMessage(result);
	}

	/** 获取功能描述(测试用) */
	private static String describeCode(int serverType)
	{
		String rest;
		switch (serverType)
		{
			case 1:
				rest = "";
				break;
			case 2:
				rest = "";
				break;
			case 3:
				rest = "";
				break;
			case 4:
				rest = "";
				break;
			case 6:
				rest = "";
				break;
			case 9:
				rest = "";
				break;
			case 10:
				rest = "";
				break;
			case 13:
				rest = "";
				break;
			case 15:
				rest = "";
				break;
			case 16:
				rest = "";
				break;
			case 17:
				rest = "";
				break;
			case 33:
				rest = "";
				break;
			case 36:
				rest = "";
				break;
			case 45:
				rest = "";
				break;
			case 46:
				rest = "";
				break;
			case 49:
				rest = "";
				break;
			case 51:
				rest = "";
				break;
			case 52:
				rest = "";
				break;
			case 54:
				rest = "";
				break;
			case 55:
				rest = "";
				break;
			case 57:
				rest = "";
				break;
			default:
				// Server types without a case are shown in hex. Example: 99 gives "63".
				rest = Integer.toHexString(serverType);
				break;
		}
		return rest;
	}
}
