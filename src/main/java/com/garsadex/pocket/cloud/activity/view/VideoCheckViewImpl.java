/*
 * Turns DownloadPresenter.VideoView callbacks into messages on the BaseFragmentActivity given to
 * the constructor. It shows toasts for an unavailable video, a missing player or audio resolver,
 * transcoding and network errors, and it also clears the progress message and triggers a refresh.
 * That activity is the context and the message host for every callback.
 */
package com.garsadex.pocket.cloud.activity.view;

import android.content.Context;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.cloud.activity.presenter.DownloadPresenter;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.procuratorate.R;

public class VideoCheckViewImpl implements DownloadPresenter.VideoView {

	BaseFragmentActivity activity;
	
	public VideoCheckViewImpl(BaseFragmentActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onVideoUnavailable() {
		AppLogger.info("AdVideoCheckView","onVideoUnAvalible():无法播放视频");
		activity.showCenterToastById(R.string.can_not_displayer_video);
	}

	@Override
	public void onVideoInfo(String path) {
	}


	@Override
	public void showInstallPlayerHint() {
		// Needs at least one entry. The loop stops before the last name, so no separator trails:
		// for names A, B and C the text is A、B、C. With an empty array, playerList[0] is out of
		// range.
		String playerList[] = activity.getResources().getStringArray(R.array.video_player_list);
		StringBuilder bd = new StringBuilder("");
		int i = 0;
		for (; i < playerList.length - 1; i++) {
			bd.append(playerList[i]).append("、");
		}
		bd.append(playerList[i]);
		activity.showCenterToast(activity.getString(
				R.string.promote_please_install_player, bd.toString()));
	}


	@Override
	public void showMediaNetError() {
		new ErrorMessages().showToast(activity, activity.getString(R.string.hint_media_net_error));
	}

	@Override
	public void showNoAudioResolverHint() {
		activity.showCenterToastById(R.string.hint_no_audio_resolver_found);
	}

	@Override
	public void showTransferCodingHint() {
		activity.showCenterToastById(R.string.hint_transfer_coding);
	}

	@Override
	public void clearMessage() {
		activity.showProgressMessage("");
	}

	@Override
	public Context getContext() {
		return activity;
	}

	@Override
	public void refreshView() {
	    activity.onRefresh();
	}

}
