/*
 * Decides how the app logs in again with the stored server id and ticket, reacts to the
 * verification result, and takes the app back to LoginActivity on logout, forced offline or failed
 * verification. The static entry points each build a new LoginUtils and call doLogin, which hands
 * a LoginCallback to VerifyManager; that callback either schedules a reconnect and retry or passes
 * the result to handleLoginResult. The static retryCount is the state shared by every instance,
 * and both the network retry in LoginCallback and the server-not-found restarts in
 * handleLoginResult read and advance it. Screen changes all go through startActivitySafely, and
 * the logout paths combine clearLoginIds, resetAppState and the service-stopping helpers in
 * different orders and subsets.
 */
package com.garsadex.pocket.login.session;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.garsadex.moacache.CacheLog;
import com.garsadex.pocket.AppSession;
import com.garsadex.pocket.IM.activity.refact.resender.MessageAutoResender;
import com.garsadex.pocket.IM.activity.untreatevent.UntreatEventCache;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.appservice.AppServiceWakeUpHelper;
import com.garsadex.pocket.appservice.ServiceManager;
import com.garsadex.pocket.appservice.ServiceTarget;
import com.garsadex.pocket.appservice.net.AppServiceRequests;
import com.garsadex.pocket.cache.KeyValueCache;
import com.garsadex.pocket.cache.MemoryCache;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.connect.AutoConnector;
import com.garsadex.pocket.connect.ConnectManager;
import com.garsadex.pocket.connect.ConnectStatus;
import com.garsadex.pocket.connect.ConnectStatusManager;
import com.garsadex.pocket.connect.IpPortUtils;
import com.garsadex.pocket.database.AccountDbConfig;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.login.activity.LoginActivity;
import com.garsadex.pocket.login.model.VerifyResult;
import com.garsadex.pocket.login.model.WebMode;
import com.garsadex.pocket.login.verify.VerifyManager;
import com.garsadex.pocket.moapush.register.PushRegistration;
import com.garsadex.pocket.moapush.service.LockPushManager;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.dao.ContactDaoImpl;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.sync.service.PullDataManagement;
import com.garsadex.pocket.sync.service.PushData;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.UserDataCleaner;
import com.garsadex.pocket.utils.prefs.PreferenceStore;
import com.garsadex.pocket.utils.BackgroundTask;
import com.garsadex.pocket.workattendance.wedgit.commonUtil.AttendanceCacheManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class LoginUtils {

    /**
     * 记录登录重试次数
     */
    private static final AtomicInteger retryCount = new AtomicInteger(0);

    /** 登录 */
    public static void login() {
        // Login mode (verifyTicket) with isRetryTimes true and autoRetry false, so a success runs
        // a full pullAll.
        final LoginUtils loginUtils = new LoginUtils();
        loginUtils.doLogin(true, true, false, null);
    }

    /** 重连重试 */
    public static void loginRetry() {
        // Same as login but with isRetryTimes false; the delayed retry thread in LoginCallback
        // calls this one.
        final LoginUtils loginUtils = new LoginUtils();
        loginUtils.doLogin(true, false, false, null);
    }

    /** 重新认证 */
    public static void reLogin() {
        // Re-authentication mode: doLogin uses verifyTicketOnce, with isRetryTimes false.
        final LoginUtils loginUtils = new LoginUtils();
        loginUtils.doLogin(false, false, false, null);
    }

    /** 重新认证重试 */
    public static void reLoginRetry() {
        // Re-authentication with isRetryTimes true; handleLoginResult uses it to restart when it
        // was not in login mode.
        final LoginUtils loginUtils = new LoginUtils();
        loginUtils.doLogin(false, true, false, null);
    }

    /**
     * The only entry that sets autoRetry to true, which makes a successful result pull incremental
     * data instead of everything, and it uses verifyTicketOnce.
     */
    public static void loginNoRetry() {
        final LoginUtils loginUtils = new LoginUtils();
        loginUtils.doLogin(false, false, true, null);
    }

    /**
     * 触发登录认证请求
     * 
     * @param isLoginMode 是否为登录模式
     */
    private void doLogin(final boolean isLoginMode, boolean isRetryTimes, final boolean autoRetry, final Callback callback) {
        // When the status is already CONNECT_SUCCESS nothing is verified and the callback is never
        // delivered.
        ConnectStatusManager connectStatusManager = new ConnectStatusManager();

        ConnectStatus status = connectStatusManager.getStatus();
        if (status == ConnectStatus.CONNECT_SUCCESS) {
            AppLogger.info("LoginUtils", "\u5df2\u7ecf\u8ba4\u8bc1\uff0c\u4e0d\u91cd\u590d\u8ba4\u8bc1");
            return;
        }

        // Every shown caller passes null here, so the LoginCallback usually wraps no outer
        // callback.
        LoginCallback loginCallback = null;
        if (callback == null) {
            loginCallback = new LoginCallback();
        } else {
            loginCallback = new LoginCallback(callback);
        }

        // These flags must be set before the verify call, since LoginCallback.deliver reads them
        // to choose the retry mode and the kind of data pull.
        loginCallback.isLoginMode = isLoginMode;
        loginCallback.autoRetry = autoRetry;

        VerifyManager verifyManager = null;

        // A missing or non-positive server id or an empty ticket ends in redirectToLogin, and that
        // path clears the stored login ids through resetAppState.
        long loginServerId = MoaApplication.getInstance2().getKvStore().getLong("new_server_id");
        if (loginServerId <= 0) {
            AppLogger.info("LoginUtils", "loginServerId is Empty!");
            redirectToLogin();
        } else {
            String ticketStr = getTicket();
            if (TextUtils.isEmpty(ticketStr)) {
                AppLogger.info("LoginUtils", "ticketStr is Empty!");
                redirectToLogin();
            } else {
                // String.getBytes with no argument encodes the ticket in the platform default
                // charset.
                byte[] ticket = ticketStr.getBytes();
                // isLoginMode picks verifyTicket or verifyTicketOnce; isRetryTimes is passed to
                // either one unchanged.
                if (isLoginMode) {
                    verifyManager = new VerifyManager();
                    verifyManager.verifyTicket(loginServerId, ticket, isRetryTimes, loginCallback);
                } else {
                    verifyManager = new VerifyManager();
                    verifyManager.verifyTicketOnce(loginServerId, ticket, isRetryTimes, loginCallback);
                }

            }
        }
    }

    /**
     * 判断是否存在ticket
     * 
     * @return
     */
    public boolean hasTicket() {
        // Besides answering, a non-empty ticket triggers AccountDbConfig.loadAccountFromServer as
        // a side effect.
        String ticketStr = getTicket();
        boolean result = !TextUtils.isEmpty(ticketStr);
        if (result) {
            // 如果存在ticket就加载AccountDb的配置
            AccountDbConfig.loadAccountFromServer();
        }
        return result;
    }

    /**
     * 获取ticket
     * 
     * @return
     */
    public String getTicket() {
        // The default is the empty string, so a missing key reads as "no ticket"; the log records
        // only "***" or nothing, never the value.
        final String ticket = MoaApplication.getInstance2().getKvStore().getString("ticket", "");
        AppLogger.info("tag_ticket", "get ticket, " + (TextUtils.isEmpty(ticket) ? "" : "***"));
        return ticket;
    }

    /**
     * 更新ticket
     * 
     * @param ticket
     * @return
     */
    public boolean updateTicket(String ticket) {
        // Always returns true; the value is stored exactly as passed.
        AppLogger.info("tag_ticket", "update ticket, " + (TextUtils.isEmpty(ticket) ? "" : "***"));
        MoaApplication.getInstance2().getKvStore().putString("ticket", ticket);
        return true;
    }

    /**
     * 移除ticket
     */
    public void removeTicket() {
        AppLogger.info("tag_ticket", "remove ticket,");
        MoaApplication.getInstance2().getKvStore().remove("ticket");
    }

    /**
     * 主动注销登录状态
     */
    public void logout(final Callback callback) {
        System.gc();

        // 判断当前网络状态，如果没有接入则直接退出
        boolean isNetWorkAvailable = NetChangeReciver.isNetworkAvailable();
        // 同时设置为已经初始化
        AppSession.initialized = true;

        ConnectManager.getInstance().lastError = null;

        // 如果没有网络，则直接退出
        if (isNetWorkAvailable && ConnectStatusManager.InstanceHolder.instance.isMoaConnected()) {
            // These local caches and the contact login state are cleared before the server
            // replies, so they are gone even if the reply never comes.
            clearLocalData();
            LockPushManager.getInstance().stop();
            clearContactState();
            VerifyManager verifyManager = new VerifyManager();
            // deliver does not look at t.error, so the teardown below runs on success and failure
            // alike, and t is passed on to the caller unchanged.
            verifyManager.checkLoginState(new Callback() {
                @Override
                public <T> void deliver(CallbackInfo<T> t) {
                    // Background services are stopped on a separate thread, so the steps below do
                    // not wait for them.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            stopBackgroundServices();
                        }
                    }).start();
                    MessageAutoResender.getInstance().stopAll();
                    // setActive(false) and the later setActive(true) bracket the state reset, the
                    // connector stop and the disconnect.
                    MoaApplication.getInstance2().setActive(false);
                    resetAppState();
                    new AutoConnector().stop();

                    clearWebLoginStatus();

                    ConnectManager connectManager = ConnectManager.getInstance();
                    if (connectManager.isConnected2()) {
                        connectManager.disconnect();
                    }
                    MoaApplication.getInstance2().setActive(true);
                    // The attendance cache and these three stored values are reset only on the
                    // online path, not in the else branch.
                    AttendanceCacheManager.getInstance().clear();
                    MoaApplication.getInstance2().getKvStore().putInt("address_marker_num", 0);
                    MoaApplication.getInstance2().getKvStore().putString("lastest_version_new", null);
                    MoaApplication.getInstance2().getKvStore().putLong("today_service_time", 0L);
                    if (callback != null) {
                        callback.deliver(t);
                    }
                    AppLogger.info("LoginUtils", "\u8c03\u7528\u63a5\u53e3\u9000\u51fa\u6210\u529f");
                }
            });
        } else {
            // Runs synchronously, and the callback receives a new empty CallbackInfo instead of a
            // server result.
            stopBackgroundServices();
            MoaApplication.getInstance2().setActive(false);
            clearLocalData();
            clearContactState();
            resetAppState();
            LockPushManager.getInstance().stop();
            new AutoConnector().stop();

            clearWebLoginStatus();

            ConnectManager connectManager = ConnectManager.getInstance();
            if (connectManager.isConnected2()) {
                connectManager.disconnect();
            }
            MoaApplication.getInstance2().setActive(true);

            if (callback != null) {
                callback.deliver(new CallbackInfo<Object>());
            }

            AppLogger.info("LoginUtils", "\u6ca1\u6709\u7f51\u7edc\u9000\u51fa\u6210\u529f");
        }
    }

    /**
     * Clears only caches and session settings; the ticket and login ids are removed elsewhere,
     * through clearLoginIds.
     */
    public void clearLocalData() {
        new KeyValueCache().clear();
        AppSession.getInstance().domainSetting = null;
        MemoryCache.clear();
        CacheLog.getInstance().clear();
        UntreatEventCache.clear();
    }

    /**
     * 主动下线
     */
    public void logoutOffline() {
        // Unlike logout, the local teardown below does not depend on the server call, and
        // clearLocalData is never called.
        boolean isNetWorkAvailable = NetChangeReciver.isNetworkAvailable();
        // 同时设置为已经初始化
        AppSession.initialized = true;

        if (isNetWorkAvailable) {
            // The offline notice, push unregistering and disconnect run in the background; the
            // lines after execute() do not wait for them.
            new BackgroundTask() {
                @Override
                public void run() {
                    AppServiceRequests.notifyOffline();
                    PushRegistration.unregisterPush();

                    ConnectManager connectManager = ConnectManager.getInstance();
                    if (connectManager.isConnected2()) {
                        connectManager.disconnect();
                    }
                }
            }.execute();
        }

        // resetAppState ends in clearLoginIds, so the ticket, server id and did are removed here.
        stopBackgroundServices();
        MoaApplication.getInstance2().setActive(false);
        clearContactState();
        resetAppState();
        clearWebLoginStatus(); // 登出的时候也清除 web版登录状态
        MoaApplication.getInstance2().setActive(true);
    }

    /**
     * 跳转到登录页面
     */
    public void redirectToLogin() {
        // When login is blocked nothing happens, and resetAppState is skipped too.
        if (!ActivityUtils.isLoginBlocked(MoaApplication.getInstance2())) {
            startLoginActivity(null);
        }
    }

    /** 验证失败后跳转到登录页面 */
    public void redirectToLoginVerifyFailed() {
        if (!ActivityUtils.isLoginBlocked(MoaApplication.getInstance2())) {
            // LoginActivity receives extra_verify_failed with the value 1.
            Map<String, Integer> extras = new HashMap<String, Integer>();
            extras.put("extra_verify_failed", 1);
            startLoginActivity(extras);
        }
    }

    private void startLoginActivity(Map<String, Integer> extras) {
        // 处理下线
        resetAppState();

        // Checked after the reset: an exiting app ends the process with System.exit(0) instead of
        // showing the screen.
        if (ActivityUtils.isAppExiting(MoaApplication.getInstance2())) {
            System.exit(0);
        } else {
            Intent intent = new Intent(MoaApplication.getInstance2(), LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // A null map value is sent as 0.
            if (extras != null) {
                for (Map.Entry<String, Integer> item : extras.entrySet()) {
                    Integer value = item.getValue();
                    int code = 0;
                    if (value != null) {
                        code = value.intValue();
                    }
                    intent.putExtra(item.getKey(), code);
                }
            }
            startActivitySafely(intent);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void redirectToLoginNewTask() {
        // Unlike startLoginActivity, the stored ticket and ids are kept; SINGLE_TOP is added to
        // NEW_TASK and CLEAR_TASK, and the TargetApi annotation covers CLEAR_TASK, which dates
        // from API 11.
        Intent intent = new Intent(MoaApplication.getInstance2(), LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivitySafely(intent);
    }

    /**
     * 被踢下线的情况
     * 
     * @param reason 原因
     * @param extras 其他额外数据
     */
    public void kickedOffline(int reason, Map<String, String> extras) {
        // The login ids are removed before LoginActivity is opened, so a later doLogin finds no
        // ticket.
        clearLoginIds();
        Intent intent = new Intent(MoaApplication.getInstance2(), LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        intent.putExtra(LoginActivity.loginOtherKey, true);
        // A reason of 0 is not put on the intent, and each extras entry is added as a String
        // extra.
        if (reason != 0) {
            intent.putExtra("extra_kicked_reason", reason);
        }
        if (extras != null) {
            for (Map.Entry<String, String> item : extras.entrySet()) {
                intent.putExtra(item.getKey(), item.getValue());
            }
        }

        // 停止自动后台服务
        stopAutoServices();

        // 界面处理
        startActivitySafely(intent);
    }

    /**
     * 带原因下线
     * 
     * @param reason
     */
    public void kickedOfflineWithReason(int reason) {
        // Differs from kickedOffline: stopBackgroundServices also stops LOCK_PUSH, and the reason
        // is added even when it is 0.
        clearLoginIds();
        Intent intent = new Intent(MoaApplication.getInstance2(), LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // 停止后台服务
        stopBackgroundServices();
        intent.putExtra("extra_kicked_reason", reason);
        intent.putExtra(LoginActivity.loginOtherKey, true);
        // 界面处理
        startActivitySafely(intent);
    }

    public void toLoginScreen() {
        // Uses CLEAR_TOP instead of CLEAR_TASK and marks the screen with userDeleteKey.
        clearLoginIds();
        Intent intent = new Intent(MoaApplication.getInstance2(), LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(LoginActivity.userDeleteKey, true);
        startActivitySafely(intent);
    }

    /**
     * 重置一些状态
     */
    public void resetAppState() {
        // The application login state is reset first, then the ticket, server id and did are
        // removed.
        MoaApplication.getInstance2().resetLoginState();

        // 清除登录id
        clearLoginIds();
    }

    /**
     * 停止所有后台服务
     */
    public void stopBackgroundServices() {
        // 停止自动后台服务
        stopAutoServices();

        // stopAutoServices plus LOCK_PUSH; kickedOffline calls only stopAutoServices, which leaves
        // lock push running.
        AppServiceWakeUpHelper.stop(ServiceTarget.LOCK_PUSH);

    }

    /**
     * 只停止自动的后台服务，其它服务还可以继续运行
     */
    public void stopAutoServices() {
        // 自动签到签退
        AppServiceWakeUpHelper.stop(ServiceTarget.AUTO_SIGN_IN);

        // 自动计划
        AppServiceWakeUpHelper.stop(ServiceTarget.AUTO_PLAN_WORK);

        AppServiceWakeUpHelper.stop(ServiceTarget.WT_UPLOAD);

        // 下载服务
        AppServiceWakeUpHelper.stop(ServiceTarget.DOWNLOAD);

        // After the four targets are stopped one by one, the ServiceManager is stopped as a whole.
        ServiceManager.getInstance(MoaApplication.getInstance2()).stop();

    }

    /**
     * 清除登录id
     */
    public void clearLoginIds() {
        // 移除ticket
        removeTicket();

        // With the ticket and server id gone, getTicket returns the empty string and the next
        // doLogin goes to redirectToLogin.
        PreferenceStore store = MoaApplication.getInstance2().getKvStore();
        store.remove("new_server_id");
        store.remove("new_did");
    }

    /**
     * 清除联系人登录状态
     */
    public void clearContactState() {
        // 从contact中去除该用户的登录状态
        try {
            // The database copy of the current contact is preferred; if none is found, the
            // in-memory contact is changed and written instead.
            Contact contact = MoaApplication.getInstance2().getCurrentContact();
            if (contact != null) {
                Contact dbContact = new ContactDaoImpl().getContact(contact.serverId);
                if (dbContact == null) {
                    dbContact = contact;
                }
                dbContact.isLogin = false;
                // 清除版本号
                dbContact.version = 1;
                // The contact is saved with isLogin false and version reset to 1.
                ContactDaoImpl.INSTANCE.updateExisting(dbContact);
            }

            MoaApplication.getInstance2().getKvStore().putLong("followed_customer_count", 0L);

            UserDataCleaner.clear(MoaApplication.getInstance2());

            MoaApplication.getInstance2().getKvStore().putLong("domain_active_time", 0L);

        } catch (final SQLException e) {
            // A SQLException thrown while reading or saving the contact also skips the value
            // resets and UserDataCleaner call that follow it in the try block.
            AppLogger.info("LoginUtils", Log.getStackTraceString(e));
        }
    }

    /**
     * 保存 web 版登录状态
     */
    public void saveWebLoginStatus(final WebMode status) {
        final PreferenceStore preferenceStore = MoaApplication.getInstance2().getKvStore();

        // A null status is stored as an empty string, which is not the same as
        // clearWebLoginStatus, which removes the key.
        if (status != null) {
            if (preferenceStore != null) {
                preferenceStore.putString("web_login_status", status.name());
            } else {
                AppLogger.info("LoginUtils", "\u4fdd\u5b58\u684c\u9762\u7248\u72b6\u6001\u5931\u8d25\uff0cSharePreferenceUtil is null ");
            }
        } else {
            if (preferenceStore != null) {
                preferenceStore.putString("web_login_status", "");
            } else {
                AppLogger.info("LoginUtils", "\u4fdd\u5b58\u684c\u9762\u7248\u72b6\u6001\u5931\u8d25\uff0cSharePreferenceUtil is null ");
            }
        }

    }

    /**
     * 清除 web 版登录状态
     */
    public void clearWebLoginStatus() {
        // Removes the key instead of storing an empty value.
        PreferenceStore preferenceStore = MoaApplication.getInstance2().getKvStore();
        if (preferenceStore != null) {
            preferenceStore.remove("web_login_status");
        }
    }

    /**
     * A non-static inner class, so deliver can call handleLoginResult and saveWebLoginStatus on
     * the LoginUtils that doLogin created; doLogin sets isLoginMode and autoRetry right after
     * construction.
     */
    private class LoginCallback implements Callback {

        private Callback callback;
        boolean isLoginMode = false;
        boolean autoRetry = false;

        public LoginCallback() {

        }

        public LoginCallback(Callback callback) {
            this.callback = callback;
        }

        @Override
        public <T> void deliver(CallbackInfo<T> t) {
            // Example: with retryCount at 3 and a supported type, getAndIncrement returns 3 and
            // leaves 4, so the else branch runs, and it resets to 0 unless the code is a
            // server-not-found one.
            if (t.error) {
                // Only error codes accepted by IpPortUtils.isSupportedType are retried here, and the
                // shared counter allows three retries (values 0, 1, 2 pass, the fourth failure
                // reads 3 and stops); because getAndIncrement runs only when the type check
                // passes, other errors consume the budget only in handleLoginResult's restarts.
                if (IpPortUtils.isSupportedType(t.errorCode) && retryCount.getAndIncrement() < 3) {
                    // 尝试连接
                    ConnectManager.getInstance().reconnect();

                    // The wait runs on its own thread so the caller of deliver is not blocked; the
                    // wrapped callback is not called on this path.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                Thread.sleep(5 * 1000);
                            } catch (InterruptedException e) {
                            }

                            // loginRetry starts a new LoginUtils with no wrapped callback, so only
                            // retryCount carries over; an interrupt only shortens the 5 second
                            // wait.
                            loginRetry();
                        }
                    }).start();
                } else {
                    // 重置, but not before a server-not-found restart, which counts on in
                    // handleLoginResult
                    if (ErrorCodes.SERVER_NOT_FOUND != t.errorCode && 2 != t.errorCode) {
                        retryCount.set(0);
                    }
                    // The result is handled before the wrapped callback is told, so redirects and
                    // restarts have already been requested when it runs.
                    handleLoginResult(isLoginMode, t);

                    if (callback != null) {
                        callback.deliver(t);
                    }
                }
            } else {
                // 重置
                retryCount.set(0);

                AppLogger.info("LoginUtils", "\u8ba4\u8bc1\u6210\u529f!");

                // 保存web版登录状态等
                VerifyResult result = (VerifyResult) t.data;

                // The success data is used as a VerifyResult; a null webStatus is saved as an
                // empty string and broadcast as "".
                final WebMode status = result.webStatus;
                saveWebLoginStatus(status);

                final Intent loginStatusIntent = new Intent(BroadcastActions.WEB_LOGIN_STATUS);
                // Other components learn the web login status through this broadcast, with the
                // enum name or "" in web_status.
                loginStatusIntent.putExtra("web_status", (status != null ? status.name() : ""));
                MoaApplication.getInstance2().sendBroadcast(loginStatusIntent);

                // The contact lookup and the data sync run only when a positive person id comes
                // back.
                long personId = result.pid;
                // 直接从数据库捞出用户信息
                if (personId > 0) {

                    ContactDaoImpl contactDao = new ContactDaoImpl();

                    try {
                        Contact contact = contactDao.getContact(personId);
                        if (contact != null) {
                            MoaApplication.getInstance2().setCurrentContact(contact);
                        }
                    } catch (SQLException e1) {
                        e1.printStackTrace();
                    }

                    // Both branches push pending requests first; autoRetry only decides between
                    // pullIncremental and pullAll.
                    if (autoRetry) {
                        PushData pushData = new PushData();
                        pushData.pushPendingRequests();

                        PullDataManagement pullDataManagement = new PullDataManagement();
                        pullDataManagement.pullIncremental();
                    } else {
                        PushData pushData = new PushData();
                        pushData.pushPendingRequests();

                        PullDataManagement pullDataManagement = new PullDataManagement();
                        pullDataManagement.pullAll();
                    }
                }

                // LOCK_PUSH is started on every success, even when personId is not positive.
                AppServiceWakeUpHelper.start2(ServiceTarget.LOCK_PUSH);

                if (callback != null) {
                    callback.deliver(t);
                }
            }
        }
    }

    /**
     * 处理认证请求结果
     * 
     * @param isLoginMode 是否为登录模式下进来的
     * @param t :请求结果
     */
    public <T> void handleLoginResult(boolean isLoginMode, CallbackInfo<T> t) {
        // VERIFYING and any code not in the branches below are only logged; the rejection group
        // resets state, asks for the verify-failed login screen (skipped if login is blocked) and
        // then stops all background services.
        int errorCode = t.errorCode;
        if (errorCode == ErrorCodes.VERIFYING) {
            AppLogger.info("LoginUtils", "\u8ba4\u8bc1\u8fc7\u7a0b\u4e2d code = " + errorCode);
        } else {
            AppLogger.info("LoginUtils", "\u8ba4\u8bc1\u5931\u8d25 errorCode = " + errorCode);
        }

        // 版本不合法时跳转到登录页面提示升级
        if (ErrorCodes.VERSION_NOT_ALLOWED == errorCode) {
            // Without a VerifyResult in t.data no upgrade screen is shown; with one, the update
            // url, latest version and info list go to LoginActivity.
            VerifyResult result = (VerifyResult) t.data;
            if (result != null) {
                Intent intent = new Intent(MoaApplication.getInstance2(), LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("version_not_allow", 5);
                intent.putExtra("extra_version_update_url", result.updateUrl);
                intent.putExtra("extra_latest_client_version", result.latestClientVersion);
                // updateInfo goes through a raw ArrayList cast, so it must already be an ArrayList
                // of strings.
                intent.putStringArrayListExtra("extra_version_update_infos", (ArrayList) result.updateInfo);

                startActivitySafely(intent);
            }
        }
        else if (ErrorCodes.INVALID_OPERATION == errorCode ||
                ErrorCodes.INVALID_DATA == errorCode ||
                ErrorCodes.SERVICE_ERROR == errorCode ||
                ErrorCodes.VERIFY_REJECTED == errorCode) {

            // 处理下线
            resetAppState();

            // 跳转登陆界面，需要验证失败
            redirectToLoginVerifyFailed();

            // 停止后台服务
            stopBackgroundServices();
        }
        else if (ErrorCodes.SERVER_NOT_FOUND == errorCode ||
                2 == errorCode) {
            // Restarted at most three times in a row, like the network retries in LoginCallback
            if (retryCount.getAndIncrement() >= 3) {
                // Example: on the fourth restart in a row getAndIncrement returns 3, the counter
                // goes back to 0 and no new login is started.
                retryCount.set(0);
            } else if (isLoginMode) {
                // login() calls doLogin with isRetryTimes true, and so does reLoginRetry in the
                // other branch.
                login();
            } else {
                reLoginRetry();
            }
        }
    }

    /**
     * The intent is dropped when the app is exiting, when the top activity name is null, or when
     * LoginActivity is already on top, so its extras are never delivered in those cases; a
     * SecurityException is only printed.
     */
    private static void startActivitySafely(Intent intent) {
        // 启动activity前需要判断应用有没有退出，否则会报安全异常
        if (!ActivityUtils.isAppExiting(MoaApplication.getInstance2())) {
            try {
                String className = ActivityUtils.getTopActivityName(MoaApplication.getInstance2());
                // 只有LoginActivity 不在前台再启动activity
                if (className != null && !className.equals(LoginActivity.class.getName())) {
                    MoaApplication.getInstance2().startActivity(intent);
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

}
