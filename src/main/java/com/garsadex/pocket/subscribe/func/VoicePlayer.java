/*
 * Single shared player that plays one voice clip at a time. play first calls switchTo, which stops
 * any current clip and reports onStop for it. For a different path, play then resolves the file
 * through FileDownloadService and starts a MediaPlayer on it. player and playingPath are the
 * shared state: playingPath is set once playback starts and cleared on stop, completion or
 * failure. Calling play with the path already playing works as a toggle, stopping it without
 * restarting.
 */
package com.garsadex.pocket.subscribe.func;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.interfaces.CallbackWithType;
import com.garsadex.pocket.file.relation.FileDownloadService;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.procuratorate.R;

import java.io.File;

public class VoicePlayer {

    /**
     * Every callback receives the path given to play, not the local file name.
     */
    public interface VoicePlayerListener {
        public void onPrepare(String path);

        public void onStart(String path);

        public void onStop(String path);
    }

    /**
     * Created on the first getInstance call and kept for the process.
     */
    private static VoicePlayer instance;
    /**
     * Null or empty means nothing is playing; switchTo compares it with the requested path.
     */
    private String playingPath;
    private MediaPlayer player;
    private VoicePlayerListener listener;

    private FileDownloadService fileLoader;

    private VoicePlayer() {
        fileLoader = new FileDownloadService();
    }

    public static VoicePlayer getInstance() {
        if (instance == null) {
            instance = new VoicePlayer();
        }
        return instance;
    }

    public String getPlayingPath() {
        return playingPath;
    }

    public void play(final Context context, final String path, VoicePlayerListener listener) {
        try {
            if (switchTo(path)) {
                this.listener = listener;
                // onPrepare fires before the download starts, so the listener can show a waiting
                // state.
                if (this.listener != null) {
                    this.listener.onPrepare(path);
                }

                // On success, info.data is read as the local file name to play.
                fileLoader.loadFileAsync(path, new CallbackWithType(0) {

                    @Override
                    public void onResult(int i, Callback.CallbackInfo<?> info) {
                        try {
                            if (!info.error) {
                                String fileName = (String) info.data;
                                AppLogger.info("VoicePlayer", "play voice :" + fileName);
                                // With an empty name or a missing file, nothing plays, no listener
                                // call is made, and playingPath stays empty.
                                if (!TextUtils.isEmpty(fileName) && new File(fileName).exists()) {
                                    // Another play callback may have created a player since
                                    // switchTo ran, so any existing one is released before a new
                                    // one is created.
                                    if (player != null) {
                                        player.stop();
                                        player.release();
                                        player = null;
                                    }
                                    player = MediaPlayer.create(context, Uri.fromFile(new File(fileName)));
                                    // MediaPlayer.create returns null when the file cannot be
                                    // prepared; only a toast is shown, and the listener gets no
                                    // onStop.
                                    if (player == null) {
                                        Toast.makeText(context, R.string.voice_init_fail, Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            // The player is released on natural completion.
                                            mp.release();
                                            player = null;
                                            playingPath = "";
                                            if (VoicePlayer.this.listener != null) {
                                                VoicePlayer.this.listener.onStop(path);
                                            }
                                        }
                                    });
                                    player.start();
                                    if (VoicePlayer.this.listener != null) {
                                        VoicePlayer.this.listener.onStart(path);
                                    }
                                    // Set after start so a later switchTo sees this clip as
                                    // playing.
                                    playingPath = path;
                                }
                            } else {
                                // Download failure: the listener is stopped, the path cleared, and
                                // an error toast shown; any failure while showing the toast is
                                // ignored.
                                if (VoicePlayer.this.listener != null) {
                                    VoicePlayer.this.listener.onStop(path);
                                }
                                playingPath = "";
                                try {
                                    ErrorMessages emBack = new ErrorMessages();
                                    emBack.showErrorToast(context, info.errorCode);
                                } catch (Exception | Error e) {
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            // getCause may be null here.
            AppLogger.error("VoicePlayer", e.getCause());
            e.printStackTrace();
        }
    }

    /**
     * Acts only while the player is actually playing, and does not notify the listener.
     */
    public void stop() {
        try {
            if (player != null && player.isPlaying()) {
                player.stop();
                player.release();
                player = null;
                playingPath = "";
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns false only when path equals the clip now playing. Example: with "a" playing,
     * switchTo("a") calls onStop("a"), releases the player and returns false, so the tap stops
     * playback. switchTo("b") does the same release but returns true. With nothing playing, it
     * returns true without touching the listener.
     */
    private boolean switchTo(String path) {
        boolean go = true;
        if (!TextUtils.isEmpty(playingPath)) {
            if (listener != null) {
                // This reaches the previous listener, because play assigns the new one only after
                // switchTo returns.
                listener.onStop(playingPath);
            }
            if (!playingPath.equals(path)) {
                if (player != null) {
                    player.stop();
                    player.release();
                    player = null;
                }
                playingPath = "";
            } else {
                go = false;
                if (player != null) {
                    player.stop();
                    player.release();
                    player = null;
                }
                playingPath = "";
            }
        }
        return go;
    }
}
