/*
 * Scans a code from the camera preview one frame at a time. The camera starts only once the
 * surface exists and the activity is resumed, and stops on pause or when the surface goes away.
 * Each frame is requested with a one-shot callback and decoded on a background task; a frame with
 * no code schedules another try. The first text read sets finished, stops the camera and routes
 * the text before the activity closes. A repeating task on the same handler re-triggers autofocus
 * while the camera is open.
 */
package com.garsadex.pocket.login.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.procuratorate.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.Map;

/**
 * Scans a QR code with the camera. Opened with "type" NORMAL it returns the text to the caller as
 * the result ("CODE_RESULT"); otherwise a web login code goes on to BarCodeConfirmActivity and any
 * other text to BarCodeUnIdentifiedDataActivity.
 */
public class BarCodeLoginActivity extends BaseFragmentActivity implements SurfaceHolder.Callback, View.OnClickListener {

    private static final String TAG = "BarCodeLoginActivity";
    /** Delay before the next frame is tried when a frame held no code. */
    private static final long RETRY_DELAY = 300;
    /**
     * Autofocus is re-triggered every 2000 ms for as long as the camera stays open.
     */
    private static final long FOCUS_INTERVAL = 2000;

    /** What the scan is for. */
    public enum Type {
        /** Return the scanned text to the caller. */
        NORMAL,
        /** Log in on the web or a desktop client with the scanned code. */
        LOGIN
    }

    /**
     * The focus and retry tasks are both posted here, so removing everything in stopCamera leaves
     * no task running against a released camera.
     */
    private final Handler handler = new Handler();
    /**
     * Shared by every decode; the decoding flag keeps at most one DecodeTask using it at a time.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private SurfaceHolder holder;
    private Camera camera;
    /**
     * The camera needs the preview surface, so onResume only starts it after surfaceCreated has
     * run.
     */
    private boolean surfaceReady;
    /**
     * True from the moment a frame arrives until its decode finishes; while set, requestFrame asks
     * for no further frame.
     */
    private boolean decoding;
    /**
     * Set once a code has been read; it stops startCamera and requestFrame from opening or polling
     * the camera again.
     */
    private boolean finished;
    /**
     * Stays LOGIN when the intent carries no "type" extra or one that is not a Type.
     */
    private Type type = Type.LOGIN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bar_code_login);
        Object extra = getIntent().getSerializableExtra("type");
        if (extra instanceof Type) {
            type = (Type) extra;
        }
        findViewById(R.id.view_title_left).setOnClickListener(this);
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        holder = surfaceView.getHolder();
        holder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the surface survived the pause, surfaceCreated is not called again, so the camera
        // is restarted here.
        if (surfaceReady) {
            startCamera();
        }
    }

    @Override
    protected void onPause() {
        // Releasing the camera on pause frees it for other apps and removes pending focus and
        // frame tasks.
        stopCamera();
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_title_left) {
            finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        surfaceReady = true;
        startCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        surfaceReady = false;
        stopCamera();
    }

    private void startCamera() {
        // Both surfaceCreated and onResume call this method; the guard prevents opening a second
        // camera.
        if (camera != null || finished) {
            return;
        }
        try {
            // Camera.open() returns null when there is no back-facing camera; throwing here sends
            // that case down the same failure path.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no back camera");
            }
            // Rotates only the on-screen preview for a portrait screen; decoding reads the frame
            // at the reported preview size.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            requestFrame();
            handler.postDelayed(focusTask, FOCUS_INTERVAL);
        } catch (IOException | RuntimeException e) {
            AppLogger.error(TAG, e);
            // Releases a camera that was opened but failed later, for example in
            // setPreviewDisplay.
            stopCamera();
            Toast.makeText(this, R.string.camera_open_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private void stopCamera() {
        handler.removeCallbacksAndMessages(null);
        if (camera != null) {
            // Clearing the preview callback drops any one-shot frame callback still pending before
            // the camera is released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private final Runnable focusTask = new Runnable() {
        @Override
        public void run() {
            if (camera == null) {
                return;
            }
            try {
                // A null callback triggers focus without waiting for its outcome; a failure is
                // only logged and the loop goes on.
                camera.autoFocus(null);
            } catch (RuntimeException e) {
                AppLogger.info(TAG, "auto focus failed");
            }
            // The task reposts itself, so the focus loop runs until stopCamera removes it from the
            // handler.
            handler.postDelayed(this, FOCUS_INTERVAL);
        }
    };

    private final Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            requestFrame();
        }
    };

    private void requestFrame() {
        // Only one frame is ever in flight, and none is requested after the camera stops or a code
        // has been read.
        if (camera == null || decoding || finished) {
            return;
        }
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera cam) {
                // A null camera field means stopCamera ran after the frame was requested, so the
                // frame is dropped.
                if (data == null || camera == null) {
                    return;
                }
                // The size is read from the camera's current parameters so the luminance source
                // matches the frame's layout.
                Camera.Size size = cam.getParameters().getPreviewSize();
                decoding = true;
                new DecodeTask(size.width, size.height).execute(data);
            }
        });
    }

    /** Decodes one preview frame (YUV) off the UI thread. */
    private class DecodeTask extends AsyncTask<byte[], Void, String> {
        private final int width;
        private final int height;

        DecodeTask(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        protected String doInBackground(byte[]... params) {
            // The crop covers the whole frame from (0, 0), with no horizontal mirroring.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(params[0], width, height, 0, 0,
                    width, height, false);
            try {
                Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
                return result.getText();
            } catch (ReaderException e) {
                return null;
            } finally {
                // Clears the state kept by decodeWithState so the next frame starts fresh, whether
                // this decode succeeded or failed.
                reader.reset();
            }
        }

        @Override
        protected void onPostExecute(String text) {
            // The flag is cleared before the isFinishing check so it never stays set.
            decoding = false;
            if (isFinishing()) {
                return;
            }
            // An empty or null text schedules frameTask 300 ms later; any other text ends the
            // scan.
            if (TextUtils.isEmpty(text)) {
                handler.postDelayed(frameTask, RETRY_DELAY);
            } else {
                onScanned(text);
            }
        }
    }

    private void onScanned(String text) {
        // Set before anything else so no retry or restart can follow a successful read.
        finished = true;
        stopCamera();
        if (type == Type.NORMAL) {
            Intent data = new Intent();
            data.putExtra("CODE_RESULT", text);
            setResult(RESULT_OK, data);
        } else if (isLoginCode(text)) {
            Intent intent = new Intent(this, BarCodeConfirmActivity.class);
            intent.putExtra("bar_code", text);
            intent.putExtra("is_to_login", true);
            // Passes through the caller's flag under the same key, defaulting to false.
            intent.putExtra("extra_web_contral", getIntent().getBooleanExtra("extra_web_contral", false));
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, BarCodeUnIdentifiedDataActivity.class);
            intent.putExtra("CODE_RESULT", text);
            startActivity(intent);
        }
        // Every branch closes the scanner; in NORMAL mode the result set above goes back to the
        // caller.
        finish();
    }

    /** A login code is a web link naming the client type in its query or "login" in its path. */
    private static boolean isLoginCode(String text) {
        String lower = text.toLowerCase();
        if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
            return false;
        }
        Map<String, String> query = BarCodeConfirmActivity.parseQuery(text);
        return (query != null && query.containsKey("type")) || lower.contains("login");
    }
}
