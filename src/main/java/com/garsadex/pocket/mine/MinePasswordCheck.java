/*
 * Checks the user's password through MinePasswordVerifier and reacts on the UI thread. On success
 * it opens ForgetPwdActivity and tells it which activity asked. On failure it shows a centered
 * toast. A progress message is shown before the check starts. The callback does nothing if the
 * activity has since finished or been destroyed. openEditPrivileges separately launches the
 * privileges editor for a result.
 */
package com.garsadex.pocket.mine;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;

import com.garsadex.pocket.base.LoadingSaveActivity;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.mine.activity.forgetpwd.ForgetPwdActivity;
import com.garsadex.pocket.mine.activity.homepage.HomePageEditPrivilegesActivity;
import com.garsadex.pocket.mine.service.MinePasswordVerifier;
import com.garsadex.pocket.sangforwidget.toast.VerifyToast;
import com.garsadex.procuratorate.R;

/**
 * 验证密码
 */
public class MinePasswordCheck {

    /**
     * 验证密码
     *
     * @param activity
     * @param finish   成功验证后是否finish掉当前界面
     */
    public static void verifyPassword(final LoadingSaveActivity activity, final boolean finish) {
        // Shows the progress message with empty text before the asynchronous check, so the user
        // sees activity while waiting.
        activity.showProgressMessage("");
        MinePasswordVerifier.verify(new Callback() {

            @Override
            public <T> void deliver(final CallbackInfo<T> info) {
                // The callback can arrive after the user has left the screen; touching a finishing
                // or destroyed activity here would start screens or show toasts for a dead UI.
                if (activity.isFinishing() || activity.isActivityDestroyed()) {
                    return;
                }
                // Called on the callback's thread, before the work is posted to the UI thread.
                activity.onRefresh();
                // startActivity, finish and the toasts are posted here because deliver is not
                // assumed to run on the main thread.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (!info.error) {
                            Intent intent = new Intent(activity, ForgetPwdActivity.class);
                            // Passes the caller's fully qualified class name, so ForgetPwdActivity
                            // can tell which screen it was opened from.
                            intent.putExtra("from_activity", activity.getClass().getName());
                            activity.startActivity(intent);
                            if (finish) {
                                activity.finish();
                            }
                        } else {
                            // Too many retries gets its own fixed message; every other code is
                            // turned into text by ErrorMessages.
                            if (info.errorCode == ErrorCodes.PASSWORD_RETRY_EXCEEDED) {
                                VerifyToast toast = VerifyToast.makeText(activity, R.string.error_passwd_more);
                                toast.setGravityAndOffset(Gravity.CENTER, 0, 0);
                                toast.show();
                            } else {
                                ErrorMessages em = new ErrorMessages();
                                VerifyToast toast = VerifyToast.makeText(activity, em.resolveErrorString(activity, info.errorCode));
                                toast.setGravityAndOffset(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        }
                    }
                });
            }
        });
    }

    public static void openEditPrivileges(Activity activity) {
        Intent intentQx = new Intent(activity, HomePageEditPrivilegesActivity.class);
        // Uses request code 1, so the caller's onActivityResult must check for 1 to pick up the
        // result.
        activity.startActivityForResult(intentQx, 1);
    }

}
