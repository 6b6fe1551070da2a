/*
 * Sends the password check and three kinds of change-account request to the server, then turns
 * each reply into a single callback outcome. Every synchronous method builds a protobuf request,
 * sends it with RequestSender.sendWithTimeout and reads the reply's result field. Each Async
 * method runs its synchronous partner inside a BackgroundTask and turns an IOException into
 * CallbackUtils.exceptionCallback. The change-account variants differ only in protocol code and
 * whether auth_code is set, and they share sendChangeAccountRequest. checkPassword repeats the
 * same reply handling for PB_AthCheckPasswordRsp.
 */
package com.garsadex.pocket.roster.net;

import android.util.Log;

import com.garsadex.moa.MoaResult;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.common.config.RequestSender;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_AthCheckPasswordReq;
import com.garsadex.pocket.protobuf.PB_AthCheckPasswordRsp;
import com.garsadex.pocket.protobuf.PB_RstChangeAccountReq;
import com.garsadex.pocket.protobuf.PB_RstChangeAccountRsp;
import com.garsadex.pocket.utils.BackgroundTask;
import com.garsadex.pocket.utils.crypto.BytesDigest;
import com.squareup.wire.ByteString;
import com.squareup.wire.Wire;

import java.io.IOException;

/**
 * 用户登陆账号相关的网络访问
 */
public class AccountChangeNet {

	/**
	 * 在后台线程验证当前用户输入的密码。
	 * 
	 * @param inputPwd
	 *            用户输入的密码
	 * @param callback
	 *            结果回调；发送失败时回调错误
	 */
	public static void checkPasswordAsync(final String inputPwd, final Callback callback) {
		// The callback is invoked from inside this task's run method. Only IOException is caught
		// here, so any other exception from checkPassword leaves the callback uncalled; for
		// example, a null inputPwd throws NullPointerException at getBytes.
		new BackgroundTask() {

			@Override
			public void run() {
				try {
					checkPassword(inputPwd, callback);
				} catch (IOException e) {
					AppLogger.error("ModifyCellphoneProtobuf", Log.getStackTraceString(e));
					// A failed send or an unparsable reply thrown as IOException still gives the
					// caller a reply, as the generic exception outcome.
					CallbackUtils.exceptionCallback(callback);
				}
			}
		}.execute();
	}

	/**
	 * 同步验证当前用户输入的密码，结果通过回调返回。
	 * 
	 * @param inputPwd
	 *            用户输入的密码
	 * @param callback
	 *            结果回调；服务器返回负数结果码时回调错误
	 * @throws IOException
	 */
	public static void checkPassword(String inputPwd, Callback callback) throws IOException {

		// sendWithTimeout fills this in; afterwards only its objectBytes reply stream is read.
		MoaResult result = new MoaResult();

		PB_AthCheckPasswordReq req = new PB_AthCheckPasswordReq();
		// Only the output of BytesDigest over the password's bytes is put in the request; getBytes
		// uses the platform default charset.
		req.password = ByteString.of(BytesDigest.digest(inputPwd.getBytes()));

		// A non-zero status means the request itself failed, and it is passed on unchanged as the
		// error code. The reply body is examined only when the status is 0.
		final int status = RequestSender.sendWithTimeout(
				(short) 2,
				ProtocolCodes.CHECK_PASSWORD, req.toByteArray(), result, 60);

		CallbackInfo ci = new CallbackInfo();
		if (status == 0) {
			// A missing or empty reply stream counts as a failure even though the status was 0. It
			// goes to exceptionCallback rather than errorCallback.
			if (result.objectBytes != null && result.objectBytes.available() > 0) {
				Integer result_code = new Wire().parseFrom(result.objectBytes,PB_AthCheckPasswordRsp.class).result;
				// A negative result code is a server-side error; for example, a result of -2 calls
				// errorCallback(callback, -2). Zero and positive codes are delivered as success
				// data.
				if (result_code != null && result_code < 0) {
					CallbackUtils.errorCallback(callback,result_code);
				} else {
					// An absent result field is treated as 0, so a reply without a result is
					// reported as success with data 0.
					ci.data = (result_code == null ? 0 : result_code);
					callback.deliver(ci);
				}
			} else {
				CallbackUtils.exceptionCallback(callback);
			}
		} else {
			CallbackUtils.errorCallback(callback, status);
		}
	}

	/**
	 * 同步提交新的登录账号。
	 * 
	 * @param newAccount
	 *            新的登录账号
	 * @param callback
	 *            结果回调；服务器返回负数结果码时回调错误
	 * @throws IOException
	 */
	public static void changeAccount(String newAccount, Callback callback)
			throws IOException {
		// Plain account change: only new_account is set, and auth_code is left unset.
		PB_RstChangeAccountReq req = new PB_RstChangeAccountReq();
		req.new_account = newAccount;
		sendChangeAccountRequest(ProtocolCodes.CHANGE_ACCOUNT, req, callback);
	}

