/*
 * Holds one pending native call at a time. A caller that opened another screen stores its type,
 * its callback, itself and an optional extra with setTempCallback, and onActivityResult hands the
 * answer back once, converted by toResult. The page's file chooser result bypasses that slot and
 * goes straight to whichever upload callbacks are set. runAfterPrecheck runs precheckedTask at
 * most once per assignment. The two image workers are built on first use and then reused.
 */
package com.garsadex.pocket.webapp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.bitmapfun.ImageFetcherBuilder;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.location.GarsadexLocationClient;
import com.garsadex.pocket.photo.CameraPhotoHouse;
import com.garsadex.pocket.webapp.caller.FetchBaseCaller;
import com.garsadex.pocket.webapp.caller.NativeCallbackType;
import com.garsadex.pocket.webapp.caller.VoiceRecordCaller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Host screen of a light app page. Keeps what the JS bridge callers need from the screen: the
 * pending native call (a caller waiting for another screen's result), the file chooser callbacks
 * of the web page, image workers and the location client.
 */
public class LightAppBaseActivity extends BaseFragmentActivity {
    /** Request code of the page's file chooser (BaseWebChromeClient). */
    public static final int REQUEST_FILE_CHOOSER = 30583;
    /**
     * typeOf maps each of these request codes to one NativeCallbackType, so every code must stay
     * distinct from the others and from REQUEST_FILE_CHOOSER, or a result would reach the wrong
     * caller.
     */
    public static final int REQUEST_SELECT_PERSON = 22;
    public static final int REQUEST_TAKE_PHOTO = 8481;
    public static final int REQUEST_SELECT_PHOTO = 8482;
    public static final int REQUEST_VOICE_RECORD = 8484;
    public static final int REQUEST_BAR_CODE_SCAN = 8485;

    /** Extras the picked photos, the recorded voice and the scanned code come back in. */
    public static final String EXTRA_PHOTO_PATHS = "extra_net_add";
    public static final String EXTRA_VOICE_FILE = "file";
    public static final String EXTRA_VOICE_MSECS = "msecs";
    public static final String EXTRA_SCAN_RESULT = "CODE_RESULT";

    public ValueCallback<Uri> uploadCallback;
    public ValueCallback<Uri[]> uploadCallbackLollipop;

    /**
     * The slot holds one call: a second setTempCallback before the first screen answers replaces
     * it, and only the latest caller can then be answered.
     */
    private NativeCallbackType pendingType;
    private ResultCallback pendingCallback;
    private FetchBaseCaller pendingCaller;
    private Object pendingExtra;

    /** Work a page may hold back until its own checks passed (see PrecheckedRunCaller). */
    protected Runnable precheckedTask;

    private ImageWorker imageWorker;
    private ImageWorker largeImageWorker;

    public void setTempCallback(NativeCallbackType type, ResultCallback callback, FetchBaseCaller caller) {
        setTempCallback(type, callback, caller, null);
    }

    public void setTempCallback(NativeCallbackType type, ResultCallback callback, FetchBaseCaller caller, Object extra) {
        pendingType = type;
        pendingCallback = callback;
        pendingCaller = caller;
        pendingExtra = extra;
    }

    public void runAfterPrecheck() {
        // The task is taken and the field cleared before posting, so a second call does nothing
        // until precheckedTask is set again.
        final Runnable task = precheckedTask;
        precheckedTask = null;
        if (task != null) {
            // runOnUiThread runs the task at once when already on the UI thread and posts it
            // otherwise.
            runOnUiThread(task);
        }
    }

    public ImageWorker getImageWorker() {
        if (imageWorker == null) {
            // Built on first use; later calls return the same worker.
            imageWorker = new ImageFetcherBuilder(this).build();
        }
        return imageWorker;
    }

    public ImageWorker getLargeImageWorker() {
        if (largeImageWorker == null) {
            // A separate worker from imageWorker, made by the same builder call, so the two never
            // share one instance.
            largeImageWorker = new ImageFetcherBuilder(this).build();
        }
        return largeImageWorker;
    }

    public GarsadexLocationClient getLocationClient() {
        return GarsadexLocationClient.getInstance(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The file chooser code is handled first and returns, so it never reaches or clears the
        // pending native call.
        if (requestCode == REQUEST_FILE_CHOOSER) {
            onFileChosen(resultCode, data);
            return;
        }
        NativeCallbackType type = typeOf(requestCode);
        // The answer is ignored unless the code maps to a type, that type is the pending one, and
        // a caller is waiting; e.g. a scan result arriving while a photo pick is pending is
        // dropped, and the photo slot stays set.
        if (type == null || type != pendingType || pendingCaller == null) {
            return;
        }
        FetchBaseCaller caller = pendingCaller;
        ResultCallback callback = pendingCallback;
        Object extra = pendingExtra;
        // The slot is cleared before onResult runs, so the caller can store a new pending call
        // from inside onResult without it being wiped afterwards.
        setTempCallback(null, null, null, null);
        // A cancelled screen hands null over; each caller answers the page for that case.
        caller.onResult(resultCode == Activity.RESULT_OK ? toResult(type, data, extra) : null, callback);
    }

    private static NativeCallbackType typeOf(int requestCode) {
        switch (requestCode) {
            case REQUEST_SELECT_PERSON:
                return NativeCallbackType.SELECT_PERSON;
            case REQUEST_TAKE_PHOTO:
                return NativeCallbackType.TAKE_PHOTO;
            case REQUEST_SELECT_PHOTO:
                return NativeCallbackType.SELECT_PHOTO;
            case REQUEST_VOICE_RECORD:
                return NativeCallbackType.VOICE_RECORD;
            case REQUEST_BAR_CODE_SCAN:
                return NativeCallbackType.BAR_CODE_SCAN;
            default:
                return null;
        }
    }

    /** Turns another screen's answer into what the waiting caller's onResult expects. */
    private Object toResult(NativeCallbackType type, Intent data, Object extra) {
        switch (type) {
            case TAKE_PHOTO: {
                // TAKE_PHOTO reads its path from the CameraPhotoHouse extra given to
                // setTempCallback, not from the Intent; a missing extra or path yields an empty
                // list.
                String path = extra instanceof CameraPhotoHouse ? ((CameraPhotoHouse) extra).getFilePath() : null;
                return path != null ? Collections.singletonList(path) : new ArrayList<String>();
            }
            case SELECT_PHOTO: {
                List<String> paths = data != null ? data.getStringArrayListExtra(EXTRA_PHOTO_PATHS) : null;
                // An empty list, not null, stands for no pictures.
                return paths != null ? paths : new ArrayList<String>();
            }
            case VOICE_RECORD: {
                // Without an Intent there is no file to report, so null is passed on, just as for
                // a cancelled screen.
                if (data == null) {
                    return null;
                }
                VoiceRecordCaller.VoiceRecordResult result = new VoiceRecordCaller.VoiceRecordResult();
                result.file = data.getStringExtra(EXTRA_VOICE_FILE);
                // A missing duration reads as 0 ms.
                result.msecs = data.getLongExtra(EXTRA_VOICE_MSECS, 0L);
                return result;
            }
            case BAR_CODE_SCAN:
                return data != null ? data.getStringExtra(EXTRA_SCAN_RESULT) : null;
            default:
                // The person chooser leaves its selection with the application.
                return data;
        }
    }

    private void onFileChosen(int resultCode, Intent data) {
        // A cancelled chooser, or an Intent without data, gives a null URI.
        Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        if (uploadCallbackLollipop != null) {
            Uri[] uris = null;
            // On Lollipop and later, the platform helper parses the result code and the Intent; on
            // earlier versions the single URI is wrapped in an array, or null is passed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                uris = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
            } else if (uri != null) {
                uris = new Uri[]{uri};
            }
            uploadCallbackLollipop.onReceiveValue(uris);
            // Each callback is answered once and then cleared, so the next chooser starts clean;
            // when both are set, both are answered.
            uploadCallbackLollipop = null;
        }
        if (uploadCallback != null) {
            uploadCallback.onReceiveValue(uri);
            uploadCallback = null;
        }
    }
}
