/*
 * Builds its layout in code around one button whose touch events drive a MediaRecorder: press
 * starts, release stops and delivers, and a cancelled gesture stops and discards. The recorder
 * field carries the state; both startRecording and stopRecording check it, so a second press or a
 * late stop does nothing. Recordings are written to the app's cache directory and deleted whenever
 * they are not delivered. Leaving the screen through onPause discards a recording in progress.
 */
package com.garsadex.pocket.uin.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.pocket.log.AppLogger;
import com.garsadex.procuratorate.R;

import java.io.File;

/**
 * Records a voice note while the record button is held down. On release a recording of at least a
 * second is returned with RESULT_OK and the extras "file" (path of the AMR file) and "msecs"
 * (length in milliseconds); a shorter one is thrown away. Cancel (or back) returns
 * RESULT_CANCELED.
 */
public class VoiceRecordActivity extends Activity {

    public static final String EXTRA_FILE = "file";
    public static final String EXTRA_MSECS = "msecs";
    /**
     * This is the minimum length in milliseconds, compared with the elapsed time from start to
     * release.
     */
    private static final long MIN_LENGTH = 1000;
    private static final String TAG = "VoiceRecordActivity";

    /**
     * Non-null exactly while a recording is running: it is set only after start succeeds and
     * cleared on every stop.
     */
    private MediaRecorder recorder;
    private File outputFile;
    /**
     * Read from elapsedRealtime, so changes to the wall clock do not affect the measured length.
     */
    private long startTime;
    private TextView stateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = dp(24);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);

        stateView = new TextView(this);
        stateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        stateView.setTextColor(Color.parseColor("#333333"));
        stateView.setGravity(Gravity.CENTER);
        stateView.setText(R.string.uin_voice_hold_to_record);
        root.addView(stateView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button recordButton = new Button(this);
        recordButton.setText(R.string.uin_voice_hold_to_record);
        LinearLayout.LayoutParams recordParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(56));
        recordParams.topMargin = dp(24);
        root.addView(recordButton, recordParams);
        recordButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The action is compared unmasked; moves and any other actions return false and
                // are left to the button.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startRecording();
                        // Returning true for the press makes this listener receive the matching
                        // release or cancel.
                        return true;
                    case MotionEvent.ACTION_UP:
                        stopRecording(true);
                        return true;
                    // A cancelled gesture, such as one taken over by a parent view, stops the
                    // recording and discards it instead of delivering it.
                    case MotionEvent.ACTION_CANCEL:
                        stopRecording(false);
                        return true;
                }
                return false;
            }
        });

        Button cancelButton = new Button(this);
        cancelButton.setText(R.string.title_cancel);
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cancelParams.topMargin = dp(12);
        root.addView(cancelButton, cancelParams);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping first deletes a file being recorded; if nothing is recording this does
                // nothing.
                stopRecording(false);
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        setContentView(root);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void startRecording() {
        // A second press while recording is ignored, so the running recorder is never replaced or
        // leaked.
        if (recorder != null) {
            return;
        }
        // The file name comes from the current time in milliseconds, so each recording gets its
        // own file.
        outputFile = new File(getCacheDir(), "voice_" + System.currentTimeMillis() + ".amr");
        MediaRecorder r = new MediaRecorder();
        try {
            // The source, format, encoder, output file, prepare, start sequence follows
            // MediaRecorder's required state order; calling these out of order throws.
            r.setAudioSource(MediaRecorder.AudioSource.MIC);
            r.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            r.setOutputFile(outputFile.getAbsolutePath());
            r.prepare();
            r.start();
            // Assigned only after start succeeds, so a failed start leaves recorder null and a
            // later release is ignored.
            recorder = r;
            startTime = SystemClock.elapsedRealtime();
            stateView.setText(R.string.uin_voice_recording);
        } catch (Exception e) {
            AppLogger.error(TAG, "start failed: " + e);
            // The half-configured recorder is released on failure so it does not hold the
            // microphone.
            r.release();
            Toast.makeText(this, R.string.uin_voice_record_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /** Stops a running recording; when deliver is set and it is long enough, returns it. */
    private void stopRecording(boolean deliver) {
        if (recorder == null) {
            return;
        }
        // The length is taken before stop, so the time spent stopping is not counted.
        long length = SystemClock.elapsedRealtime() - startTime;
        boolean ok = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when nothing was captured (e.g. released at once)
            ok = false;
        }
        // The recorder is released and cleared even when stop threw, so the next press can start a
        // new one.
        recorder.release();
        recorder = null;
        stateView.setText(R.string.uin_voice_hold_to_record);
        // When not delivering, the file is removed and the activity stays open.
        if (!deliver) {
            outputFile.delete();
            return;
        }
        // For example, a release after 700ms gives 700 < 1000, so the file is deleted and the
        // too-short toast shows. A release after 1500ms is delivered with msecs 1500.
        if (!ok || length < MIN_LENGTH) {
            outputFile.delete();
            Toast.makeText(this, R.string.uin_voice_too_short, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        data.putExtra(EXTRA_FILE, outputFile.getAbsolutePath());
        // The length is put as a long, so the caller reads it with getLongExtra.
        data.putExtra(EXTRA_MSECS, length);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen mid-recording discards it. After a delivery recorder is already null,
        // so this pause does nothing.
        stopRecording(false);
    }
}
