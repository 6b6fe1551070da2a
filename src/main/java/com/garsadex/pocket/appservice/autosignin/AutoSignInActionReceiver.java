/*
 * Runs one automatic work-attendance sign-in when an AUTO_SIGN_IN_ACTION_RECEIVER broadcast
 * arrives. It builds a SignInRequest from the intent extras and stores it with
 * AttendanceSignInManager so retries can fetch it again. It sends the request through
 * AttendanceDataLoader.signIn only when connected or holding session bytes, and the static
 * isSigning flag lets only one sign-in run at a time. The shared callback reacts to each error
 * code by syncing, pausing, stopping, re-authenticating or retrying. On success it tells the user
 * with a toast or dialog when the app is in the foreground, and with a notification when it is in
 * the background.
 */
package com.garsadex.pocket.appservice.autosignin;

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

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.appservice.AppServiceWakeUpHelper;
import com.garsadex.pocket.appservice.NotificationIds;
import com.garsadex.pocket.appservice.ServiceController;
import com.garsadex.pocket.appservice.ServiceTarget;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.connect.ConnectManager;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.login.model.VerifyProtoNet;
import com.garsadex.pocket.login.model.VerifyRequest;
import com.garsadex.pocket.login.session.LoginUtils;
import com.garsadex.pocket.moapush.service.PushNotificationOnClickReceiver;
import com.garsadex.pocket.protobuf.PB_WaPosition;
import com.garsadex.pocket.protobuf.PB_WaSignTimeType;
import com.garsadex.pocket.protobuf.PB_WaType;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.sangforwidget.toast.VerifyContextToast;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.FragmentUtils;
import com.garsadex.pocket.utils.NotificationUtils;
import com.garsadex.pocket.utils.uid.DeviceUidUtils;
import com.garsadex.pocket.workattendance.activity.WorkAttendanceActivity;
import com.garsadex.pocket.workattendance.activity.WorkAttendanceUnNormalActivity;
import com.garsadex.pocket.workattendance.api.AttendanceDataLoader;
import com.garsadex.pocket.workattendance.api.AttendanceSignInManager;
import com.garsadex.pocket.workattendance.api.AutoSignConfig;
import com.garsadex.pocket.workattendance.net.AutoLocResult;
import com.garsadex.pocket.workattendance.net.SignInRequest;
import com.garsadex.pocket.workattendance.net.SignInResult;
import com.garsadex.procuratorate.R;

import java.io.IOException;

public class AutoSignInActionReceiver extends BroadcastReceiver {
    /**
     * The flag is static, so it is shared by every receiver instance. It is set before each
     * sign-in call and cleared in both branches of the callback, which is how a retry issued from
     * inside the callback gets past the guard in startSignIn.
     */
    public static boolean isSigning = false;

