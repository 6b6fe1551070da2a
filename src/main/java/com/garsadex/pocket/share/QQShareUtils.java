/*
 * Shares content to QQ and Qzone through the Tencent SDK, and sends plain text to QQ through an
 * Android send intent. Each public share method first checks that a QQ-family package is
 * installed; if none is, it shows a dialog and stops. Otherwise it fills a Bundle with title,
 * summary, target URL, app name and image keys, then passes it to doShareToQQ or doShareToQzone.
 * Those two methods start the SDK call on a new thread and bracket it with the application's
 * suppress and resume background-switch calls. The hosting Activity must forward its
 * onActivityResult to this object so tauthApi can receive the SDK result.
 */
package com.garsadex.pocket.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.garsadex.procuratorate.R;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.AppConstants2;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.FragmentUtils;
import com.garsadex.pocket.utils.StorageUtils2;

import java.io.File;
import java.util.ArrayList;

public class QQShareUtils extends ShareHelper
{
    /**
     * Its token is what qqShareApi is built with, so if createInstance returns null, qqShareApi
     * stays unset.
     */
    private com.tencent.connect.auth.QQAuth tencentAuth;

    /**
     * QQ分享
     */
    private com.tencent.tauth.Tencent tauthApi;

    /**
     * Used only by doShareToQQ; Qzone shares go through tauthApi instead.
     */
    private com.tencent.connect.share.QQShare qqShareApi;

    /**
     * Context for the dialogs, resources and cache files, and the Activity that the SDK share
     * calls are started from.
     */
    private Activity activity;

    public QQShareUtils(Activity activity) {
        tencentAuth = com.tencent.connect.auth.QQAuth.createInstance(AppConstants2.QQ_APP_ID, activity.getApplicationContext());
        tauthApi = com.tencent.tauth.Tencent.createInstance(AppConstants2.QQ_APP_ID, activity);
        if (tencentAuth != null)
            qqShareApi = new com.tencent.connect.share.QQShare(activity, tencentAuth.getQQToken());
        this.activity = activity;
    }

    /**
     * Must be called from the hosting Activity's onActivityResult, or tauthApi never gets the
     * share result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        tauthApi.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 分享app图标和邀请文字
     */
    public void shareApp() {

        // Unlike the other share methods, this one does no install check before building its
        // request.
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("targetUrl", AppConstants2.SHARE_TARGET_URL);

        // Element 0 of the array becomes the title and element 1 the summary.
        String[] msgInfo = getInviteTexts(activity);
        params.putString("title", msgInfo[0]);
        params.putString("summary", msgInfo[1]);
        params.putString("appName", activity.getString(R.string.app_name));

        // The logo is written to a cache file because the SDK takes the image as a file path in
        // "imageUrl", not as a Bitmap.
        Bitmap shareBitmap = FragmentUtils.decodeResource(activity.getResources(), com.garsadex.procuratorate.R.drawable.share_logo);
        String imagePath = "";
        if (shareBitmap != null) {
            File file = StorageUtils2.saveBitmapToCache(activity, shareBitmap);
            // A failed cache write stops the whole share instead of sending it without an image.
            if (file == null) {
                return;
            }
            imagePath = file.getAbsolutePath();
        }
        // When the logo cannot be decoded, imagePath stays empty and the request goes out with no
        // "imageUrl" key.
        if (!TextUtils.isEmpty(imagePath))
            params.putString("imageUrl", imagePath);

        doShareToQQ(params);

    }

