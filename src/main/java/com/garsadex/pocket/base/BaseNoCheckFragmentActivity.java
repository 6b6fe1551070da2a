/*
 * Base activity for screens that skip the login check. It closes itself on ACTION_FINISHED and
 * hides the soft keyboard when a touch lands outside the focused text field. It also offers
 * centered toasts, loading-dialog messages and lookup of error strings. On resume it finishes when
 * the application reports its receiver as registered, and otherwise makes sure the sync service is
 * running.
 */
package com.garsadex.pocket.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.sangforwidget.dialog.LoadingDialog;
import com.garsadex.pocket.sangforwidget.toast.VerifyToast;
import com.garsadex.pocket.utils.BroadcastUtils;
import com.garsadex.pocket.utils.KeyboardUtils2;

/* 不检测登录的FragmentActivity
 * 主要是给一些不需要登录检测的界面用的
 */
public class BaseNoCheckFragmentActivity extends ImmersiveActivity {

    /**
     * Turns resource ids into text for resolveString.
     */
    protected ErrorMessages commonHelper = new ErrorMessages();

    // 加载进度条
    protected LoadingDialog progressDialog;

    /* 是否需要在点击其它地方时, 隐藏输入法 */
    protected boolean hideKeyboardOnTouch = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.info("", String.format("\u8fdb\u5165 %s \u754c\u9762", this.getClass().getSimpleName()));

        // Must stay paired with the unregister call in onDestroy.
        BroadcastUtils.register(this, finishReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastUtils.unregister((Context) this, finishReceiver);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            // Focus is checked for null before the bounds test, so nothing is hidden when no view
            // has focus.
            if (hideKeyboardOnTouch && view != null && isTouchOutsideEditText(view, event)) {
                hideSoftInput(view.getWindowToken());
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 判断页面点击事件是否发生在编辑框外<br>
     * <b>描述：</b><br>
     * 首先判断界面是否有EditText，如果有，则<br>
     * 1.获取当前EditText元素的左上角坐标，获取点击坐标与其比较，<br>
     * 2.获取元素宽高，判断点击事件是否在该元素范围里，如果不在范围里则隐藏软键盘<br>
     */
    protected boolean isTouchOutsideEditText(View view, MotionEvent ev) {
        // Same strict bounds test as in the login-checking base: a touch on the edge counts as
        // outside, and a view that is not an EditText gives false.
        if (null != view && view instanceof EditText) {
            int[] location = { 0, 0 };
            view.getLocationInWindow(location);
            int left = location[0], top = location[1], bottom = top + view.getHeight(), right = left + view.getWidth();
            if (!(ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom))
                return true;
        }
        return false;

    }

    /**
     * 关闭输入法<br>
     * <b>描述：</b><br>
     * 获取焦点后将输入法隐藏<br>
     */
    protected void hideSoftInput(IBinder token) {
        if (null != token) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    // 加载框提示
    @Override
    public void updateLoadingMessage(final String message) {
        // Posted to the UI thread, so it may be called from a worker thread. It does nothing while
        // progressDialog is null; otherwise the message goes to showErrorAndDismiss.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != progressDialog) {
                    progressDialog.showErrorAndDismiss(message);
                }
            }
        });
    }

    // Toast
    public void showCenterToast(final String errorString) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Both overloads run on the UI thread, so any thread may call them, and they hide
                // the keyboard before showing the toast.
                KeyboardUtils2.hideKeyboard(BaseNoCheckFragmentActivity.this);
                final VerifyToast toast = VerifyToast.makeText(BaseNoCheckFragmentActivity.this, errorString);
                toast.setGravityAndOffset(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    // Toast
    public void showCenterToast(final int resID) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                KeyboardUtils2.hideKeyboard(BaseNoCheckFragmentActivity.this);
                final VerifyToast toast = VerifyToast.makeText(BaseNoCheckFragmentActivity.this, resID);
                toast.setGravityAndOffset(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    // 根据资源Id获取资源字符串
    public String resolveString(int id) {
        // Delegates to ErrorMessages, with this activity as the context.
        return commonHelper.resolveErrorString(this, id);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses the same registered-receiver test as checkLogin in the login base. Unlike that
        // method, this one only finishes and sends no broadcast.
        if (MoaApplication.getInstance2().isReceiverRegistered()) {
            finish();
        } else {
            if (null != MoaApplication.getInstance2().getSyncService())
                MoaApplication.getInstance2().getSyncService().ensureSyncRunning();
        }
    }

    /** 检测页面中使用的子Activity，如果子Activity退出，则父Activity也退出.<br> */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (BroadcastActions.ACTION_FINISHED.equals(intent.getAction())) {
                finish();
            }
        }
    };

    /**
     * 是否需要在点击其它地方时, 隐藏输入法
     */
    public void setHideKeyboardOnTouch(boolean enable) {
        hideKeyboardOnTouch = enable;
    }

}
