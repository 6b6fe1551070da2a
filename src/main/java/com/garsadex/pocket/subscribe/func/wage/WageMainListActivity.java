/*
 * Shows a paged list of wage records behind a password prompt. loadWages runs WageModel.fetchWages
 * on a single-thread executor and sends the result to onWagesLoaded on the UI thread, which
 * replaces the list on an initial load or refresh and appends to it on load-more. When the list
 * goes from empty to non-empty, the password dialog is shown. Back cannot close it, Cancel
 * finishes the activity, and only a successful verifyPassword dismisses it and sets pwdVerified.
 * wageList, showPrompt and pwdVerified are shared by these paths. Tapping a row marks it read,
 * requests its detail and opens WageInfoActivity.
 */
package com.garsadex.pocket.subscribe.func.wage;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.garsadex.procuratorate.R;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.mine.MineIntentManager;
import com.garsadex.pocket.sangforwidget.dialog.any.base.preset.DefaultDialogBuilder;
import com.garsadex.pocket.sangforwidget.dialog.any.part.wage.WageDialogPart;
import com.garsadex.pocket.sangforwidget.dialog.any.part.standard.MessagePart;
import com.garsadex.pocket.subscribe.SubscribeIntentManager;
import com.garsadex.pocket.subscribe.adapter.WageAdapter;
import com.garsadex.pocket.subscribe.common.BaseListActivity;
import com.garsadex.pocket.subscribe.func.SubscribeFuncMainPlugin;
import com.garsadex.pocket.subscribe.model.WageModel;
import com.garsadex.pocket.subscribe.vo.WageVo;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.KeyboardUtils2;
import com.garsadex.pocket.utils.ProgressDialogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 工资
 */
public class WageMainListActivity extends BaseListActivity {

    /**
     * Created in createAdapter and shared with WageAdapter. onWagesLoaded clears and appends to
     * this same list so the adapter sees the changes.
     */
    private List<WageVo> wageList;
    private WageVo selectedWage;
    private ExecutorService executor;
    private SubscribeFuncMainPlugin funcPlugin;

    // 输入密码
    private DefaultDialogBuilder passwordDialog; // 输入安全密码
    private MessagePart dialogContent; // 对话框内容
    private WageDialogPart passwordInput; // 安全密码