    /**
     * 分享到qq
     */
    public void shareToQQ(String title, String summary, String targetUrl, Bitmap bitmap) {
        // QQ sharing is attempted if any one of these four packages passes isAppInstalled; the
        // dialog appears only when all four fail.
        if (!isAppInstalled(activity, "com.tencent.mobileqqi") && !isAppInstalled(activity, "com.tencent.qqlite")
                && !isAppInstalled(activity, "com.tencent.mobileqq") && !isAppInstalled(activity, "com.qzone")) {
            new AlertDialog.Builder(activity).setMessage(com.garsadex.procuratorate.R.string.no_install_qq)
                    .setNegativeButton(com.garsadex.procuratorate.R.string.ok, null).show();

        } else {
            final Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("title", title);
            params.putString("summary", summary);
            params.putString("appName", activity.getString(R.string.app_name));
            params.putString("targetUrl", targetUrl);
            // The image is optional; with a null bitmap the request has no "imageUrl". A non-null
            // bitmap whose cache write fails ends the call without sharing.
            if (bitmap != null) {
                File file = StorageUtils2.saveBitmapToCache(activity, bitmap);
                if (file == null) {
                    return;
                }
                String imageStr = file.getAbsolutePath();
                if (!TextUtils.isEmpty(imageStr))
                    params.putString("imageUrl", imageStr);
            }

            doShareToQQ(params);

        }
    }

    /** 分享到qq */
    public void shareTextAndUrl(String title, String msg) {

        if (!isAppInstalled(activity, "com.tencent.mobileqqi") && !isAppInstalled(activity, "com.tencent.qqlite")
                && !isAppInstalled(activity, "com.tencent.mobileqq") && !isAppInstalled(activity, "com.qzone")) {
            new AlertDialog.Builder(activity).setMessage(com.garsadex.procuratorate.R.string.no_install_qq)
                    .setNegativeButton(com.garsadex.procuratorate.R.string.ok, null).show();

        } else {
            int index = msg.indexOf("http");
            String url = "";
            String summary = "";
            // If msg has no "http", both url and summary stay empty but the share still goes
            // ahead.
            if (index != -1) {
                url = msg.substring(index, msg.length());
                // When the URL starts at index 0 there is no text before it, so the summary is
                // empty and substring(0, -1) is never reached.
                summary = index > 0 ? msg.substring(0, index - 1) : "";
            }

            Bitmap shareBitmap = FragmentUtils.decodeResource(activity.getResources(), com.garsadex.procuratorate.R.drawable.share_logo);
            String imagePath = "";
            if (shareBitmap != null) {
                File file = StorageUtils2.saveBitmapToCache(activity, shareBitmap);
                if (file == null) {
                    return;
                }
                imagePath = file.getAbsolutePath();
            }

            final Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("targetUrl", url);
            params.putString("title", title);
            params.putString("summary", summary);
            params.putString("appName", activity.getString(R.string.app_name));

            if (!TextUtils.isEmpty(imagePath))
                params.putString("imageUrl", imagePath);

            doShareToQQ(params);
        }
    }

    /**
     * 分享到qqzone
     */
    public void shareImageToQzone(String title, String msg) {
        // The Qzone check covers three packages (no qqlite) and uses its own dialog message.
        if (!isAppInstalled(activity, "com.tencent.mobileqqi") && !isAppInstalled(activity, "com.tencent.mobileqq")
                && !isAppInstalled(activity, "com.qzone")) {
            new AlertDialog.Builder(activity).setMessage(com.garsadex.procuratorate.R.string.no_install_qq_and_qzone)
                    .setNegativeButton(com.garsadex.procuratorate.R.string.ok, null).show();

        } else {
            int index = msg.indexOf("http");
            String url = "";
            String summary = "";
            if (index != -1) {
                url = msg.substring(index, msg.length());
                // The same split as in shareTextAndUrl.
                summary = index > 0 ? msg.substring(0, index - 1) : "";
            }
            Bitmap shareBitmap = FragmentUtils.decodeResource(activity.getResources(), com.garsadex.procuratorate.R.drawable.share_logo);
            // Qzone takes "imageUrl" as a list of paths, so the single logo path goes into a list;
            // the list stays empty when the logo cannot be decoded.
            ArrayList<String> imageList = new ArrayList<String>();
            if (shareBitmap != null) {
                File file = StorageUtils2.saveBitmapToCache(activity, shareBitmap);
                if (file == null) {
                    return;
                }
                imageList.add(file.getAbsolutePath());
            }

            final Bundle params = new Bundle();
            // This method sends req_type 0, while shareImagesToQzone sends 1 for the same Qzone
            // call.
            params.putInt("req_type", 0);
            params.putString("targetUrl", url);
            params.putString("title", title);
            params.putString("summary", summary);

            params.putStringArrayList("imageUrl", imageList);
            params.putString("appName", activity.getString(R.string.app_name));
            doShareToQzone(params);

        }
    }

