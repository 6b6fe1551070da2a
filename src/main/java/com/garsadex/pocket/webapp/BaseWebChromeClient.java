/*
 * Chrome client that shows JavaScript alerts as native dialogs and sends page file-upload requests
 * to a system content picker. Each chooser path stores the page's callback on the hosting
 * LightAppBaseActivity, using uploadCallback for the openFileChooser overloads and
 * uploadCallbackLollipop for onShowFileChooser. Every path starts the picker with request code
 * 30583, so the activity's result for that code can be matched to the stored callback. Without a
 * LightAppBaseActivity host, no chooser is opened.
 */
package com.garsadex.pocket.webapp;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.garsadex.pocket.utils.IntentUtils;
import com.garsadex.procuratorate.R;

public class BaseWebChromeClient extends WebChromeClient {
    /**
     * Stays null when the context is not a LightAppBaseActivity, and every chooser method then
     * returns early.
     */
    private LightAppBaseActivity activity;

    public BaseWebChromeClient(Context ctx) {
        if (ctx instanceof LightAppBaseActivity) {
            activity = (LightAppBaseActivity) ctx;
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        AlertDialog.Builder b2 = new AlertDialog.Builder(view.getContext());
        b2.setTitle(R.string.tip).setMessage(message)
                .setPositiveButton(R.string.ok, null);
        // The result is confirmed before the dialog appears, so the page's script resumes at once
        // instead of waiting for the OK tap.
        result.confirm();
        // The base isHostFinishing always returns false, so the dialog is skipped only when a
        // subclass reports that its host is going away.
        if (!isHostFinishing()) {
            b2.show();
        }
        return true;
    }

    protected boolean isHostFinishing() {
        return false;
    }

    /**
     * The one-argument form has no accept type and opens an image-only picker.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        if (activity == null) {
            return;
        }
        activity.uploadCallback = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        IntentUtils.startActivityForResultSafe(activity, Intent.createChooser(i, "File Chooser"), 30583);
    }

    /**
     * Unlike the other overloads, this one offers every MIME type and ignores acceptType; the raw
     * callback goes into the same uploadCallback field.
     */
    public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
        if (activity == null) {
            return;
        }
        activity.uploadCallback = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        IntentUtils.startActivityForResultSafe(activity, Intent.createChooser(i, "File Browser"), 30583);
    }

    /**
     * Both acceptType and capture are ignored; it opens the same image-only picker as the
     * one-argument form.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        if (activity == null) {
            return;
        }
        activity.uploadCallback = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        IntentUtils.startActivityForResultSafe(activity, Intent.createChooser(i, "File Chooser"), 30583);
    }

    @TargetApi(21)
    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        if (activity == null) {
            return false;
        }
        // A callback still pending from an earlier request is answered with null, ending that
        // request as cancelled before the new one replaces it.
        if (activity.uploadCallbackLollipop != null) {
            activity.uploadCallbackLollipop.onReceiveValue(null);
            activity.uploadCallbackLollipop = null;
        }
        activity.uploadCallbackLollipop = filePathCallback;

        // The intent comes from the page's own chooser parameters, so accept types here are not
        // fixed as in the overloads above.
        Intent intent = fileChooserParams.createIntent();
        try {
            activity.startActivityForResult(intent, 30583);
        } catch (ActivityNotFoundException e) {
            // Returning false means the callback must not be used, so the field is cleared to keep
            // it from being answered later.
            activity.uploadCallbackLollipop = null;
            return false;
        }
        return true;
    }
}
