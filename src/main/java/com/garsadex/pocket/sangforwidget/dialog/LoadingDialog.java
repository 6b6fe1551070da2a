/*
 * Progress dialog with a spinner and an optional message, using a normal or a blocking layout
 * chosen at construction. The static show methods build, fill and display it in one call. A
 * blocking dialog swallows the back key unless setBackKeyAllowed(true) was called, and it stays
 * blocking until dismissed. showErrorAndDismiss swaps the spinner for an error image and closes
 * the dialog after three seconds.
 */
package com.garsadex.pocket.sangforwidget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garsadex.procuratorate.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 加载弹框
 */
public class LoadingDialog extends Dialog {
    private TextView tipText;
    /**
     * Selects both the layout and the back-key handling; dismiss clears it.
     */
    private boolean blocking = false;
    private boolean allowBackKey = false;
    private Resources resources;
    private ProgressBar progressBar;

    public LoadingDialog(Context context) {
        super(context, R.style.popupDialog_Loading);
        resources = context.getResources();
        setupLayout(false);
    }

    public LoadingDialog(Context context, boolean blocking) {
        super(context, R.style.popupDialog_Loading);
        resources = context.getResources();
        this.blocking = blocking;
        setupLayout(blocking);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * The two branches differ only in layout and spinner drawable. Both look up the same ids, so
     * either layout must contain txt_tip and progressBar.
     */
    private void setupLayout(boolean blocking) {
        if (blocking) {
            setContentView(R.layout.layout_dialog_loading_data_action_1);
            tipText = (TextView) findViewById(R.id.txt_tip);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            progressBar.setIndeterminateDrawable(resources.getDrawable(R.drawable.daisy_loading_rotate));
        } else {
            setContentView(R.layout.layout_dialog_loading_data);
            tipText = (TextView) findViewById(R.id.txt_tip);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            progressBar.setIndeterminateDrawable(resources.getDrawable(R.drawable.original_loading_rotate));
        }

        setCanceledOnTouchOutside(false);
    }

    /**
     * A null or empty message hides the text view instead of leaving a blank line.
     */
    public void setMessage(String text) {
        tipText.setText(text);
        if (TextUtils.isEmpty(text)) {
            tipText.setVisibility(View.GONE);
        } else {
            tipText.setVisibility(View.VISIBLE);
        }
    }

    public void showErrorAndDismiss(String error) {
        // Clearing the indeterminate drawable removes the spinner image, so the error drawable set
        // as background is what shows.
        progressBar.setIndeterminateDrawable(null);
        progressBar.setBackgroundResource(R.drawable.tips_negative);
        setMessage(error);
        dismissLater();
    }

    public static LoadingDialog show(Context context, String message) {
        LoadingDialog progressDialog = new LoadingDialog(context);
        progressDialog.setMessage(message);
        progressDialog.show();
        return progressDialog;
    }


    public static LoadingDialog showRes(Context context, int messageResId) {
        LoadingDialog progressDialog = new LoadingDialog(context);
        progressDialog.setMessage(context.getResources().getString(messageResId));

        progressDialog.show();
        return progressDialog;
    }

    /**
     * The blocking variants use the second constructor with blocking set to true.
     */
    public static LoadingDialog showBlocking(Context context, String message) {
        LoadingDialog progressDialog = new LoadingDialog(context, true);
        progressDialog.setMessage(message);
        progressDialog.show();
        return progressDialog;
    }

    public static LoadingDialog showBlockingRes(Context context, int messageResId) {
        LoadingDialog progressDialog = new LoadingDialog(context, true);
        progressDialog.setMessage(context.getResources().getString(messageResId));
        progressDialog.show();
        return progressDialog;
    }

    private void dismissLater() {
        // The task runs on the Timer's own thread 3000 ms later. It dismisses the dialog only if
        // it is still showing, and then cancels the timer.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (LoadingDialog.this.isShowing()) {
                    LoadingDialog.this.dismiss();
                    timer.cancel();
                }
            }
        }, 3000l);
    }



    public void setBackKeyAllowed(boolean allowed){
        allowBackKey = allowed;
    }

    @Override
    public void dismiss() {
        // Clearing blocking lets the back key act normally if this dialog is shown again.
        if (blocking) {
            blocking = false;
        }
        super.dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning here without calling super means Dialog's own back-key handling never sees the
        // press while blocking and not allowed.
        if(keyCode == KeyEvent.KEYCODE_BACK && blocking && !allowBackKey){
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
