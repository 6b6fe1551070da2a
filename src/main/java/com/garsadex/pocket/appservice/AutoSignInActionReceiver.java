/*
 * Handles the auto sign-in broadcast when automatic attendance is on for the current contact, or,
 * with no contact loaded, when ServiceStatusManager reports it enabled. It builds a begin-work
 * AttendanceSignRequest from the intent extras, registers it with AttendanceManager and passes it
 * to signInWhenReady. That method signs in directly when ConnectionManager reports a connection;
 * otherwise it first authenticates on a background thread with the stored ticket. startSignIn
 * hands the request to AutoLocator along with signInCallback, guarded by the static
 * signingInProgress flag that all instances share. signInCallback decides by error code or sign
 * result whether to resync data, stop or abort the service, retry, or show a success or late
 * notice.
 */
package com.garsadex.pocket.appservice;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.workattendance.net.AutoLocResult;
import com.garsadex.pocket.AppContextHolder;
import com.garsadex.pocket.common.ErrorConstants.ServerErrors;
import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.login.auth.LoginRequest;
import com.garsadex.pocket.login.auth.LoginSession;
import com.garsadex.pocket.login.handler.LoginErrorHandler;
import com.garsadex.pocket.moapush.service.PushNotificationOnClickReceiver;
import com.garsadex.pocket.protobuf.PB_WaPosition;
import com.garsadex.pocket.protobuf.PB_WaSignTimeType;
import com.garsadex.pocket.protobuf.PB_WaType;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.sangforwidget.toast.GarsadexToast;
import com.garsadex.pocket.utils.AttendanceRefresher;
import com.garsadex.pocket.utils.AndroidUtils;
import com.garsadex.pocket.utils.ActivityStats;
import com.garsadex.pocket.utils.device.DeviceInfoHelper;
import com.garsadex.pocket.workattendance.activity.WorkAttendanceActivity;
import com.garsadex.pocket.workattendance.activity.WorkAttendanceUnNormalActivity;
import com.garsadex.pocket.workattendance.manager.AttendanceManager;
import com.garsadex.pocket.workattendance.manager.AutoLocator;
import com.garsadex.pocket.workattendance.net.AttendanceSignRequest;
import com.garsadex.pocket.workattendance.net.AttendanceSignResult;
import com.garsadex.pocket.connect.ConnectionManager;
import com.garsadex.procuratorate.R;

import java.io.IOException;

/**
 * State that must outlive one instance lives in static fields; signInCallback and the retry
 * helpers are per instance.
 */
public class AutoSignInActionReceiver extends BroadcastReceiver {

    /**
     * The callbacks here take the whole result in onResult: success fills data and dataList,
     * failure the error flags and code.
     */
    private abstract static class ResultHandler extends ResultCallback<Object> {

        /**
         * Called for both outcomes, so implementations branch on result.isError and then read
         * either errorCode or data.
         */
        public abstract <T> void onResult(ResultCallback.CallbackResult<T> result);

        @Override
        public void onSuccess(Object data, java.util.List<Object> dataList) {
            // Success wraps data and dataList in a fresh result; errorCode is not set on this
            // path.
            ResultCallback.CallbackResult<Object> result = new ResultCallback.CallbackResult<Object>();
            result.data = data;
            result.dataList = dataList;
            onResult(result);
        }

        @Override
        public void onError(int code) {
            // Failure carries only the flag and code, so handlers must not read data on this path.
            ResultCallback.CallbackResult<Object> result = new ResultCallback.CallbackResult<Object>();
            result.isError = true;
            result.errorCode = code;
            onResult(result);
        }
    }

    /**
     * Incremented for every notification, so each one gets its own PendingIntent instead of
     * reusing and updating a single one.
     */
    private static int requestCode = 1000;