    /**
     * Retries and notices started from here run on the receiver instance that owns this field.
     */
    private Callback signInCallback = new Callback() {

        @Override
        public <T> void deliver(Callback.CallbackInfo<T> cbInfo) {
            // isSigning is cleared before any retry, otherwise the retry's startSignIn would see a
            // sign-in still running and drop it. An errorCode of zero or below matches no branch,
            // so nothing follows apart from the log.
            if (cbInfo.error) {
                // 签到失败, 处理错误码
                isSigning = false;
                AppLogger.info("auto_sign_in", "签到失败, 错误码是: " + cbInfo.errorCode);
                // Outdated config, rule or group codes start a background sync and do not retry.
                if (cbInfo.errorCode == ErrorCodes.WA_CONFIG_OUTDATED || cbInfo.errorCode == ErrorCodes.WA_RULE_OUTDATED
                        || cbInfo.errorCode == ErrorCodes.WA_GROUP_OUTDATED) {
                    ServiceController.syncBackground();
                } else if (cbInfo.errorCode == ErrorCodes.WA_NO_GROUP || cbInfo.errorCode == ErrorCodes.WA_NOT_ALLOWED) {
                    // 暂停自动签到服务
                    AppServiceWakeUpHelper.pause(ServiceTarget.AUTO_SIGN_IN);
                } else if (cbInfo.errorCode == ErrorCodes.NOT_VERIFIED) {
                    // 认证失败, 后台认证并签到
                    retryAuthenticatedSignIn();
                } else if (cbInfo.errorCode == ErrorCodes.WA_AUTO_SIGN_FORBIDDEN) {
                    // A forbidden auto sign-in stops the service, while the no-group and
                    // not-allowed codes only pause it.
                    AppServiceWakeUpHelper.stop(ServiceTarget.AUTO_SIGN_IN);
                } else if (cbInfo.errorCode > 0) {
                    // 其他错误, 重试
                    retrySignIn();
                }
            } else {
                isSigning = false;
                AppLogger.info("auto_sign_in", "自动签到成功");
                SignInResult result = (SignInResult) cbInfo.data;
                if (result != null) {
                    // A null result or any other status only logs success. The service is not
                    // paused in that case.
                    switch (result.status) {
                        case WA_SIGN_SUCCESS:// 签到成功
                            notifySignInSuccess();
                            NotificationUtils.playTipNote();
                            // 提醒用户成功, 暂停服务
                            AppServiceWakeUpHelper.pause(ServiceTarget.AUTO_SIGN_IN);
                            break;
                        case WA_AUTO_SIGN_EXCEPTION_NO_REASON:// 自动签到异常发生
                            // For this status, only a late time type produces a notice and pauses
                            // the service. Other time types fall through with no action.
                            if (result.timeType == PB_WaSignTimeType.WA_TIME_LATE) {// 迟到
                                notifyLateSignIn(result.serverId, result.time, result.orderId, result.address, result.locType);// 提醒用户迟到
                                NotificationUtils.playTipNote();
                                // 暂停服务
                                AppServiceWakeUpHelper.pause(ServiceTarget.AUTO_SIGN_IN);
                            }
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(BroadcastActions.AUTO_SIGN_IN_ACTION_RECEIVER)) {
            //检查 未真实认证 的自动签到服务是否已经开启
            boolean unVerifyAutoSignInFlag = false;
            // The sign-in is skipped when there is no current contact and the AUTO_SIGN_IN switch
            // is off. It also needs the overall auto-sign flag on, so it goes ahead when that flag
            // is on and either a contact exists or the switch is on.
            if (MoaApplication.getInstance2().getCurrentContact() == null
                    && !ServiceController.isSwitchOn(ServiceTarget.AUTO_SIGN_IN)) {
                unVerifyAutoSignInFlag = true;
            }
            boolean totalAutoSignFlag = AutoSignConfig.isTotalAutoSignOn();
            AppLogger.info("auto_sign_in", "onReceive() totalAutoSignFlag:" + totalAutoSignFlag
                    + ",unVerifyAutoSignInOpened:" + unVerifyAutoSignInFlag);
            if (!unVerifyAutoSignInFlag && totalAutoSignFlag) {
                // 获取广播中包含的wa id
                long workAttedanceId = intent.getLongExtra("workattence_id", -1);
                // 签到时的经纬度
                double lat = intent.getDoubleExtra("sign_in_lat", -1);
                double lon = intent.getDoubleExtra("sign_in_lon", -1);
                String add = intent.getStringExtra("address");
                int indexId = intent.getIntExtra("index_id", -1);
                AutoLocResult locResult = intent.getParcelableExtra("auto_loc_result");
                // Missing extras arrive as -1 for the id, coordinates and index, and as null for
                // the address and location result. They are copied into the request unchanged, and
                // the request is always a begin-work type.
                SignInRequest request = new SignInRequest();
                request.workAttendanceId = workAttedanceId;
                request.waType = PB_WaType.WA_BEGIN_WORK;
                PB_WaPosition position = new PB_WaPosition();
                position.latitude = lat;
                position.longitude = lon;
                position.address = add;
                request.position = position;
                request.deviceUid = DeviceUidUtils.getUid(context);
                request.indexId = indexId;
                request.locResult = locResult;

                // The request is saved before sending, so retrySignIn and retryAuthenticatedSignIn
                // can fetch it later through getRetryRequest.
                AttendanceSignInManager.getInstance().saveRequest(request);
                AppLogger.info("auto_sign_in", "收到自动签到广播: 签到位置纬度: " + lat + ", 经度: " + lon + ", add: "
                        + add + ", index; " + indexId + ", locResult: " + request.locResult);

                checkConnectionAndSignIn(request);
            }
        }
    }

    private void startSignIn(SignInRequest request) {
        // A second request that arrives while one is running is dropped after logging, not queued.
        if (isSigning) {
            AppLogger.info("auto_sign_in", "签到中...");
        } else {
            isSigning = true;
            AttendanceDataLoader.signIn(request, request.locResult, signInCallback);
        }
    }

    private void checkConnectionAndSignIn(final SignInRequest request) {
        ApplicationUtils.getAccount();
        // 判断连接状态，如果已连接就直接签到，否则在ticket不为空时尝试签到
        if (!ConnectManager.getInstance().isConnected2()) {
            // When disconnected, a non-null session is taken as enough to try. With no session,
            // the request is dropped and the saved copy stays for a later retry.
            if (ApplicationUtils.getSessionBytes() != null) {
                AppLogger.info("auto_sign_in", "没有处于连接状态 Ticket不为空 尝试签到");
                startSignIn(request);
            } else {
                AppLogger.info("auto_sign_in", "获有处于连接状态 Ticket为空");
            }
        } else {
            AppLogger.info("auto_sign_in", "处于连接状态, 开始进行签到");
            // 直接签到
            startSignIn(request);
        }
    }

    private void authenticateThenSignIn(final SignInRequest request, final byte[] ticket) {
        // verifySync is a blocking network call, so it runs on a new thread. startSignIn is then
        // called from that thread once verification succeeds.
        new Thread(new Runnable() {
            @Override
            public void run() {
                VerifyRequest pb = new VerifyRequest();
                pb.did = MoaApplication.getInstance2().getCurrentDid();
                pb.account = ApplicationUtils.getAccount();
                pb.ticket = ticket;
                pb.clientVersion = ActivityUtils.getVersionName(MoaApplication.getInstance2());
                try {
                    VerifyProtoNet.verifySync(pb, true, new Callback() {
                        @Override
                        public <T> void deliver(CallbackInfo<T> cbInfo) {
                            if (!cbInfo.error) {
                                AppLogger.info("auto_sign_in", "认证成功，开始签到");
                                startSignIn(request);
                            } else {
                                // 认证失败
                                AppLogger.info("auto_sign_in", "认证失败：" + cbInfo.errorCode);
                                LoginUtils handler = new LoginUtils();
                                // A failed verification goes to the login result handler, and no
                                // sign-in is attempted.
                                handler.handleLoginResult(true, cbInfo);
                            }
                        }
                    });
                } catch (IOException e) {
                    // An IOException ends the attempt after logging, with no retry.
                    e.printStackTrace();
                    AppLogger.logException("auto_sign_in", e);
                }
            }
        }).start();
    }


    /**
     * 发送新的签到请求
     */
    private void retrySignIn() {
        // With no saved request, nothing is retried.
        SignInRequest request = AttendanceSignInManager.getInstance().getRetryRequest();
        if (request != null) {//等待5s后进行新的签到请求
            try {
                // The sleep blocks whichever thread delivered the failed callback for 5 seconds.
                // An interrupt only shortens the wait, and the retry still runs.
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            AppLogger.info("auto_sign_in", "重试签到!!!");
            checkConnectionAndSignIn(request);
        }
    }

    /**
     * 发送新的签到请求(包含重新认证的过程)
     */
    private void retryAuthenticatedSignIn() {
        SignInRequest request = AttendanceSignInManager.getInstance().getRetryRequest();
        if (request != null) {
            AppLogger.info("auto_sign_in", "重试签到!!!");
            ApplicationUtils.getAccount();
            byte[] ticket = ApplicationUtils.getSessionBytes();
            // Re-authentication needs the session bytes as its ticket. Without them the retry is
            // skipped and only logged.
            if (ticket != null) {
                authenticateThenSignIn(request, ticket);
            } else {
                AppLogger.info("auto_sign_in", "Ticker不为空");
            }
        }
    }

    /**
     * 提示成功
     */
    public void notifySignInSuccess() {
        // 更新数据
        AttendanceDataLoader.loadToday();

        // 如果在前台 toast, 否则notification
        Context context = MoaApplication.getInstance2();
        // The data is reloaded first. If the app is in the background a notification is shown;
        // otherwise a toast is shown.
        if (ActivityUtils.isBackground(context)) {
            // 后台提示
            String msg = MoaApplication.getInstance2().getResources().getString(R.string.auto_sign_in_success_notify_title);
            showSignInNotification(msg);
            AppLogger.info("auto_sign_in", "在后台进行签到成功提示");
        } else {
            // 前台提示
            MoaApplication.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // This runs through the main handler, so the toast and the local broadcast
                    // happen on the main thread whatever thread delivered the result.
                    VerifyContextToast toast = VerifyContextToast.create(MoaApplication.getInstance2(), R.string.auto_sign_in_success_message);
                    toast.applyStyle();
                    toast.setGravityAndOffset(Gravity.CENTER, 0, 0);
                    toast.show();
                    FragmentUtils.sendLocalBroadcast(MoaApplication.getInstance2(), new Intent(BroadcastActions.ALERT_WORK_ATTENDANCE_CHANGE));
                }
            });
            AppLogger.info("auto_sign_in", "在前台进行签到成功提示");
        }
    }

    /**
     * 提示迟到
     */
    public void notifyLateSignIn(final long serverId, final long time, final long orderId,
                                 final String address, final int locType) {
        // 更新数据
        AttendanceDataLoader.loadToday();
        // 如果在前台 对话框, 否则notification
        Context context = MoaApplication.getInstance2();
        if (ActivityUtils.isBackground(context)) {
            // 后台提示
            String msg = MoaApplication.getInstance2().getResources().getString(R.string.auto_sign_in_late_notify_title);
            showSignInNotification(msg);
            // These keys are written only on the background path. They keep the late time, address
            // and location type, and set "is_not_warned" to true. The serverId and orderId are not
            // stored.
            MoaApplication.getInstance2().getKvStore().putLong("late_time", time);
            MoaApplication.getInstance2().getKvStore().putBoolean("is_not_warned", true);
            MoaApplication.getInstance2().getKvStore().putString("late_sign_address", address);
            MoaApplication.getInstance2().getKvStore().putInt("late_sign_loc_type", locType);
            AppLogger.info("auto_sign_in", "在后台进行签到迟到提示， 迟到位置: " + address);
        } else {
            // 前台提示
            MoaApplication.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The foreground path shows the dialog at once and stores nothing in the
                    // key-value store.
                    showLateDialog(serverId, time, orderId, address);
                    FragmentUtils.sendLocalBroadcast(MoaApplication.getInstance2(), new Intent(BroadcastActions.ALERT_WORK_ATTENDANCE_CHANGE));
                }
            });
            AppLogger.info("auto_sign_in", "在前台进行签到迟到提示！");
        }

    }


    private static void showLateDialog(final long serverId, final long time, final long orderId,
                                       final String address) {
        final MoaAlertDialog alertDialog = new MoaAlertDialog(MoaApplication.getInstance2());
        // The dialog is built on the application context, not an activity. The system-alert window
        // type is what lets it appear without an activity window.
        alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        alertDialog.setMessage(MoaApplication.getInstance2().getResources().getString(R.string.auto_sign_in_late_message));
        alertDialog.setPositiveText(MoaApplication.getInstance2().getResources().getString(R.string.auto_sign_in_late_confirm_text));
        alertDialog.setNegativeText(MoaApplication.getInstance2().getResources().getString(R.string.auto_sign_in_late_cancel_text));
        alertDialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 启动迟到签到页面
                Intent intentUnNormal = new Intent(MoaApplication.getInstance2(), WorkAttendanceUnNormalActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                // application context. The extras pass the late record through to that page.
                intentUnNormal.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentUnNormal.putExtra("time", time);
                intentUnNormal.putExtra("type", 4);
                intentUnNormal.putExtra("worktype", 0);
                intentUnNormal.putExtra("serverid", serverId);
                intentUnNormal.putExtra("address", address);
                intentUnNormal.putExtra("orderid", orderId);
                MoaApplication.getInstance2().startActivity(intentUnNormal);
                alertDialog.dismissDialog();
            }
        });
        alertDialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismissDialog();
            }
        });
        alertDialog.showDialog();
    }

    /**
     * 显示签到通知
     */
    public void showSignInNotification(String titleStr) {
        MoaApplication context = MoaApplication.getInstance2();
        long when = System.currentTimeMillis();
        Intent intent = new Intent(context, WorkAttendanceActivity.class);
        Intent receiverIntent = new Intent(context, PushNotificationOnClickReceiver.class);
        receiverIntent.setAction("android.intent.action.PUSH_NOTIFICATION_ON_CLICK_RECEIVER");
        receiverIntent.putExtra("key_push_intent", intent);
        // Each call takes the next request code, so every notification keeps its own
        // PendingIntent. With FLAG_UPDATE_CURRENT, a shared code would overwrite the wrapped
        // intent of earlier ones. A tap goes to PushNotificationOnClickReceiver, which receives
        // the WorkAttendanceActivity intent under "key_push_intent".
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, NotificationIds.pendingRequestCode++, receiverIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap largeImageBitmap = null;
        try {
            // A decode that runs out of memory is caught. The notification is still built, just
            // without a large icon.
            largeImageBitmap = FragmentUtils.decodeResource(context.getResources(), R.drawable.mipush_notification);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setAutoCancel(true)
                .setWhen(when)
                .setContentTitle("✔ " + titleStr)
                .setTicker(context.getResources().getString(R.string.push_ticker))
                .setContentIntent(
                        pendingIntent).setSmallIcon(R.drawable.mipush_small_notification)
                .setLights(0xff00ff00, 300, 1000).setPriority(NotificationCompat.PRIORITY_MAX);
        if (largeImageBitmap != null) {
            mBuilder.setLargeIcon(largeImageBitmap);
        }
        Notification notification = mBuilder.build();
        // The same notification id is passed on every call, for both success and late notices.
        FragmentUtils.showNotification(28672, notification);
    }
}
