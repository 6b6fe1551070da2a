/*
 * Entry points for login and ticket verification that check their input or the network before
 * handing work to LoginApi or VerifyProtoNet. The two ticket methods differ only in the boolean
 * they pass as the second argument to VerifyProtoNet; both drop empty tickets, answer with
 * ALREADY_VERIFYING while a verification is running, and otherwise build a VerifyRequest from the
 * current device id, the given person id, the ticket and the app version. The two login methods
 * answer at once with a no-network error when offline.
 */
package com.garsadex.pocket.login.verify;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.login.model.CredentialPair;
import com.garsadex.pocket.login.model.LoginApi;
import com.garsadex.pocket.login.model.VerifyProtoNet;
import com.garsadex.pocket.login.model.VerifyRequest;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.log.AppLogger;

import java.io.IOException;

public class VerifyManager {

    private static final String TAG = VerifyManager.class.getSimpleName();

    /***
     * 检查登陆状态
     */
    public void checkLoginState(Callback cb) {
        // Passed straight through, with no network check, unlike the login methods.
        LoginApi.checkLoginState(cb);
    }

    /***
     * 验证ticket
     *
     * @param curWid 人员ID
     * @param tickets ticket
     * @param runInBack 是否在后台任务中执行
     */
    public void  verifyTicket(long curWid, byte[] tickets, boolean runInBack,
    		Callback cb) {
        // Null or empty tickets return without calling cb, so a caller waiting on cb gets no
        // answer.
        if (tickets == null || tickets.length == 0) {
        	AppLogger.info(TAG, "tickets is empty");
            return;
        }
        
        // While the shared verifying flag is set, cb receives an error result with
        // ALREADY_VERIFYING even though the log text says success.
        if (VerifyProtoNet.verifying.get()) {
        	AppLogger.info(TAG, "already in verifying and callback success ");
            Callback.CallbackInfo<Object> info = new Callback.CallbackInfo<Object>();
            info.error = true;
            info.errorCode = ErrorCodes.ALREADY_VERIFYING;
            cb.deliver(info);
            return;
        }
        // 构造账号会话
        VerifyRequest request = new VerifyRequest();
        request.did = MoaApplication.getInstance2().getCurrentDid();
        request.pid = curWid;
        request.ticket = tickets;
        request.clientVersion = ActivityUtils.getVersionName(MoaApplication.getInstance2()); // 客户端版本

        // true hands the request to verifyTask; otherwise verifySync runs on the calling thread,
        // and an IOException there is only printed, with no delivery to cb from this method.
        if (runInBack) {// 后台线程中执行
        	VerifyProtoNet.verifyTask(request, true, cb);
        } else {
            try {
            	VerifyProtoNet.verifySync(request, true, cb);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
    }
    
    /***
     * 验证ticket
     *
     * @param curWid 人员ID
     * @param tickets ticket
     * @param runInBack 是否在后台任务中执行
     */
    public void verifyTicketOnce(long curWid, byte[] tickets, boolean runInBack,
    		Callback cb) {
        // Same empty-ticket rule as verifyTicket: no callback is delivered.
        if (tickets == null || tickets.length == 0) {
        	AppLogger.info(TAG, "tickets is empty");
            return;
        }
        if (VerifyProtoNet.verifying.get()) {
        	AppLogger.info(TAG, "already in verify and callback success ");
            Callback.CallbackInfo<Object> info = new Callback.CallbackInfo<Object>();
            info.error = true;
            info.errorCode = ErrorCodes.ALREADY_VERIFYING;
            cb.deliver(info);
            return;
        }
        // 构造账号会话
        VerifyRequest request = new VerifyRequest();
        request.did = MoaApplication.getInstance2().getCurrentDid();
        request.pid = curWid;
        request.ticket = tickets;
        request.clientVersion = ActivityUtils.getVersionName(MoaApplication.getInstance2());// 客户端版本

        if (runInBack) {// 后台线程中执行
        	// Passes false as the second argument, where verifyTicket passes true; this is the
        	// only difference between the two methods.
        	VerifyProtoNet.verifyTask(request, false, cb);
        } else {
            try {
            	VerifyProtoNet.verifySync(request, false, cb);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
    
    /*** 登录
     *
     * @param cp 登录凭证
     */
    public void loginWithRequest(CredentialPair cp, Callback cb) {
        // Checked before LoginApi so an offline caller gets the no-network error through cb at
        // once.
        if (!NetChangeReciver.isNetworkAvailable()) {
            CallbackUtils.noNetErrorCallback(cb);
            return;
        }
        LoginApi.loginWithRequest(cp, cb);
    }
    
    /*** 使用账号登录
     *
     * @param loginName 账号
     */
    public void loginWithAccount(String loginName, Callback cb) {
        // Same offline rule as loginWithRequest, applied before the account name reaches LoginApi.
        if (!NetChangeReciver.isNetworkAvailable()) {
            CallbackUtils.noNetErrorCallback(cb);
            return;
        }
        LoginApi.loginWithAccount(loginName, cb);
    }   
    
    
}
