/*
 * Runs the reset-password flow for a logged-in user in four requests: check the account, send a
 * code, check the code, and set the new password. Each step fills a LoginRecord with the account,
 * the step type and the current company id, then sends it on a new thread. An IOException is
 * logged and reported to the callback as an error. The class keeps no state between steps, so the
 * caller passes the account to each one.
 */
package com.garsadex.pocket.mine.service;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.login.model.LoginApi;
import com.garsadex.pocket.login.model.LoginRecord;
import com.garsadex.pocket.roster.pojo.Contact;

import java.io.IOException;

/**
 * 已登录用户找回 (重设) 密码的各步: 校验账号、发送验证码、校验验证码、提交新密码.
 * 各步即找回密码请求 (LoginApi.request) 的一步, 账号为当前企业下的手机号; 在后台线程上发送.
 */
public final class MinePasswordVerifier {

    private static final String TAG = "MinePasswordVerifier";

    private MinePasswordVerifier() {
    }

    /** 校验当前用户的账号能否找回密码 (按手机号查找账号). */
    public static void verify(Callback callback) {
        Contact contact = MoaApplication.getInstance2().getCurrentContact();
        // The account is the current contact's job-number field; a missing contact or an empty
        // value fails at once with the invalid-cellphone code and sends no request.
        String account = contact == null ? null : contact.getJobNumber();
        if (account == null || account.length() == 0) {
            CallbackUtils.errorCallback(callback, ErrorCodes.INVALID_CELLPHONE);
            return;
        }
        send(record(account, LoginApi.LoginRequestType.AFPT_LOGIN), callback);
    }

    /** 给账号发送验证码. */
    public static void requestCheckCode(String account, Callback callback) {
        send(record(account, LoginApi.LoginRequestType.AFPT_GET_PASSWD), callback);
    }

    /** 校验验证码. */
    public static void verifyCheckCode(String account, String code, Callback callback) {
        LoginRecord record = record(account, LoginApi.LoginRequestType.AFPT_CAPTCHA);
        // The verification code goes in the record's host field.
        record.host = code;
        send(record, callback);
    }

    /** 提交新密码. */
    public static void resetPassword(String account, String password, Callback callback) {
        LoginRecord record = record(account, LoginApi.LoginRequestType.AFPT_MODIFY);
        // The new password goes in the record's token field.
        record.token = password;
        send(record, callback);
    }

    private static LoginRecord record(String account, LoginApi.LoginRequestType type) {
        LoginRecord record = new LoginRecord();
        record.name = account;
        // The step type goes in the credential field.
        record.credential = type;
        // 已登录: 找回的是当前企业下的账号
        record.expireTime = MoaApplication.getInstance2().getCurrentDid();
        return record;
    }

    private static void send(final LoginRecord record, final Callback callback) {
        // A new thread per call, so two steps started together may finish in either order.
        new Thread() {
            @Override
            public void run() {
                try {
                    new LoginApi().request(record, callback);
                } catch (IOException e) {
                    AppLogger.error(TAG, "find password " + record.credential, e);
                    CallbackUtils.errorCallback(callback, ErrorCodes.REQUEST_NULL);
                }
            }
        }.start();
    }
}
