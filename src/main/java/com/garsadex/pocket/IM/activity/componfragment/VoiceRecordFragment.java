package com.garsadex.pocket.IM.activity.componfragment;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.garsadex.pocket.log.AppLogger;
import com.garsadex.procuratorate.R;

import java.io.File;
import java.io.IOException;

/**
 * Press-and-hold voice recording. The recording runs while the button is held; sliding the
 * finger up off the button and releasing cancels it, and recordings shorter than a second are
 * dropped. The host activity gets the results through {@link RecordListener} or
 * {@link VoiceRecordListener}, whichever it implements.
 */
public class VoiceRecordFragment extends Fragment {

    private static final String TAG = "VoiceRecordFragment";

    /** Recordings shorter than this (ms) are dropped. */
    private static final long MIN_LENGTH = 1000L;

    /** Sliding up more than this (px) above the button means cancel. */
    private static final int CANCEL_DISTANCE = 100;

    /** Chat screens: the recorded voice, and the "release to cancel" hint. */
    public interface VoiceRecordListener {
        void onVoiceRecorded(String filePath, long duration);

        void setCancelTextVisible(boolean visible);
    }

    /** Screens recording a voice note: start, stop, the cancel hint, and the recorded file. */
    public interface RecordListener {
        void onRecordStart();

        void onRecordStop();

        void onAbortHintChanged(boolean doAbort);

        void onRecordFinished(String absolutePath, long timeLength);
    }

    private Button recordButton;
    private MediaRecorder recorder;
    private File outputFile;
    private long startTime;
    private boolean recording;
    private boolean aborting;
    private boolean recordEnabled = true;
    /** Longest recording in seconds; it stops by itself at this length. */
    private long maxRecordLength = 60;

    private RecordListener recordListener;
    private VoiceRecordListener voiceListener;

    private final Handler handler = new Handler();
    private final Runnable maxLengthReached = new Runnable() {
        @Override
        public void run() {
            if (recording) {
                finishRecording(false);
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof RecordListener) {
            recordListener = (RecordListener) activity;
        }
        if (activity instanceof VoiceRecordListener) {
            voiceListener = (VoiceRecordListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        recordListener = null;
        voiceListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        recordButton = new Button(getActivity());
        recordButton.setText(R.string.im_voice_hold_to_talk);
        recordButton.setEnabled(recordEnabled);
        root.addView(recordButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        recordButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return handleTouch(event);
            }
        });
        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen ends a recording in progress without sending it.
        refreshState();
    }

    private boolean handleTouch(MotionEvent event) {
        if (!recordEnabled) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRecording();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (recording) {
                    setAborting(event.getY() < -CANCEL_DISTANCE);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (recording) {
                    finishRecording(aborting);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (recording) {
                    finishRecording(true);
                }
                return true;
            default:
                return false;
        }
    }

    private void startRecording() {
        File dir = new File(getActivity().getCacheDir(), "voice");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        outputFile = new File(dir, "voice_" + System.currentTimeMillis() + ".amr");
        MediaRecorder r = new MediaRecorder();
        try {
            r.setAudioSource(MediaRecorder.AudioSource.MIC);
            r.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            r.setOutputFile(outputFile.getAbsolutePath());
            r.prepare();
            r.start();
        } catch (IOException | RuntimeException e) {
            AppLogger.info(TAG, "start recording failed: " + e);
            r.release();
            outputFile.delete();
            Toast.makeText(getActivity(), R.string.im_voice_record_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        recorder = r;
        recording = true;
        aborting = false;
        startTime = System.currentTimeMillis();
        recordButton.setText(R.string.im_voice_release_to_send);
        handler.postDelayed(maxLengthReached, Math.min(maxRecordLength * 1000L, Integer.MAX_VALUE));
        if (recordListener != null) {
            recordListener.onRecordStart();
        }
    }

    private void setAborting(boolean abort) {
        if (abort == aborting) {
            return;
        }
        aborting = abort;
        recordButton.setText(abort ? R.string.im_voice_release_to_cancel : R.string.im_voice_release_to_send);
        if (recordListener != null) {
            recordListener.onAbortHintChanged(abort);
        }
        if (voiceListener != null) {
            voiceListener.setCancelTextVisible(abort);
        }
    }

    /** Stops the recorder; the file is delivered unless cancelled or too short. */
    private void finishRecording(boolean cancel) {
        handler.removeCallbacks(maxLengthReached);
        long length = System.currentTimeMillis() - startTime;
        boolean stopped = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when nothing was recorded yet
            stopped = false;
        }
        recorder.release();
        recorder = null;
        recording = false;
        setAborting(false);
        if (recordButton != null) {
            recordButton.setText(R.string.im_voice_hold_to_talk);
        }
        if (recordListener != null) {
            recordListener.onRecordStop();
        }
        if (cancel || !stopped || length < MIN_LENGTH) {
            outputFile.delete();
            if (!cancel && getActivity() != null) {
                Toast.makeText(getActivity(), R.string.im_voice_too_short, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        String path = outputFile.getAbsolutePath();
        if (recordListener != null) {
            recordListener.onRecordFinished(path, length);
        }
        if (voiceListener != null) {
            voiceListener.onVoiceRecorded(path, length);
        }
    }

    /** Longest recording, in seconds. */
    public void setMaxRecordLength(int seconds) {
        this.maxRecordLength = seconds;
    }

    public void setRecordEnabled(boolean enabled) {
        this.recordEnabled = enabled;
        if (recordButton != null) {
            recordButton.setEnabled(enabled);
        }
        if (!enabled && recording) {
            finishRecording(true);
        }
    }

    /** Ends a recording in progress without delivering it and resets the button. */
    public void refreshState() {
        if (recording) {
            finishRecording(true);
        }
        if (recordButton != null) {
            recordButton.setText(R.string.im_voice_hold_to_talk);
            recordButton.setEnabled(recordEnabled);
        }
    }
}
