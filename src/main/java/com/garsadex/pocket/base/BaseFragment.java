package com.garsadex.pocket.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.garsadex.pocket.IM.activity.ImListVO;
import com.garsadex.pocket.sangforwidget.dialog.LoadingDialog;
import com.garsadex.pocket.utils.BroadcastUtils;

import java.util.List;

/**
 * Base fragment of the old screens: one loading dialog per fragment and toast helpers that post to
 * the UI thread, so they may be called from background callbacks. All of them do nothing once the
 * fragment is detached.
 */
public class BaseFragment extends Fragment {

    protected LoadingDialog loadingDialog;

    /** The receiver of createActionReceiver(), registered for getActionName() while the fragment lives. */
    private BroadcastReceiver actionReceiver;

    /** The broadcast action this fragment listens to, or null for none. */
    public String getActionName() {
        return null;
    }

    /** The receiver registered for getActionName(); only asked for when that is not null. */
    public BroadcastReceiver createActionReceiver() {
        return null;
    }

    /** Whether onAutoLoad() runs each time the fragment resumes; fragments that load themselves say false. */
    public boolean isAutoLoad() {
        return true;
    }

    /** Loads the fragment's data on resume when isAutoLoad() is true. */
    protected void onAutoLoad() {
    }

    /** Shows the fragment's unread count on its host's tab; fragments that count unread items say how. */
    public void refreshUnreadCount() {
    }

    /** Shows the conversations its host hands over; conversation list fragments say how. */
    public void setData(List<ImListVO> data) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String action = getActionName();
        if (action != null) {
            actionReceiver = createActionReceiver();
            if (actionReceiver != null) {
                BroadcastUtils.register(actionReceiver, new IntentFilter(action));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isAutoLoad()) {
            onAutoLoad();
        }
    }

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
        if (actionReceiver != null) {
            BroadcastUtils.unregister(actionReceiver);
            actionReceiver = null;
        }
        super.onDestroy();
    }
}