	/**
	 * 在后台线程提交新的登录账号。请不要在回调中执行UI操作。
	 * 
	 * @param newAccount
	 *            新的登录账号
	 * @param callback
	 *            结果回调；发送失败时回调错误
	 */
	public static void changeAccountAsync(final String newAccount,
			final Callback callback) {
		// Same pattern as checkPasswordAsync: the callback fires from inside run, and an
		// IOException becomes exceptionCallback.
		new BackgroundTask() {
			@Override
			public void run() {
				try {
					changeAccount(newAccount, callback);
				} catch (IOException e) {
					AppLogger.error("ModifyCellphoneProtobuf",Log.getStackTraceString(e));
					CallbackUtils.exceptionCallback(callback);
				}
			}
		}.execute();
	}

	/**
	 * 携带身份验证标识，同步提交新的登录账号。
	 * 
	 * @param newAccount
	 *            新的登录账号
	 * @param authCode
	 *            上一次验证身份的标识
	 * @param callback
	 *            结果回调；服务器返回负数结果码时回调错误
	 * @throws IOException
	 */
	public static void changeAccountWithAuthCode(String newAccount, String authCode, Callback callback) throws IOException {
		PB_RstChangeAccountReq req = new PB_RstChangeAccountReq();
		// Sends the identity proof from an earlier verification together with the new account,
		// under its own protocol code.
		req.auth_code = authCode;
		req.new_account = newAccount;
		sendChangeAccountRequest(ProtocolCodes.CHANGE_ACCOUNT_WITH_AUTH_CODE, req, callback);
	}

	/**
	 * 携带身份验证标识，在后台线程提交新的登录账号。
	 * 
	 * @param newAccount
	 *            新的登录账号
	 * @param authCode
	 *            上一次验证身份的标识
	 * @param callback
	 *            结果回调；发送失败时回调错误
	 */
	public static void changeAccountWithAuthCodeAsync(final String newAccount, final String authCode, final Callback callback) {
		new BackgroundTask() {
			@Override
			public void run() {
				try {
					changeAccountWithAuthCode(newAccount, authCode, callback);
				} catch (IOException e) {
					AppLogger.error("ModifyCellphoneProtobuf",Log.getStackTraceString(e));
					CallbackUtils.exceptionCallback(callback);
				}
			}
		}.execute();
	}

	/**
	 * 使用另一个更换账号命令，同步提交新的登录账号。
	 * 
	 * @param newAccount
	 *            新的登录账号
	 * @param callback
	 *            结果回调；服务器返回负数结果码时回调错误
	 * @throws IOException
	 */
	public static void changeAccountAlternate(String newAccount,
			Callback callback) throws IOException {
		PB_RstChangeAccountReq req = new PB_RstChangeAccountReq();
		req.new_account = newAccount;
		// Same request content as changeAccount; only the protocol code sent is different.
		sendChangeAccountRequest(ProtocolCodes.CHANGE_ACCOUNT_ALTERNATE, req, callback);
	}

	/**
	 * 使用另一个更换账号命令，在后台线程提交新的登录账号。请不要在回调中执行UI操作。
	 * 
	 * @param newAccount
	 *            新的登录账号
	 * @param callback
	 *            结果回调；发送失败时回调错误
	 */
	public static void changeAccountAlternateAsync(final String newAccount,
			final Callback callback) {
		// Same pattern as the other Async wrappers; only IOException is turned into
		// exceptionCallback.
		new BackgroundTask() {
			@Override
			public void run() {
				try {
					changeAccountAlternate(newAccount, callback);
				} catch (IOException e) {
					AppLogger.error("ModifyCellphoneProtobuf",Log.getStackTraceString(e));
					CallbackUtils.exceptionCallback(callback);
				}
			}
		}.execute();
	}

	/**
	 * 发送更换账号的protobuf请求
	 * 
	 * @param protocolCode
	 *            请求命令
	 * @param req
	 *            更换账号请求
	 * @param callback
	 *            结果回调
	 * @throws IOException
	 */
	private static void sendChangeAccountRequest(int protocolCode,
			PB_RstChangeAccountReq req, Callback callback) throws IOException {

		// All three change-account variants use this method, and the protocol code is the only
		// thing that tells them apart. Status, empty-reply, negative-code and null-code handling
		// match checkPassword, but the reply is parsed as PB_RstChangeAccountRsp.
		MoaResult result = new MoaResult();
		final int status = RequestSender.sendWithTimeout(
				(short) 2, protocolCode,
				req.toByteArray(), result, 60);

		CallbackInfo ci = new CallbackInfo();
		if (status == 0) {
			if (result.objectBytes != null && result.objectBytes.available() > 0) {
				Integer result_code = new Wire().parseFrom(result.objectBytes,
						PB_RstChangeAccountRsp.class).result;
				if (result_code != null && result_code < 0) {
					CallbackUtils.errorCallback(callback,result_code);
				} else {
					// For example, a reply with result 5 delivers ci.data = 5, and a reply with no
					// result delivers 0.
					ci.data = (result_code == null ? 0 : result_code);
					callback.deliver(ci);
				}
			} else {
				CallbackUtils.exceptionCallback(callback);
			}
		} else {
			CallbackUtils.errorCallback(callback, status);
		}
	}
}