    /**
     * Stays false until verification succeeds. While it is false, onResume puts focus back on the
     * password field.
     */
    private boolean pwdVerified = false;
    /**
     * Set when the list first becomes non-empty and cleared once the dialog has been shown, so
     * each such transition prompts once.
     */
    public boolean showPrompt = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The executor and the dialog must exist before loadWages and onResume use them, so they
        // are created ahead of the first load.
        executor = Executors.newSingleThreadExecutor();
        setupDialog();
        listController.setPullLoadEnabled(true);
        funcPlugin = new SubscribeFuncMainPlugin(this, getIntent());
        // An initial load with id 0 that is not a refresh, so it shows the blocking progress
        // dialog.
        loadWages(0, false);
    }

    @Override
    public BaseAdapter createAdapter() {
        wageList = new ArrayList<WageVo>();
        return new WageAdapter(this, wageList);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!pwdVerified) {
            passwordInput.getInputField().requestFocus();
            // The keyboard is requested after a 500 ms delay, giving the window time to come up
            // before it is opened.
            passwordInput.getInputField().postDelayed(new Runnable() {
                public void run() {
                    KeyboardUtils2.showKeyboard(WageMainListActivity.this, passwordInput.getInputField());
                }
            }, 500);
        }
    }

    public void setupDialog() {
        dialogContent = new MessagePart(this);
        passwordInput = new WageDialogPart(this);
        passwordDialog = new DefaultDialogBuilder(this, false).withParts(dialogContent, passwordInput).finish();
        dialogContent.setText(R.string.input_pwd_alert);
        passwordDialog.getTitlePart().setTitle(R.string.input_pwd);
        passwordDialog.setCanceledOnTouchOutside(false);

        // Cancel closes the dialog and the whole activity, so wage data cannot be seen without the
        // password.
        passwordDialog.getButtonPart().setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordDialog.dismiss();
                WageMainListActivity.this.finish();
            }
        });

        passwordDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes only the back key, so the dialog cannot be dismissed that way. Other
                // keys pass through to the input.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });

        passwordDialog.getButtonPart().setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed before the check, so "   " counts as empty and shows a toast
                // instead of being sent.
                if (passwordInput.getInputField().getText().toString().trim().length() <= 0) {
                    showCenterToastById(R.string.validate_input_password);
                } else {
                    verifyPassword(passwordInput.getInputField().getText().toString().trim());
                }
            }
        });

        passwordInput.getForgetView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSecurityPage();
            }
        });

    }

    public void loadWages(final long lastId, final boolean isRefresh) {
        // After onDestroy shuts down the executor, calling execute would throw
        // RejectedExecutionException, so late load requests are dropped here.
        if (executor.isShutdown()) {
            return;
        }

        // Only the first non-refresh load shows the progress dialog. Pull-refresh and load-more
        // rely on the list's own indicators.
        if (!isRefresh && lastId <= 0) {
            // 不是刷新,要显示loading条
            ProgressDialogUtils.showProgress(this, 0);
        }
        executor.execute(new Runnable() {
            public void run() {
                // The fetch runs on the background thread, and its result is passed back through
                // runOnUiThread because the list, the dialog and the progress view must be changed
                // on the main thread.
                final Callback.CallbackInfo info = WageModel.fetchWages((int) lastId, 15);
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Progress and the refresh indicator are cleared whether the fetch
                        // succeeded or failed.
                        ProgressDialogUtils.dismissProgress();
                        listController.completePullRefresh();
                        onWagesLoaded(info, lastId, isRefresh);
                    }
                });
            }
        });
    }

    public void verifyPassword(final String pwd) {
        WageModel.verifyWagePassword(pwd, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> callbackInfo) {
                if (callbackInfo.error) {
                    // A wrong password gets its own message. Other error codes are mapped to text
                    // by ErrorMessages.
                    if (callbackInfo.errorCode == ErrorCodes.WRONG_PASSWORD) {
                        showCenterToastById(R.string.pwd_is_wrong);
                    } else {
                        String msg = new ErrorMessages().getErrorMessage(WageMainListActivity.this, callbackInfo.errorCode);
                        showCenterToast(msg);
                    }

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pwdVerified = true;
                            passwordDialog.dismiss();
                        }
                    });
                }

            }
        });
    }

    public void requestWageDetail(WageVo wage) {
        WageModel.fetchWageDetail(wage.id, wage.detailKey, wage.detailParam);
    }

    public void onWagesLoaded(Callback.CallbackInfo info, long lastId, boolean isRefresh) {
        // Results that arrive after the activity starts finishing are dropped.
        if (isFinishing()) {
            return;
        }
        if (info.error) {
            onLoadError(info, lastId);
        } else {
            List<WageVo> addList = info.dataList;
            // A null page is treated as an empty page.
            if (addList == null) {
                addList = new ArrayList<WageVo>();
            }
            if (wageList == null) {
                wageList = new ArrayList<WageVo>();
            }
            // The size is taken before any clear, so the prompt follows the earlier state. A first
            // load of 15 records goes from 0 to 15 and prompts, while a refresh of a 15-row list
            // keeps oldSize at 15 and does not.
            final int oldSize = wageList.size();

            // A zero cursor or a refresh replaces the contents. A positive cursor from load-more
            // appends.
            if (lastId <= 0 || isRefresh) {
                wageList.clear();
            }
            wageList.addAll(addList);

            if (oldSize <= 0 && wageList.size() > 0) {
                showPrompt = true;
            }

            clearController();

            // An empty page ends paging, and onRefreshData turns it back on.
            if (!CollectionUtils.isNotEmpty(addList)) {
                listController.setPullLoadEnabled(false);
            }

            if (!CollectionUtils.isNotEmpty(wageList)) {
                listController.completePullRefresh();
                listController.showEmptyView();
                listController.setEmptyText(R.string.none_content);
            } else {
                if (showPrompt) {
                    // If showing the dialog throws, the error is logged and the method returns
                    // before showPrompt is reset, so the next successful load tries again.
                    try {
                        passwordDialog.show();
                    } catch (Exception | Error e) {
                        AppLogger.info("WageMainListActivity", "弹窗异常." + Log.getStackTraceString(e));
                        return;
                    }
                    // Posted to the input field so focus and the keyboard are requested after the
                    // dialog has been attached, and skipped if the activity is finishing by then.
                    passwordInput.getInputField().post(new Runnable() {

                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                passwordInput.getInputField().requestFocus();
                                KeyboardUtils2.showKeyboard(WageMainListActivity.this, passwordInput.getInputField());
                            }
                        }
                    });
                    showPrompt = false;
                }

            }

        }
    }

    public void onLoadError(Callback.CallbackInfo info, long lastId) {
        // A failed first load with nothing on screen shows the failure view. Otherwise the
        // existing rows stay and only a toast is shown.
        if (lastId <= 0 && !CollectionUtils.isNotEmpty(wageList)) {
            listController.showLoadFailed();
            listController.completePullRefresh();
        } else {
            String msg = new ErrorMessages().getErrorMessage(this, info.errorCode);
            showCenterToast(msg);
        }
    }

    @Override
    public void onRetry() {
        listController.showEmptyView();
        loadWages(0, false);
    }

    @Override
    public void onRefreshData() {
        // Load-more is enabled again because an earlier empty page may have turned it off.
        listController.setPullLoadEnabled(true);
        loadWages(0, true);
    }

    @Override
    public void onLoadMoreData() {
        loadWages(lastWageId(), false);
    }

    public long lastWageId() {
        // The last row's id is the cursor for the next page. An empty list gives 0, which
        // loadWages treats as an initial load, so the list is cleared and the progress dialog is
        // shown.
        return CollectionUtils.isNotEmpty(wageList) ? wageList.get(wageList.size() - 1).id : 0;
    }

    @Override
    protected void onDestroy() {
        // The plugin's executor is shut down before super.onDestroy and this activity's own
        // executor after it. Any exception from that last shutdown is only printed.
        funcPlugin.shutdownExecutor();
        super.onDestroy();
        try {
            executor.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openSecurityPage() {
        MineIntentManager.openSecurity(this, false);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The row is marked read and the list is cleared through clearController before the detail
        // request and the navigation to the info screen.
        selectedWage = wageList.get(position);
        selectedWage.isRead = true;
        clearController();
        requestWageDetail(selectedWage);
        SubscribeIntentManager.openWageInfo(this, selectedWage);
    }
}
