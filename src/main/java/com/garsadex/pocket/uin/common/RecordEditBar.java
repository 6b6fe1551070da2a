/*
 * Shows a recorded voice clip as a bar with a play icon, a length label and a delete icon, and
 * plays the clip on tap. The bar holds only a hash. On play it asks the OperationTeller for a
 * local path, receives it through a PlayCallback, and plays the file with a MediaPlayer while a
 * wave animation runs. The player, playing flag and animation are shared by the toggle, the
 * completion listener and stopPlayback; each stop path releases the player and restores the idle
 * look.
 */
package com.garsadex.pocket.uin.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.procuratorate.R;

import java.io.File;

public class RecordEditBar extends RelativeLayout implements View.OnClickListener {
	protected Context context;

	private View recordBar;
	private ImageView playIcon;
	private TextView lengthText;
	private ImageView deleteIcon;
	private ProgressBar progressBar;
	private RecordState recordState;

	private MediaPlayer player;
	private boolean playing;

	private String hash;

	private OperationTeller operationTeller;

	private AnimationDrawable waveAnimation;

	/**
	 * Inflates the bar layout as a child and wires the bar and the delete icon to this view's
	 * onClick. Any failure is logged, which can leave the later fields null.
	 */
	private void init(Context context) {
		try {
			this.context = context;
			View view = LayoutInflater.from(context).inflate(R.layout.view_record_bar, null, false);
			view.setVisibility(VISIBLE);
			addView(view);

			recordBar = view.findViewById(R.id.rl_record_bar);
			playIcon = (ImageView) view.findViewById(R.id.iv_play_record);
			lengthText = (TextView) view.findViewById(R.id.tv_record_length);
			deleteIcon = (ImageView) view.findViewById(R.id.iv_delete_record);
			deleteIcon.setVisibility(VISIBLE);
			// Looked up on this view rather than the inflated child, which works because the child
			// has just been added.
			progressBar = (ProgressBar) findViewById(R.id.progressBar);

			recordBar.setOnClickListener(this);
			deleteIcon.setOnClickListener(this);

			recordState = RecordState.NONE;
		} catch (Throwable e) {
			AppLogger.info("RecordEditBar", Log.getStackTraceString(e));
		}
	}

	/**
	 * Set before init in each constructor so init runs at most once per instance.
	 */
	private boolean initialized;

	public RecordEditBar(Context context) {
		super(context);
		if (!initialized) {
			AppLogger.info("RecordEditBar", "Calling init of RecordEditBar from RecordEditBar(Context context)");
			initialized = true;
			init(context);
		}
	}

