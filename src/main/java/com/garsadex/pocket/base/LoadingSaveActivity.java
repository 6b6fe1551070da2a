/*
 * Base activity that manages one shared loading dialog for screens driven by load and logic
 * callbacks. Each show method creates a dialog only when none is on screen, so while one is
 * visible later calls are ignored and the first message stays. Most show and dismiss calls hop to
 * the UI thread through runOnUiThread, while showMessage and dismissLoadingSafely act on the
 * calling thread. onRefresh is the common dismiss path, used by onLoadStart, finish and onDestroy,
 * so a visible dialog is closed as the screen goes away.
 */
package com.garsadex.pocket.base;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.garsadex.pocket.common.LoadListener;
import com.garsadex.pocket.common.ViewCallback;
import com.garsadex.pocket.logics.LogicListener;
import com.garsadex.pocket.sangforwidget.dialog.LoadingDialog;
import com.garsadex.pocket.uin.common.ViewProvider;
import com.garsadex.pocket.uin.common.WindowHost;

public class LoadingSaveActivity extends FragmentActivity implements LoadListener, ViewCallback, LogicListener, ViewProvider, WindowHost {

    public LoadingDialog loadingDialog;

    // 低版本系统没有isDestroyed()，自行记录销毁状态
    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        destroyed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public boolean isActivityDestroyed() {
        // isDestroyed exists from API 17; older releases read the flag that onDestroy sets after
        // super.onDestroy.
        return Build.VERSION.SDK_INT >= 17 ? isDestroyed() : destroyed;
    }

    public boolean isLoadingShowing() {
        return (loadingDialog != null && loadingDialog.isShowing());
    }

    @Override
    protected void onDestroy() {
        if (isLoadingShowing()) {
            onRefresh();
        }
        super.onDestroy();
        destroyed = true;
    }

    public void showLoading(final int resId) {
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (loadingDialog == null || (loadingDialog != null && !loadingDialog.isShowing())) {
                        loadingDialog = LoadingDialog.showRes(LoadingSaveActivity.this, resId);
                    }
                }
            });
        }
    }

    @Override
    public void showError(final String message) {
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (loadingDialog == null || (loadingDialog != null && !loadingDialog.isShowing())) {
                        loadingDialog = LoadingDialog.show(LoadingSaveActivity.this, message);
                    }
                }
            });
        }
    }

    @Override
    public void showMessage(final String message) {
        // Runs on the calling thread with no hop, so it must be called from the UI thread; unlike
        // the posting methods it also skips once the activity is destroyed.
        if (!isFinishing() && !isActivityDestroyed()) {
            if (loadingDialog == null || (loadingDialog != null && !loadingDialog.isShowing())) {
                loadingDialog = LoadingDialog.show(LoadingSaveActivity.this, message);
            }
        }
    }

    public boolean isLoadingActive() {
        return !isFinishing() && (loadingDialog != null && loadingDialog.isShowing());
    }

    public void showProgress(final int resId) {
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the activity may start finishing between posting the
                    // task and running it.
                    if (!isFinishing()) {
                        if (loadingDialog == null || (loadingDialog != null && !loadingDialog.isShowing())) {
                            loadingDialog = LoadingDialog.showBlockingRes(LoadingSaveActivity.this, resId);
                        }
                    }
                }
            });
        }
    }

    public void showProgressMessage(final String msg) {
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loadingDialog == null || (loadingDialog != null && !loadingDialog.isShowing())) {
                        loadingDialog = LoadingDialog.showBlocking(LoadingSaveActivity.this, msg);
                    }
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        if (!isFinishing() && !isActivityDestroyed()) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Checked again when the task runs. When onRefresh is called on the UI thread,
                    // runOnUiThread runs the task at once, so finish dismisses the dialog before
                    // super.finish marks the activity as finishing.
                    if (!isFinishing() && (loadingDialog != null) && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            });
        }
    }
    
    /**
     * 在当前线程直接关闭Loading对话框,不切换到UI线程
     */
    public void dismissLoadingSafely() {
        // Same checks as onRefresh but dismisses right away, so the caller must already be on the
        // UI thread.
        if (!isFinishing() && !isActivityDestroyed()) {
            if(loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    public void finish() {
        if (isLoadingShowing()) {
            onRefresh();
        }
        super.finish();
    }

    public void showLoadingResource(final int messageRes) {
        // The string is looked up on the calling thread before posting, so an unknown resource id
        // throws here.
        final String message = getString(messageRes);
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Only an existing dialog is updated; if none was ever created the message is
                    // dropped.
                    if (loadingDialog != null) {
                        loadingDialog.showErrorAndDismiss(message);
                    }
                }
            });
        }
    }

    public void updateLoadingMessage(final String message) {
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (loadingDialog != null) {
                        loadingDialog.showErrorAndDismiss(message);
                    }
                }
            });
        }
    }

    @Override
    public void setTitle2(String title) {
        // Shows the title as the message of a blocking progress dialog.
        showProgressMessage(title);
    }

    public void showProgressResource(int title) {
        showProgress(title);
    }

    @Override
    public void onLoadStart() {
        // A new load closes any open dialog through onRefresh.
        onRefresh();
    }

    /**
     * These forward to the matching Activity methods so any subclass satisfies the ViewProvider
     * and WindowHost interfaces.
     */
    @Override
    public View getView2(int resId) {
        return findViewById(resId);
    }

    @Override
    public Window getWindow2() {
        return getWindow();
    }

    @Override
    public WindowManager getWindowManager2() {
        return getWindowManager();
    }
}