    /**
     * Set by startSignIn and reset to false only in the error branch of signInCallback; while it
     * is true, startSignIn only logs.
     */
    public static boolean signingInProgress = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (intent.getAction().equals(BroadcastActions.ACTION_AUTO_SIGN_IN)) {

            Contact currentContact = MoaApplication.getInstance2().getCurrentContact();

            // A loaded contact decides by its own autoAttendanceStatus, where any nonzero value
            // counts as on; the service-level setting is consulted only when there is no contact.
            if ((currentContact != null && MoaApplication.getInstance2().getCurrentContact().autoAttendanceStatus != 0) //自动考勤服务
                    || (currentContact == null && ServiceStatusManager.isAutoAttendanceEnabled())) {

                // 获取广播携带的经纬度
                long attenceId = intent.getLongExtra("workattence_id", -1);
                // Missing extras default to -1 and are not checked here, so an incomplete intent
                // yields a request with -1 coordinates or index.
                double lat = intent.getDoubleExtra("sign_in_lat", -1);
                double lon = intent.getDoubleExtra("sign_in_lon", -1);
                String add = intent.getStringExtra("address");
                int index = intent.getIntExtra("index_id", -1);
                // Null when the extra is absent; it is passed on unchanged to AutoLocator.
                AutoLocResult autoLocResult = intent.getParcelableExtra("auto_loc_result");

                // 生成签到请求
                AttendanceSignRequest request = new AttendanceSignRequest();
                request.workAttendanceId = attenceId;
                // This receiver only ever builds begin-work sign requests.
                request.waType = PB_WaType.WA_BEGIN_WORK;
                PB_WaPosition pbPos = new PB_WaPosition();
                pbPos.latitude = lat;
                pbPos.longitude = lon;
                pbPos.address = add;
                request.position = pbPos;
                request.deviceId = DeviceInfoHelper.getDeviceId(context);
                request.index = index;
                request.autoLocResult = autoLocResult;

                // 注册待处理签到数据
                AttendanceManager.getInstance().addPendingRequest(request);

                // 记录日志
                AppLogger.info("auto_sign_in", "收到自动签到广播: " + "签到位置纬度: " + lat + ", " +
                        "经度: " + lon + ", add: " + add + ", index; " + index + ", locResult: " + request.autoLocResult);

                // 处理签到请求
                signInWhenReady(request);
            }
        }
    }

    /**
     * 开始签到
     */
    private void startSignIn(final AttendanceSignRequest request) {
        // A call made while a sign-in is running is dropped, not queued.
        if (signingInProgress) {
            AppLogger.info("auto_sign_in", "签到中...");
        } else {
            // The flag is raised before the asynchronous call, so a broadcast arriving meanwhile
            // sees it.
            signingInProgress = true;
            // The request's own autoLocResult is passed separately; the outcome arrives in
            // signInCallback.
            AutoLocator.locateAndSign(request, request.autoLocResult, signInCallback);
        }
    }

    /**
     * 是否准备好签到
     */
    private void signInWhenReady(final AttendanceSignRequest request) {

        // 检查是否连接
        AppContextHolder.loadAccount();
        // Connected means signing now; otherwise the stored ticket is needed to authenticate
        // first, and without one the request is only logged and not signed.
        boolean connected = ConnectionManager.getInstance().isConnected();
        if (!connected) {

            AppLogger.info("auto_sign_in", "没有处于连接状态");

            byte[] tickets = AppContextHolder.getTickets();
            if(tickets != null){
                // Authentication runs on its own thread, so this method returns before the sign-in
                // starts.
                authenticateAndSignIn(request, tickets);
            }else{               
                AppLogger.info("auto_sign_in", "获取Ticket不为空");
            }
        } else {

            AppLogger.info("auto_sign_in", "处于连接状态, 开始进行签到");

            // 已处于连接状态则直接进行签到
            startSignIn(request);
        }
    }

    /**
     * 认证并进行签到工作,避免二次认证
     */
    private void authenticateAndSignIn(final AttendanceSignRequest request, final byte[] tickets) {

        // 进行认证工作
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The login request reuses the current user id, the stored account and the ticket
                // passed in, so no password is involved.
                LoginRequest lrequest = new LoginRequest();
                lrequest.userId = MoaApplication.getInstance2().getUserId();
                lrequest.account = AppContextHolder.loadAccount();
                lrequest.ticket = tickets;
                lrequest.deviceInfo = ActivityStats.getLoginDeviceInfo(MoaApplication.getInstance2());

                try {

                    // When a session is already authenticated, the sign-in starts at once and no
                    // new authentication is made.
                    if (LoginSession.authenticated.get()) {
                        // 已认证
                        AppLogger.info("auto_sign_in", "已认证成功");
                        // This runs on the worker thread; signingInProgress is a plain static
                        // field read and written from here as well as from the broadcast thread.
                        startSignIn(request);
                        return;
                    }

                    // 重新认证
                    LoginSession.authenticate(lrequest, true, new ResultHandler() {

                        @Override
                        public <T> void onResult(ResultCallback.CallbackResult<T> result) {
                            // Only a successful authentication leads to signing in; the request is
                            // not kept for another attempt here.
                            if (!result.isError) {
                                // 认证成功则进行签到
                                AppLogger.info("auto_sign_in", "认证成功，开始签到");
                                startSignIn(request);

                            } else {
                                AppLogger.info("auto_sign_in", "认证失败：" + result.errorCode);
                                // The whole failed result goes to LoginErrorHandler; no retry is
                                // scheduled from this path.
                                new LoginErrorHandler().handleError(true, result);
                            }
                        }
                    });
                } catch (IOException e) {
                    // An IOException from authenticate ends this attempt; it is only logged.
                    e.printStackTrace();
                    AppLogger.info("auto_sign_in", e);
                }
            }
        }).start();
    }

    /**
     * Reached from signInCallback for positive error codes and blocks whichever thread delivered
     * that callback for 5 seconds before retrying.
     */
    private void retryPendingSignIn() {
        // 重试最近一次签到
        final AttendanceSignRequest request = AttendanceManager.getInstance().getRetryRequest();

        // Null means AttendanceManager holds nothing to retry, so nothing happens.
        if (request != null) {

            try {
                // 5 * 1000 ms gives 5 seconds; an interruption only logs and the retry still goes
                // ahead.
                Thread.sleep(5 * 1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }

            AppLogger.info("auto_sign_in", "重试签到!!!");

            // 签到准备
            signInWhenReady(request);
        }
    }

    /**
     * Used for TICKET_INVALID. It skips the connection check and always goes through
     * authenticateAndSignIn, using the request AttendanceManager keeps for ticket retries.
     */
    private void retrySignInWithTicket() {
        // 重试最近一次签到
        final AttendanceSignRequest request = AttendanceManager.getInstance().getTicketRetryRequest();

        if (request != null) {
            AppLogger.info("auto_sign_in", "重试签到!!!");

            AppContextHolder.loadAccount();
            // The account is reloaded first, so the ticket read here is the freshly stored one.
            byte[] tickets = AppContextHolder.getTickets();
            if(tickets != null){
                authenticateAndSignIn(request, tickets);
            }else{               
                AppLogger.info("auto_sign_in", "Ticker不为空");
            }
        }
    }

    /**
     * Shared by every sign-in this instance starts through AutoLocator, including the retries
     * below.
     */
    private ResultCallback signInCallback = new ResultHandler() {

        @Override
        public <T> void onResult(ResultCallback.CallbackResult<T> result) {

            // Specific codes are matched first; any other positive code falls through to
            // retryPendingSignIn, while zero or negative codes are only logged.
            if (result.isError) {
                // Cleared before any retry, because the retries go back through startSignIn, which
                // would otherwise drop them.
                signingInProgress = false;
                AppLogger.info("auto_sign_in", "签到失败, 错误码是: " + result.errorCode);

                // Rule, group or schedule changes trigger a data resync instead of a retry of the
                // same request.
                if (result.errorCode == ServerErrors.WA_RULE_CHANGED || result.errorCode == ServerErrors.WA_GROUP_CHANGED
                        || result.errorCode == ServerErrors.WA_SCHEDULE_CHANGED) {
                    ServiceStatusManager.syncAttendanceData();
                } else if (result.errorCode == ServerErrors.WA_ALREADY_OFF_WORK || result.errorCode == ServerErrors.WA_ALREADY_SIGNED) {
                    // 停止自动签到服务
                    AppServiceController.stopService(ServiceType.AUTO_SIGN_IN);
                }else if(result.errorCode == ServerErrors.TICKET_INVALID){            
                    // Re-authenticates with the stored ticket and signs the ticket-retry request
                    // again.
                    retrySignInWithTicket();
                } else if (result.errorCode == ServerErrors.WA_SIGN_FORBIDDEN) {
                    // A forbidden sign aborts the service rather than stopping it as the
                    // already-signed codes do.
                    AppServiceController.abortService(ServiceType.AUTO_SIGN_IN);
                } else if (result.errorCode > 0) {
                    // 大于0的错误码，尝试重新签到
                    retryPendingSignIn();
                }

            } else {
                AppLogger.info("auto_sign_in", "自动签到成功");

                // On success, data is expected to hold an AttendanceSignResult; null skips all
                // handling.
                AttendanceSignResult asr = (AttendanceSignResult) result.data;

                if (asr != null) {
                    // The service is stopped only after a successful sign or a late one. An
                    // exception result with another sign time type, and every other result, leave
                    // it running.
                    switch (asr.result) {
                    case WA_SIGN_SUCCESS:
                        // 签到成功，显示签到成功通知
                        notifySignInSuccess();
                        // 签到成功，刷新
                        AttendanceRefresher.refresh();                                                                       
                        
                        // Stopped after the refresh, so the refreshed view reflects the new sign.
                        AppServiceController.stopService(ServiceType.AUTO_SIGN_IN);
                        break;
                    case WA_AUTO_SIGN_EXCEPTION_NO_REASON:
                        // The server id, time, order id, address and location type are carried
                        // into the late notice.
                        if (asr.signTimeType == PB_WaSignTimeType.WA_TIME_LATE) { // 迟到
                        	
                            notifySignInLate(asr.serverId, asr.serverTime, asr.orderId, asr.address, asr.locationType);
                            // 迟到签过了也要刷新
                            AttendanceRefresher.refresh();                            
                            
                            AppServiceController.stopService(ServiceType.AUTO_SIGN_IN);
                        }
                        break;
                    default:
                        break;
                    }
                }
            }
        }
    };

    /**
     * In the background the user gets a system notification. In the foreground a centred toast is
     * shown and ACTION_ATTENDANCE_CHANGED is broadcast; that broadcast is sent only in the
     * foreground case.
     */
    public void notifySignInSuccess() {

        // 显示通知
        if (ActivityStats.isBackground(MoaApplication.getInstance2())) {
            String msgSignInSuccess = MoaApplication.getInstance2().getResources().getString(R.string.auto_sign_in_success_notify_title);
            showSignInNotification(msgSignInSuccess);
            AppLogger.info("auto_sign_in", "在后台进行签到成功提示");
        } else {
            // The toast is posted to the main handler because this callback may arrive on another
            // thread.
            MoaApplication.mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    // 显示Toast
                    GarsadexToast toast = GarsadexToast.makeText(MoaApplication.getInstance2(), R.string.auto_sign_in_success_message);
                    toast.prepare();
                    toast.setGravityAndOffset(Gravity.CENTER, 0, 0);
                    toast.show();
                    AndroidUtils.sendBroadcastSafely(MoaApplication.getInstance2(), new Intent(BroadcastActions.ACTION_ATTENDANCE_CHANGED));
                }
            });
            AppLogger.info("auto_sign_in", "在前台进行签到成功提示");
        }
    }

    /**
     * In the background, only time, address and location type are saved to prefs, with
     * is_not_warned set true; serverid and orderid are dropped on that path. In the foreground all
     * four details go to the dialog.
     */
    public void notifySignInLate(final long serverid,final long responseServerTime,final long orderid,final String location,final int location_type) {
        if (ActivityStats.isBackground(MoaApplication.getInstance2())) {
        	      	
            String msgSignInLate = MoaApplication.getInstance2().getResources().getString(R.string.auto_sign_in_late_notify_title);
            showSignInNotification(msgSignInLate);
                                
            // These prefs entries keep the late details after the notification; is_not_warned is
            // set true each time.
            MoaApplication.getInstance2().getPrefs().put("late_time", responseServerTime);
            MoaApplication.getInstance2().getPrefs().put("is_not_warned", true);
            MoaApplication.getInstance2().getPrefs().put("late_sign_address", location);
            MoaApplication.getInstance2().getPrefs().put("late_sign_loc_type", location_type);
            AppLogger.info("auto_sign_in", "在后台进行签到迟到提示，" + " 迟到位置: " + location);
            
            
        } else {
            // The dialog must be built on the main thread, hence the post.
            MoaApplication.mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    // 显示迟到对话框
                    showLateDialog(serverid,responseServerTime,orderid,location);
                    AndroidUtils.sendBroadcastSafely(MoaApplication.getInstance2(), new Intent(BroadcastActions.ACTION_ATTENDANCE_CHANGED));
                }
            });
            AppLogger.info("auto_sign_in", "在前台进行签到迟到提示！");
         
        }
    }

    /**
     * The dialog uses the application context, not an activity, so its window is given the
     * system-alert type in order to be shown over whatever is on screen.
     */
    private static void showLateDialog(final long serverid,final long responseServerTime,final long orderid,final String location) {
        final MoaAlertDialog dialog = new MoaAlertDialog(MoaApplication.getInstance2());
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        
        String message = MoaApplication.getInstance2().getResources().getString(R.string.auto_sign_in_late_message);
        dialog.setMessage(message);
        dialog.setPositiveText(MoaApplication.getInstance2().getResources().getString(R.string.auto_sign_in_late_confirm_text));
        dialog.setNegativeText(MoaApplication.getInstance2().getResources().getString(R.string.auto_sign_in_late_cancel_text));
        dialog.setPositiveListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {               
                // 点开话后进入迟到处理界面
                Intent intent = new Intent(MoaApplication.getInstance2(), WorkAttendanceUnNormalActivity.class);
                // NEW_TASK is required when starting an activity from the application context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("time", responseServerTime);
                intent.putExtra("type", 4);
                intent.putExtra("worktype", 0);
                intent.putExtra("serverid", serverid);
                intent.putExtra("address", location);
                intent.putExtra("orderid", orderid);
                MoaApplication.getInstance2().startActivity(intent);                
                dialog.dismiss();               
            }
        });
        dialog.setNegativeListener(new View.OnClickListener() {           
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    
    /**
     * Tapping the notification fires PushNotificationOnClickReceiver with the
     * WorkAttendanceActivity intent as an extra, instead of opening the activity directly.
     */
    private void showSignInNotification(String title) {
        Context context = MoaApplication.getInstance2();
        long when = System.currentTimeMillis();
        Intent act = new Intent(context, WorkAttendanceActivity.class);
        Intent pushIntent = new Intent(context, PushNotificationOnClickReceiver.class);
        pushIntent.setAction("android.intent.action.PUSH_NOTIFICATION_ON_CLICK_RECEIVER");
        pushIntent.putExtra("key_push_intent", act);
        // requestCode++ gives each notification a distinct PendingIntent.
        PendingIntent pi = PendingIntent.getBroadcast(context, requestCode++, pushIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Bitmap bitmap = null;
        try {
            bitmap = AndroidUtils.decodeBitmapResource(context.getResources(),
                    R.drawable.mipush_notification);
        } catch (OutOfMemoryError err) {
            err.printStackTrace();
        }
        NotificationCompat.Builder nbuilder = new NotificationCompat.Builder(context)
                .setAutoCancel(true).setWhen(when).setContentTitle("\u2714 " + title)
                .setTicker(context.getResources().getString(R.string.push_ticker))
                .setContentIntent(pi).setSmallIcon(R.drawable.mipush_small_notification)
                .setLights(0xFF00FF00, 300, 1000).setPriority(Notification.PRIORITY_MAX);

        if (bitmap != null) {
            nbuilder.setLargeIcon(bitmap);
        }
        Notification notification = nbuilder.build();

        // The fixed id means a newer success or late notice replaces the previous one instead of
        // stacking.
        AndroidUtils.notify(28672, notification);
    }
}