    /**
     * 分享多图到qzone
     */
    public void shareImagesToQzone(String title, String msg, String targetUrl, ArrayList<String> pathList) {
        if (!isAppInstalled(activity, "com.tencent.mobileqqi") && !isAppInstalled(activity, "com.tencent.mobileqq")
                && !isAppInstalled(activity, "com.qzone")) {
            new AlertDialog.Builder(activity).setMessage(com.garsadex.procuratorate.R.string.no_install_qq_and_qzone)
                    .setNegativeButton(com.garsadex.procuratorate.R.string.ok, null).show();

        } else {
            final Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("title", title);
            params.putString("summary", msg);

            params.putString("targetUrl", targetUrl);

            // A null pathList becomes an empty list so that "imageUrl" is always present as a
            // list.
            if (pathList == null) {
                pathList = new ArrayList<String>();
            }
            params.putStringArrayList("imageUrl", pathList);
            doShareToQzone(params);
        }
    }

    /**
     * Each call starts its own thread; the Bundle is final so the Runnable can capture it.
     */
    private void doShareToQQ(final Bundle params) {

        new Thread(new Runnable() {

            @Override
            public void run() {
                // Every listener outcome below calls resumeBackgroundSwitch, so each suppress here
                // is paired with one resume once the SDK reports back.
                MoaApplication.getInstance2().suppressBackgroundSwitch();
                qqShareApi.shareToQQ(activity, params, new com.tencent.tauth.IUiListener() {

                    @Override
                    public void onCancel() {
                        MoaApplication.getInstance2().resumeBackgroundSwitch();
                        AppLogger.info("QQShareUtils", "oncancel");
                    }

                    @Override
                    public void onComplete(Object response) {
                        MoaApplication.getInstance2().resumeBackgroundSwitch();
                        AppLogger.info("QQShareUtils", "onComplete: " + response.toString());
                    }

                    @Override
                    public void onError(com.tencent.tauth.UiError error) {
                        MoaApplication.getInstance2().resumeBackgroundSwitch();
                        // Only the error message is logged.
                        AppLogger.info("QQShareUtils", "onError: " + error.errorMessage);
                    }
                });
            }

        }).start();

    }

    /**
     * When tauthApi is null, the call does nothing: no thread starts and no listener fires.
     */
    private void doShareToQzone(final Bundle params) {
        if (tauthApi != null) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    MoaApplication.getInstance2().suppressBackgroundSwitch();
                    tauthApi.shareToQzone(activity, params, new com.tencent.tauth.IUiListener() {

                        @Override
                        public void onCancel() {
                            MoaApplication.getInstance2().resumeBackgroundSwitch();
                            AppLogger.info("QQShareUtils", "oncancel");
                        }

                        @Override
                        public void onComplete(Object response) {
                            MoaApplication.getInstance2().resumeBackgroundSwitch();
                            AppLogger.info("QQShareUtils", "onComplete: " + response.toString());
                        }

                        @Override
                        public void onError(com.tencent.tauth.UiError error) {
                            MoaApplication.getInstance2().resumeBackgroundSwitch();
                            AppLogger.info("QQShareUtils", "onError: " + error.errorMessage);
                        }
                    });
                }

            }).start();

        }

    }

    /**
     * Static and independent of the SDK, it sends text/plain straight to a named QQ activity.
     */
    public static void shareTextToQQ(Activity act, String text) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setType("text/plain");
        try {
            String packageName = "com.tencent.mobileqq";
            String className = "com.tencent.mobileqq.activity.JumpActivity";
            intent.setClassName(packageName, className);
            // The chooser is titled "qq" and wraps an intent already bound to one component.
            Intent chooser = Intent.createChooser(intent, "qq");
            if (chooser != null) {
                act.startActivity(chooser);
            }

        } catch (Exception ex_qq) {
            // If starting the chooser throws, the same explicit intent is started directly, and
            // any exception from this second call is not caught.
            act.startActivity(intent);

        }
    }
}