	public RecordEditBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!initialized) {
			initialized = true;
			AppLogger.info("RecordEditBar",
					"Calling init of RecordEditBar from RecordEditBar(Context context, AttributeSet attrs)");
			init(context);
		}
	}

	public RecordEditBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		if (!initialized) {
			AppLogger.info("RecordEditBar",
					"Calling init of RecordEditBar from RecordEditBar(Context context, AttributeSet attrs, int defStyleAttr)");
			initialized = true;
			init(context);
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public RecordEditBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		if (!initialized) {
			AppLogger
					.info("RecordEditBar",
							"Calling init of RecordEditBar from RecordEditBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)");
			initialized = true;
			init(context);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		AppLogger.info("RecordEditBar", "onDraw");
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	/**
	 * 切换播放停止状态
	 */
	public void togglePlayback() {
		// A tap while playing stops and releases the player. Otherwise a tap starts a new path
		// request, and nothing happens when no OperationTeller is set.
		if (player != null && playing) {
			player.stop();
			player.release();
			resetPlayState();
			playing = false;
		} else if (operationTeller != null) {
			// The spinner shows while the host resolves the hash to a path; each outcome of
			// onPlayReady either starts playback and hides it or calls hideLoading.
			showLoading();
			operationTeller.requestPlayPath(hash, new PlayCallback() {
				@Override
				public void onPlayReady(String path) {
					// An empty path or a missing file hides the loading spinner and reports a
					// play error.
					if (!TextUtils.isEmpty(path)) {
						File file = new File(path);
						if (file.exists()) {
							// An earlier player is released before a new one replaces it.
							if (player != null) {
								player.release();
							}
							// MediaPlayer.create returns null when the file cannot be prepared,
							// which is handled like a missing file.
							player = MediaPlayer.create(MoaApplication.getInstance2(), Uri.fromFile(file));
							if (player == null) {
								if (operationTeller != null) {
									operationTeller.onPlayError();
								}
								hideLoading();
							} else {
								recordBar.setBackgroundResource(R.drawable.rect_for_record_playing);
								lengthText.setTextColor(getResources().getColor(
										R.color.record_border_color_for_playing));

								// The animation drawable is taken from the icon once and reused on
								// later plays.
								if (waveAnimation == null) {
									playIcon.setImageResource(R.drawable.orange_wave_anim);
									waveAnimation = (AnimationDrawable) playIcon.getDrawable();
								} else {
									playIcon.setImageDrawable(waveAnimation);
								}

								// Playback that finishes on its own releases the player.
								player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer mp) {
										mp.release();
										playing = false;
										player = null;
										resetPlayState();
									}
								});
								// The spinner is hidden and the icon shown just before playback
								// starts, and playing is set only after start.
								progressBar.setVisibility(View.GONE);
								playIcon.setVisibility(View.VISIBLE);
								player.start();
								waveAnimation.start();
								playing = true;
							}
						} else {
							if (operationTeller != null) {
								operationTeller.onPlayError();
							}
							hideLoading();
						}
					} else {
						if (operationTeller != null) {
							operationTeller.onPlayError();
						}
						hideLoading();
					}
				}

				@Override
				public void onPlayComplete() {
					// Stops and releases the player and resets the bar.
					stopPlayback();
				}
			});
		}
	}

	/**
	 * The bar background and text colour are restored only while the animation is running, but the
	 * play icon is reset every time.
	 */
	private void resetPlayState() {
		if (waveAnimation != null && waveAnimation.isRunning()) {
			waveAnimation.stop();
			recordBar.setBackgroundResource(R.drawable.rect_for_record);
			lengthText.setTextColor(getResources().getColor(R.color.record_text_color));
		}
		playIcon.setImageResource(R.drawable.play_record);
	}

	/**
	 * Loading uses the idle background and text colour and swaps the icon for the spinner.
	 */
	private void showLoading() {
		recordBar.setBackgroundResource(R.drawable.rect_for_record);
		lengthText.setTextColor(context.getResources().getColor(R.color.record_text_color));
		playIcon.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
	}

	private void hideLoading() {
		playIcon.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * 设置回调
	 * 
	 * @param operationTeller
	 */
	public void setOperationTeller(OperationTeller operationTeller) {
		this.operationTeller = operationTeller;
	}

	public void setRecordLenth(String recordlength) {
		// lengthText is null if init failed, in which case the call does nothing.
		if (lengthText != null) {
			lengthText.setText(recordlength);
		}
	}

	public void stopPlayback() {
		// Has no effect when no clip is playing.
		if (player != null && playing) {
			player.stop();
			player.release();
			resetPlayState();
			playing = false;
		}
	}

	private void resetRecord() {
		// Clears the hash, so a later play request passes null to requestPlayPath.
		hash = null;
		recordState = RecordState.NONE;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_record_bar: {
			// 播放录音
			togglePlayback();
			break;
		}
		case R.id.iv_delete_record: {
			// 删除录音
			setVisibility(View.GONE);
			resetRecord();
			if (operationTeller != null) {
				operationTeller.onDeleteRecord();
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Implemented by the host: it resolves a hash to a playable path and is told of deletion and
	 * of playback failure.
	 */
	public static interface OperationTeller {
		/**
		 * 请求播放
		 */
		void requestPlayPath(String hash, PlayCallback callback);

		/**
		 * 删除录音
		 */
		void onDeleteRecord();

		/**
		 * 播放失败
		 */
		void onPlayError();
	}

	/**
	 * onPlayReady delivers the path, where an empty one counts as unavailable, and onPlayComplete
	 * ends playback through stopPlayback.
	 */
	public static interface PlayCallback {
		void onPlayComplete();

		/**
		 * 播放准备
		 * 
		 * @param path
		 *            播放路径
		 */
		void onPlayReady(String path);
	}

	private enum RecordState {
		// not playing nor loading
		NONE,
		// waiting for refreshing state
		NORMAL,
		// loading
		LOADING,
		// playing audio
		PLAYING;
	}
}
