package com.garsadex.pocket.cloud.activity.presenter;

import java.util.HashSet;
import java.util.Set;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.garsadex.pocket.log.AppLogger;

/**
 * Prepares a file for opening (onFileReady with its token) and plays videos in an installed
 * player, reporting each outcome to its view.
 */
public class DownloadPresenter {

    /**
     * Outcomes of playing a video, reported by the presenter.
     */
    public interface VideoView {
        default Context getContext() {
            return null;
        }

        default void onVideoUnavailable() {
        }

        default void onVideoInfo(String path) {
        }

        default void showInstallPlayerHint() {
        }

        default void showMediaNetError() {
        }

        default void showNoAudioResolverHint() {
        }

        default void showTransferCodingHint() {
        }

        default void clearMessage() {
        }

        default void refreshView() {
        }
    }

    /** Steps of preparing one file for opening. */
    public interface DownloadCallback {
        void showDownloadLoading();

        void hideDownloadLoading();

        void onTranscodeFailed();

        void onTranscodeStartFailed();

        void onTranscodeCheckFailed();

        void onTranscodeResultFailed();

        void onFileReady(String token);
    }

    private final VideoView view;
    private final String tag;
    private final Set<String> cancelled = new HashSet<String>();

    public DownloadPresenter(VideoView view, String tag) {
        this.view = view;
        this.tag = tag;
    }

    /** Hands the file with this token to callback once it can be opened; an empty token fails the check. */
    public void start(String token, DownloadCallback callback) {
        cancelled.remove(token);
        callback.showDownloadLoading();
        if (TextUtils.isEmpty(token)) {
            callback.hideDownloadLoading();
            callback.onTranscodeCheckFailed();
            return;
        }
        callback.hideDownloadLoading();
        if (!cancelled.contains(token)) {
            callback.onFileReady(token);
        }
    }

    /** Drops the pending preparation of this token. */
    public void cancel(String token, DownloadCallback callback) {
        if (token != null) {
            cancelled.add(token);
        }
        callback.hideDownloadLoading();
        view.clearMessage();
    }

    /** Plays the video file or url in an installed player. */
    public void openVideo(String file, Activity activity, boolean horizontal) {
        if (TextUtils.isEmpty(file)) {
            view.onVideoUnavailable();
            return;
        }
        view.onVideoInfo(file);
        Uri uri = file.startsWith("/") ? Uri.fromFile(new java.io.File(file)) : Uri.parse(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "video/*");
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppLogger.info(tag, "no video player for " + file);
            view.showInstallPlayerHint();
        } catch (android.os.FileUriExposedException e) {
            AppLogger.info(tag, "cannot share file uri for " + file);
            view.onVideoUnavailable();
        }
    }
}
