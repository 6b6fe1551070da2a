/*
 * A FrameLayout widget that shows a recorded voice clip as a bar with play and delete buttons, and
 * swaps to a separate playing layout while the audio plays. The constructors inflate both layouts,
 * wire the click listener and pick the visible layout from the playing flag. Callers must supply a
 * path through setRecordPath before play can succeed, and setRecordLength fills both length
 * labels. play creates a MediaPlayer for the file, reports success or failure through the
 * PlaybackListener, then switches layouts; the completion listener releases the player, clears the
 * flag and switches back.
 */
package com.garsadex.pocket.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.pocket.Styleables;
import com.garsadex.procuratorate.R;

import java.io.File;

/**
 * 语音录制条
 */
public class RecordBar extends FrameLayout {
    /**
     * 播放回调
     */
    public interface PlaybackListener {
        /**
         * 播放完成之后
         */
        void onPlaybackCompleted();

        /**
         * @param pbResult 播放结果
         */
        void onPlayResult(boolean pbResult);
    }

    /**
     * Kept for inflation, resources, toasts and MediaPlayer creation.
     */
    private Context context;
    private ImageView playButton;
    private TextView lengthText;

    private TextView playingLengthText;
    private View recordView;
    private View playingView;

    private float density;
    private String recordPath;
    private PlaybackListener listener;

    /**
     * Decides which layout updateViewVisibility shows; it is set from the first styled attribute,
     * by setState and by markPlaying, and cleared on playback completion.
     */
    private boolean playing;


    /**
     * Shared by the play and delete buttons and dispatched on view id; delete only hides the whole
     * bar and leaves recordPath as it was.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Toast.makeText(context, "fff", Toast.LENGTH_SHORT).show();
            switch (v.getId()) {
                case R.id.iv_play_record:
                    play();
                    break;
                case R.id.iv_delete_record:
                    setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The player is released here because play keeps no reference to it; the bar returns to the
     * record layout before the listener is told.
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.release();
            playing = false;
            updateViewVisibility();
            if (listener != null) {
                listener.onPlaybackCompleted();
            }
        }
    };

    public RecordBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        readAttributes(attrs);
        getScreenDensity();
        initViews();
    }

    public RecordBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        readAttributes(attrs);
        getScreenDensity();
        initViews();
    }

    /**
     * No attributes are read here, so playing keeps its default false and the record layout shows.
     */
    public RecordBar(Context context) {
        super(context);
        this.context = context;
        getScreenDensity();
        initViews();
    }

    /**
     * Index 0 of the RecordBar styleable array becomes the initial playing state, defaulting to
     * false; the TypedArray is recycled once read.
     */
    private void readAttributes(AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, Styleables.Styleable.RecordBar);

        playing = a.getBoolean(0, false);
        a.recycle();
    }

    private void getScreenDensity() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;
    }


    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);

        // Both layouts are inflated without a parent, so their root layout params are not applied;
        // explicit wrap-content params are set below instead.
        recordView = inflater.inflate(R.layout.view_record_bar, null, false);
        playingView = inflater.inflate(R.layout.view_record_bar_playing, null, false);
        recordView.getLayoutParams();
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        recordView.setLayoutParams(lp);
        playingView.setLayoutParams(lp);
        // Both children stay attached and only one is visible at a time; recordView is added last,
        // so it is drawn on top within the FrameLayout.
        addView(playingView);
        addView(recordView);

        findViews();

        bindClickListeners();

        // This must run after both views exist, so it applies the playing flag that was read from
        // attributes.
        updateViewVisibility();
    }
    private ImageView deleteButton;

    /**
     * The play button, delete button and length label all live in recordView; only the playing
     * length label comes from playingView.
     */
    private void findViews() {
        playButton = (ImageView) recordView.findViewById(R.id.iv_play_record);
        lengthText = (TextView) recordView.findViewById(R.id.tv_record_length);

        playingLengthText = (TextView) playingView
                .findViewById(R.id.tv_record_length_playing);

        deleteButton = (ImageView) recordView.findViewById(R.id.iv_delete_record);
    }

    private void bindClickListeners() {
        playButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
    }

    /**
     * This only stores the flag; the layouts switch on the next updateViewVisibility call, which
     * comes from markPlaying or from playback completion.
     */
    public void setState(boolean state) {
        playing = state;
    }

    /**
     * Shows the playing layout when playing is true, otherwise shows the record layout.
     */
    private void updateViewVisibility() {
        if (playing) {
            recordView.setVisibility(View.GONE);
            playingView.setVisibility(View.VISIBLE);
        } else {
            recordView.setVisibility(View.VISIBLE);
            playingView.setVisibility(View.GONE);
        }
    }


    public void setRecordPath(String path) {
        recordPath = path;
    }

    /**
     * 设置录音的长度
     * @param length 录音的长度，单位：毫秒
     */
    public void setRecordLength(long length) {
        // Integer division truncates to whole seconds, followed by a double quote; for example
        // 3500 ms shows 3", and both layouts get the same text.
        lengthText.setText(length / 1000 + "\"");
        playingLengthText.setText(length / 1000 + "\"");
    }


    private void markPlaying() {
        playing = true;
        updateViewVisibility();
    }

    /**
     * When no path is set or the file is missing, false is reported to the listener and the
     * layouts are left unchanged.
     */
    public void play() {
        if (recordPath == null) {
            if (listener != null) {
                listener.onPlayResult(false);
            }
        } else {
            File file = new File(recordPath);
            if (!file.exists()) {
                if (listener != null) {
                    listener.onPlayResult(false);
                }
            } else {
                // MediaPlayer.create prepares the player synchronously and returns null on
                // failure.
                MediaPlayer player = MediaPlayer.create(context, Uri.fromFile(file));
                if (player == null) {
                    // the file could not be opened as audio
                    if (listener != null) {
                        listener.onPlayResult(false);
                    }
                    return;
                }
                player.setOnCompletionListener(completionListener);
                // Success is reported before start, so the listener hears of it before the layout
                // switches to playing.
                if (listener != null) {
                    listener.onPlayResult(true);
                }
                player.start();
                markPlaying();
            }

        }
    }
}
