package com.garsadex.pocket.base;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.garsadex.pocket.sangforwidget.dialog.LoadingDialog;

/**
 * Base fragment of the old screens: one loading dialog per fragment and toast helpers that post to
 * the UI thread, so they may be called from background callbacks. All of them do nothing once the
 * fragment is detached.
 */
public class BaseFragment extends Fragment {

    protected LoadingDialog loadingDialog;

    private boolean isHostGone() {
        Activity activity = getActivity();
        return activity == null || activity.isFinishing();
    }

    private void runOnUi(Runnable runnable) {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(runnable);
        }
    }

    private void showLoadingText(final String message, final boolean blocking) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (isHostGone()) {
                    return;
                }
                // A second request while a dialog is showing only changes its text.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.setMessage(message);
                } else {
                    loadingDialog = blocking ? LoadingDialog.showBlocking(getActivity(), message)
                            : LoadingDialog.show(getActivity(), message);
                }
            }
        });
    }

    public void showLoading(int resId) {
        if (!isHostGone()) {
            showLoadingText(getActivity().getString(resId), false);
        }
    }

    public void showLoading(String message) {
        showLoadingText(message, false);
    }

    public void showLoadingDialog(String message) {
        showLoadingText(message, false);
    }

    /** Like showLoading, but the dialog can not be cancelled by the user. */
    public void showProgress(int resId) {
        if (!isHostGone()) {
            showLoadingText(getActivity().getString(resId), true);
        }
    }

    public void dismissLoading() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                loadingDialog = null;
            }
        });
    }

    public void dismissLoadingDialog() {
        dismissLoading();
    }

    public void hideLoading() {
        dismissLoading();
    }

    public void dismissProgress() {
        dismissLoading();
    }

    /** Closes the loading dialog (if any) and shows the message in it before it goes. */
    public void showError(final int resId) {
        if (isHostGone()) {
            return;
        }
        final String message = getActivity().getString(resId);
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.showErrorAndDismiss(message);
                } else {
                    toastText(message);
                }
            }
        });
    }

    public void showAlert(int resId) {
        showError(resId);
    }

    public void toastText(final String text) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (!isHostGone()) {
                    Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void toast(int resId) {
        if (!isHostGone()) {
            toastText(getActivity().getString(resId));
        }
    }

    public void showToast(int resId) {
        toast(resId);
    }

    public void showToastText(String text) {
        toastText(text);
    }

    public void showMessage(int resId) {
        toast(resId);
    }

    public void showMessage(String message) {
        toastText(message);
    }

    public void showErrorToast(int resId) {
        dismissLoading();
        toast(resId);
    }

    @Override
    public void onDestroy() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
        super.onDestroy();
    }
}
