/*
 * Static entry point for opening screens in the Mine section; it holds no state.
 */
package com.garsadex.pocket.mine;

import android.app.Activity;
import android.content.Intent;

import com.garsadex.pocket.base.LoadingSaveActivity;
import com.garsadex.pocket.mine.activity.forgetpwd.ForgetPwdActivity;

/**
 * 打开"我的"部分的界面.
 */
public final class MineIntentManager {

    private MineIntentManager() {
    }

    /**
     * 密码安全 (忘记密码, 以短信验证码重设): 能显示进度的界面先校验账号 (MinePasswordCheck),
     * 其余直接打开重设密码界面. finish 为打开后是否关闭当前界面.
     */
    public static void openSecurity(Activity activity, boolean finish) {
        if (activity instanceof LoadingSaveActivity) {
            MinePasswordCheck.verifyPassword((LoadingSaveActivity) activity, finish);
            return;
        }
        Intent intent = new Intent(activity, ForgetPwdActivity.class);
        // Tells the reset screen which activity opened it, by its fully qualified class name.
        intent.putExtra("from_activity", activity.getClass().getName());
        activity.startActivity(intent);
        // Finishing after startActivity leaves the new screen on top and removes the caller from
        // the back stack.
        if (finish) {
            activity.finish();
        }
    }
}
