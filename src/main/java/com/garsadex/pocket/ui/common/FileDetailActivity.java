/*
 * Shows the detail screen for one attachment or cloud file and lets the user open, download, copy
 * or move, share, rename, delete or relocate it, while mirroring progress from the shared
 * DownloadManager. onCreate reads the annex item, the Source and the optional cloud record from
 * the intent, applies any saved state, and then either binds views at once or waits for the cloud
 * configuration load. Both the success and the failure callback of that load run the same
 * initViews, bindListeners and bindData sequence. Download events arrive as handler messages
 * filtered by file hash and move the annex item's status through ACTIVE, DOWNLOADING, SUCCESS,
 * FAIL or DEFAULT, which refreshStatusView renders. Renames, share toggles and deletes are handed
 * to the list screen by writing the static CloudMainListActivity.pendingOperation.
 */
package com.garsadex.pocket.ui.common;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.action.MimeTypes;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.cloud.CloudManger;
import com.garsadex.pocket.cloud.FilterFileConfigure;
import com.garsadex.pocket.cloud.activity.CloudActivityUtils;
import com.garsadex.pocket.cloud.activity.CloudChooseConfigure;
import com.garsadex.pocket.cloud.activity.CloudMainListActivity;
import com.garsadex.pocket.cloud.activity.presenter.AnnexPresenter;
import com.garsadex.pocket.cloud.activity.presenter.CloudConfigPresenter;
import com.garsadex.pocket.cloud.activity.presenter.DownloadPresenter;
import com.garsadex.pocket.cloud.activity.presenter.FileSizeChecker;
import com.garsadex.pocket.cloud.pojo.Cloud;
import com.garsadex.pocket.cloud.service.CloudService;
import com.garsadex.pocket.cloud.vo.CloudLineVo;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.common.vo.AnnexViewItemVo;
import com.garsadex.pocket.common.vo.AnnexViewItemVo.Status;
import com.garsadex.pocket.download.service.DownloadManager;
import com.garsadex.pocket.download.service.DownloadService;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.store.entity.ProductConfig;
import com.garsadex.pocket.store.service.StoreService3;
import com.garsadex.pocket.uin.common.StringListPopup;
import com.garsadex.pocket.uin.widget.progressbar.RoundCornerProgressBar;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.StringUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements four callback interfaces so the presenters and CloudService can call back into this
 * screen: configuration loading, download and transcode events, media playback hints, and
 * file-group loading.
 */
public class FileDetailActivity extends BaseFragmentActivity implements CloudConfigPresenter.CloudConfigListener, DownloadPresenter.DownloadCallback, DownloadPresenter.VideoView,
		CloudService.FileGroupServiceCallback {
	/**
	 * Where the file came from. CLOUD enables the cloud title menu, file-group loading and retry,
	 * and needs a cloud record. DETAIL shows the content panel immediately and uses the generic
	 * share and file menus.
	 */
	public static enum Source {
		DETAIL, CLOUD
	}

	private TitleBar titleBar;
	/**
	 * Group record the cloud file belongs to. It is saved under "filegroup" and applied again in
	 * bindData so the title bar's auxiliary view is decided before a fresh group loads.
	 */
	private CloudLineVo fileGroup;
	/**
	 * Current cloud record. It is replaced whenever a server reply brings a newer copy (rename,
	 * share toggle, group load, fetch by id). checkData refuses to continue for a CLOUD source
	 * when it is null.
	 */
	private CloudLineVo cloudFile;
	private long cloudId;
	private TextView fileNameText, fileSizeText;
	private RoundCornerProgressBar progressBar, redProgressBar;
	private TextView progressText;
	private ImageView cancelView;
	private TextView retryText;
	private StringListPopup popupMenu;
	private ImageView iconView;
	private TextView failTipText;
	private View nullView, contentView8, retryView;
	private DownloadManager downloader;
	/**
	 * Highest byte count reported by LOADING messages so far. Displayed progress never moves
	 * backwards because a smaller report is replaced by this value. It is not reset while the
	 * activity lives.
	 */
	private long maxDownloaded;

	private DownloadPresenter downloadPresenter;
	private AnnexPresenter annexPresenter;
	private CloudConfigPresenter cloudPresenter;

	/**
	 * Last status rendered by refreshStatusView, kept apart from the annex item's own status.
	 * isInProgress reads this copy.
	 */
	private Status status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		downloader = DownloadManager.getInstance(this);
		setContentView(R.layout.activity_file_detail);
		// Created before readIntent so the pattern flag read from the intent lands on this
		// instance; readIntent only creates one when none exists.
		cloudPresenter = new CloudConfigPresenter();
		status = Status.DEFAULT;
		readIntent();

		// checkData finishes the activity when a CLOUD launch lacks its record. Returning here
		// skips all view setup, so no view field is initialized.
		if (!checkData()) {
			return;
		}

		// On recreation the bundle overrides the intent. A new CloudConfigPresenter built from the
		// cached groups and pattern flag replaces the one configured by readIntent, and the saved
		// annex, with its download status, replaces the intent's.
		if (savedInstanceState != null) {
			fileGroup = savedInstanceState.getParcelable("filegroup");
			boolean pattern = savedInstanceState.getBoolean("PATTERN_CACHE");
			ArrayList<CloudLineVo> fileGroupCache = savedInstanceState.getParcelableArrayList("fgCache");
			cloudPresenter = new CloudConfigPresenter(fileGroupCache, pattern);
			cloudPresenter.setHasLoadConfig(savedInstanceState.getBoolean("STATE_HAS_LOAD_CONFIG", false));
			annexPresenter.setAnnex((AnnexViewItemVo) savedInstanceState.getParcelable("annex"));
			cloudFile = savedInstanceState.getParcelable("file");
		}

		// DETAIL screens, and CLOUD screens whose config is already loaded, bind now. Otherwise
		// binding waits for onConfigLoaded or onConfigLoadFailed.
		if (annexPresenter.getSource().equals(Source.DETAIL) || cloudPresenter.hasLoadConfig()) {
			initViews();
			bindListeners();
			bindData();
		} else {
			cloudPresenter.loadConfig(this, this);
		}
	}

	/**
	 * Only acts for cloud files with a record. All three panels are hidden so that
	 * onFileGroupLoaded, onLoadEmpty or onLoadFailed decides which one to reveal again.
	 */
	public void retry(View view) {
		Source source = annexPresenter.getSource();
		if (cloudFile == null || source != Source.CLOUD) {
			return;
		}
		contentView8.setVisibility(View.GONE);
		nullView.setVisibility(View.GONE);
		retryView.setVisibility(View.GONE);
		CloudService.loadFileGroup(this, cloudFile, this);
	}

	@Override
	public void finish() {
		AnnexViewItemVo vo = annexPresenter.getAnnex();
		if (vo == null) {
			super.finish();
			return;
		}
		// Pauses the download on leaving depending on how much remains. On Wi-Fi it pauses only
		// when more than 10 MiB remain; off Wi-Fi it pauses when more than 3 MiB remain. Example:
		// 5 MiB left keeps downloading on Wi-Fi but is paused on mobile data.
		if (NetChangeReciver.getNetworkClass(this) != NetChangeReciver.NetworkClass.NETWORK_WIFI || vo.totle - vo.current > 10 * 1024 * 1024) {
			if (NetChangeReciver.getNetworkClass(this) == NetChangeReciver.NetworkClass.NETWORK_WIFI || vo.totle - vo.current > 3 * 1024 * 1024) {
				downloader.pauseDownload(vo.hashCode);
			}
		}
		super.finish();
	}

	/**
	 * Receives events from the shared DownloadManager. params[0] is the file hash, so events for
	 * other files are dropped. For LOADING, params[1] is the total and params[2] the current byte
	 * count; for FAILURE, params[1] is the error text.
	 */
	private Handler downloadHandler = new Handler() {
		@Override
		public void dispatchMessage(@NonNull Message msg) {
			DownloadService.DownloadServiceParam downloadServiceParam = (DownloadService.DownloadServiceParam) msg.obj;
			Object[] params = downloadServiceParam.getParams();
			if (params == null || params.length <= 0) {
				return;
			}
			if (!((String) params[0]).equals(annexPresenter.getAnnex().hashCode)) {
				return;
			}
			switch (downloadServiceParam.getType()) {
			case LOADING:
				int progress;
				long currentMax = (Long) params[2];
				long current;
				// Clamps late, smaller reports. Example: 400 then 350 bytes of 1000 both display
				// as 40%.
				if (currentMax >= maxDownloaded) {
					maxDownloaded = currentMax;
					current = maxDownloaded;
				} else {
					current = maxDownloaded;
				}
				long total = (Long) params[1];
				// Example: 2,500,000 of 10,000,000 bytes gives 0.25 × 100, cast to 25.
				progress = (int) (1.00d * current / total * 100);
				updateProgress(progress, current, total);
				break;

			case ADD:
				onDownloadStart();
				break;

			case FAILURE:
				onDownloadFailure((String) params[1]);
				break;

			case SUCCESS:
				onDownloadSuccess();
				break;

			case FINISH:
				onDownloadFinish();
				break;

			default:
				break;
			}

		}
	};
	/**
	 * Runs after a successful download; openOrDownload should now find the local copy and open it.
	 */
	private void reopenFile() {
		AnnexViewItemVo vo = annexPresenter.getAnnex();
		openOrDownload(vo.hashCode, vo.name);
	}

	/**
	 * Sets ACTIVE before starting because onDownloadStart only promotes ACTIVE to DOWNLOADING, and
	 * the success, finish and failure handlers ignore items that are neither. The handler is
	 * attached again because onDestroy clears it on the shared downloader.
	 */
	private void startDownload() {
		AnnexViewItemVo vo = annexPresenter.getAnnex();
		vo.status = Status.ACTIVE;
		downloader.setHandler(downloadHandler);
		downloader.resumeOrStartDownload(vo.hashCode, vo.name);
	}

	/**
	 * Looks up the record by id so the hash used to open or download is current. openOrDownload
	 * runs whether or not the lookup succeeds; on error, or when the reply lacks fileInfo, the old
	 * hash is kept.
	 */
	private void fetchCloudFile() {
		final AnnexViewItemVo vo = annexPresenter.getAnnex();
		CloudService.loadFileById(cloudFile.id, new Callback() {
			@Override
			public <T> void deliver(Callback.CallbackInfo<T> callbackInfo) {
				if (!callbackInfo.error) {
					CloudLineVo cloud = (CloudLineVo) callbackInfo.data;
					if (cloud != null && cloud.fileInfo != null) {
						vo.hashCode = cloud.fileInfo.hashCode;
						cloudFile = cloud;
						notifyFileUpdated();
					}
				}

				openOrDownload(vo.hashCode, vo.name);
			}
		});
	}

	/**
	 * Opens a local copy when openDownload reports one. Otherwise a cloud record with id 0 only
	 * shows a "file does not exist" toast, and every other case, including DETAIL files with no
	 * cloud record, starts a download.
	 */
	private void openOrDownload(final String hash, String name) {
		downloader.setHandler(downloadHandler);
		if (downloader.openDownload(this, hash, name) == false) {
			if (cloudFile != null && cloudFile.id == 0) {
				Toast.makeText(this, R.string.file_not_exist, Toast.LENGTH_SHORT).show();
			} else {
				startDownload();
			}
		}
	}

	private void bindListeners() {
		// The listeners below capture this annex object and source, so they act on the item that
		// existed when bindListeners ran.
		final AnnexViewItemVo vo = annexPresenter.getAnnex();
		final Source source = annexPresenter.getSource();
		OnClickListener openClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cloud files that CloudService reports as downloadable are fetched by id first to
				// refresh their hash.
				if (source == Source.CLOUD && CloudService.isDownloadable(vo)) {
					fetchCloudFile();
				} else {
					openOrDownload(vo.hashCode, vo.name);
				}
			}
		};
		OnClickListener downloadClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the same button: it starts the download when the presenter allows
				// starting, otherwise it cancels when pausing is allowed.
				if (AnnexPresenter.canStartDownload(vo)) {
					downloadPresenter.start(vo.hashCode, FileDetailActivity.this);
				} else if (AnnexPresenter.canPause(vo)) {
					downloadPresenter.cancel(vo.hashCode, FileDetailActivity.this);
				}
			}
		};
		OnClickListener copyClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copy takes precedence; move is offered only when copying is not allowed.
				if (AnnexPresenter.canCopy(vo)) {
					CloudManger.copyFile(FileDetailActivity.this, cloudFile, vo, cloudPresenter.isPattern());
				} else if (AnnexPresenter.canMove(vo)) {
					CloudManger.moveFile(FileDetailActivity.this, cloudFile, vo, cloudPresenter.isPattern());
				}
			}
		};
		OnClickListener shareClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareFile();
			}
		};
		OnClickListener folderClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectFolder();
			}
		};

		annexPresenter.setClickListeners(openClick, downloadClick, copyClick, shareClick, folderClick);
		// Retry restarts through the downloader directly rather than through downloadPresenter.
		retryText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startDownload();
			}
		});

		cancelView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets the status to DEFAULT before pausing, so LOADING messages still in flight
				// reach updateProgress's DEFAULT branch and trigger another pause instead of
				// redrawing progress.
				onDownloadFinish();
				downloader.pauseDownload(vo.hashCode);
			}
		});

	}

	private void bindData() {
		final AnnexViewItemVo vo = annexPresenter.getAnnex();
		final Source source = annexPresenter.getSource();
		// downloadPresenter only exists from here on, so the download button's listener depends on
		// bindData having run.
		downloadPresenter = new DownloadPresenter(this, "download");
		StoreService3.loadConfigure(ConfigureModule.DC_File_SIZE_UNLIMIT);
		// With no annex item the screen shows an error and stops, leaving the name, icon and
		// status unrendered.
		if (vo == null) {
			showCenterToastById(R.string.data_error);
			return;
		}
		// Binds with "in progress" false because the download status has not been computed yet.
		annexPresenter.bind(cloudPresenter.isPattern(), cloudFile, false);
		if (source == Source.CLOUD) {

			if (cloudFile != null && cloudFile.permitType == Cloud.PermitType.PERSON) {
				titleBar.showAuxView();
			}

			// Applies a restored group immediately while the fresh one loads.
			if (fileGroup != null) {
				updateFileGroup(cloudFile, fileGroup);
			}
			CloudService.loadFileGroup(this, cloudFile, this);
		} else if (source == Source.DETAIL) {
			contentView8.setVisibility(View.VISIBLE);
			nullView.setVisibility(View.GONE);
		}
		fileNameText.setText(StringUtils.isEmpty(vo.name) ? "" : vo.name);
		fileSizeText.setText(String.format(getString(R.string.file_size), StringUtils.isEmpty(vo.size) ? "" : vo.size));
		// The icon follows the file type derived from the name; unmatched types get the
		// unknown-file icon.
		MimeTypes.FileType fileType = MimeTypes.getFileType(vo.name);
		switch (fileType) {
		case EXCEL:
			iconView.setImageResource(R.drawable.xlsmax);
			break;
		case PDF:
			iconView.setImageResource(R.drawable.pdfmax);
			break;
		case PPT:
			iconView.setImageResource(R.drawable.pptmax);
			break;
		case TXT:
			iconView.setImageResource(R.drawable.txtmax);
			break;
		case WORD:
			iconView.setImageResource(R.drawable.docmax);
			break;
		case ZIP:
			iconView.setImageResource(R.drawable.compressmax);
			break;
		case VIDEO:
			iconView.setImageResource(R.drawable.icon_avi_file_max);
			break;
		case AUDIO:
			iconView.setImageResource(R.drawable.icon_audio_file_max);
			break;
		case UNKNOW_IMG:
			iconView.setImageResource(R.drawable.imagesmax);
			break;
		case VSD:
			iconView.setImageResource(R.drawable.vsdmax);
			break;
		case DESIGN:
			iconView.setImageResource(R.drawable.designmax);
			break;
		case WIN_EXE:
			iconView.setImageResource(R.drawable.exemax);
			break;
		case XPC:
			iconView.setImageResource(R.drawable.xpcmax);
			break;
		case APK:
			iconView.setImageResource(R.drawable.apkmax);
			break;
		default:
			iconView.setImageResource(R.drawable.unknownmax);
			break;
		}
		// updateStatus runs off the main thread. The computed status is rendered once it completes.
		new AsyncTask<Void, Integer, Void>() {
			// If updateStatus yields SUCCESS, refreshStatusView calls reopenFile, so an
			// already-downloaded file opens as soon as binding finishes.
			@Override
			protected Void doInBackground(Void... params) {
				vo.updateStatus();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				refreshStatusView();
			}
		}.execute();
	}

	@Override
	protected void onDestroy() {
		downloader.setHandler(null);
		super.onDestroy();
	}

	private void findViews() {
		fileNameText = (TextView) findViewById(R.id.txt_file_name);
		fileSizeText = (TextView) findViewById(R.id.txt_file_size);
		progressBar = (RoundCornerProgressBar) findViewById(R.id.pg_file_progress);
		redProgressBar = (RoundCornerProgressBar) findViewById(R.id.pg_file_progress_red);
		progressText = (TextView) findViewById(R.id.txt_file_progress);
		cancelView = (ImageView) findViewById(R.id.imgvi_cancel);
		iconView = (ImageView) findViewById(R.id.imgvi_icon);
		retryText = (TextView) findViewById(R.id.txt_try);
		failTipText = (TextView) findViewById(R.id.txt_fail_tip);
		nullView = findViewById(R.id.null_view);
		contentView8 = findViewById(R.id.content_view);
		retryView = findViewById(R.id.tv_retry);
	}

	/**
	 * Must run before bindListeners and bindData, which use the view fields found here and the
	 * title bar created here.
	 */
	private void initViews() {

		this.findViews();

		progressBar.setMax(100f);
		redProgressBar.setMax(100f);

		annexPresenter.setListener(this);

		Source source = annexPresenter.getSource();
		// title bar
		switch (source) {
		case CLOUD:
			// Records with a positive id get a right-hand menu button; the others get a back
			// button only.
			if (cloudFile != null && cloudFile.id > 0) {
				titleBar = TitleBar.create(this, this, this, this, R.string.file_detail_title, new OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.view_title_left:
							finish();
							break;
						case R.id.view_title_right:
							showMenu(v);
							break;
						}
					}
				}, ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER, ImageButton.class, R.drawable.menu_shrink);

				// Shareable files start with the auxiliary title view hidden.
				if (cloudPresenter.isShareable(cloudFile)) {
					titleBar.hideAuxView();
				}

			} else {
				titleBar = TitleBar.create(this, this, this, this, R.string.file_detail_title, new OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.view_title_left:
							finish();
							break;
						case R.id.view_title_right:
							showMenu(v);
							break;
						}
					}
				}, ImageButton.class, R.drawable.new_back_btn);

			}
			break;
		case DETAIL:
			titleBar = TitleBar.create(this, this, this, this, R.string.file_detail_title, new OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.view_title_left:
						finish();
						break;
					}
				}
			}, ImageButton.class, R.drawable.new_back_btn);
			break;
		}
	}

	/**
	 * Builds one of two popups. Files that pass isShareable get four actions by position (rename,
	 * move, delete, toggle share), with the label array chosen by the current share permit. Other
	 * files get three actions, each run only after checkFolderAccess delivers. Positions must
	 * match the order of the string arrays.
	 */
	private void showMenu(View v) {
		titleBar.setCenterItemResource(R.drawable.menu_expand);
		if (cloudPresenter.isShareable(cloudFile)) {
			String[] menuStrs;
			if (cloudFile.sharePermit == Cloud.SharePermit.SHAREABLE) {
				menuStrs = getResources().getStringArray(R.array.file_shareabble_menu_items);
			} else {
				menuStrs = getResources().getStringArray(R.array.file_not_share_menu_items);
			}
			popupMenu = new StringListPopup(this, menuStrs);
			popupMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					titleBar.setCenterItemResource(R.drawable.menu_shrink);
				}
			});
			popupMenu.setItemSelectListener(new StringListPopup.ItemSelectListener() {
				@Override
				public void onItemSelected(int position, String str) {
					switch (position) {
					case 0:
						renameFileAction();
						break;
					case 1:
						selectFolder();
						break;
					case 2:
						deleteFile();
						break;
					case 3:
						toggleShare(cloudFile);
						break;
					}
					titleBar.setCenterItemResource(R.drawable.menu_shrink);
					if (popupMenu != null && popupMenu.isShowing()) {
						popupMenu.dismiss();
					}
				}

			});
			// Shifts the popup left so its right edge sits 14 px left of the anchor's right edge.
			// Example: a 300 px popup on a 48 px anchor gives -300 + 48 - 14 = -266.
			int xoff = -popupMenu.getWidth() + v.getWidth() - 14;
			popupMenu.showAsDropDown(v, xoff, 0);

		} else {
			String[] menuStrs = getResources().getStringArray(R.array.cloud_detail_menu);
			popupMenu = new StringListPopup(this, menuStrs);
			popupMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					titleBar.setCenterItemResource(R.drawable.menu_shrink);
				}
			});
			popupMenu.setItemSelectListener(new StringListPopup.ItemSelectListener() {
				@Override
				public void onItemSelected(int position, String str) {
					switch (position) {
					case 0:
						// The callback ignores the delivered result and runs the action whenever
						// checkFolderAccess calls back.
						CloudActivityUtils.checkFolderAccess(FileDetailActivity.this, cloudFile, new Callback() {
							@Override
							public <T> void deliver(Callback.CallbackInfo<T> callbackInfo) {
								renameFileAction();
							}
						});
						break;
					case 1:
						CloudActivityUtils.checkFolderAccess(FileDetailActivity.this, cloudFile, new Callback() {
							@Override
							public <T> void deliver(Callback.CallbackInfo<T> callbackInfo) {
								selectFolder();
							}
						});
						break;
					case 2:
						CloudActivityUtils.checkFolderAccess(FileDetailActivity.this, cloudFile, new Callback() {
							@Override
							public <T> void deliver(Callback.CallbackInfo<T> callbackInfo) {
								deleteFile();
							}
						});
						break;
					}
					titleBar.setCenterItemResource(R.drawable.menu_shrink);
					if (popupMenu != null && popupMenu.isShowing()) {
						popupMenu.dismiss();
					}
				}

			});
			int xoff = -popupMenu.getWidth() + v.getWidth() - 14;
			popupMenu.showAsDropDown(v, xoff, 0);
		}
	}

	/**
	 * Flips the share permit after confirmation. The server reply is handled on the UI thread:
	 * FILE_DELETED marks the file deleted and closes the screen, FILE_NOT_FOUND marks it deleted
	 * but stays, and other errors show a message. Success rebuilds cloudFile from the returned
	 * Cloud and rebinds the buttons.
	 */
	private void toggleShare(final CloudLineVo vo) {
		final Callback callback = new Callback() {
			@Override
			public <T> void deliver(final Callback.CallbackInfo<T> callbackInfo) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissLoadingSafely();
						if (callbackInfo.error) {
							if (callbackInfo.errorCode == ErrorCodes.FILE_DELETED) {
								showCenterToastById(cloudFile.cloudType != Cloud.CloudType.FILE ? R.string.dir_has_delete : R.string.file_has_delete);
								notifyFileDeleted();
								finish();
							} else if (callbackInfo.errorCode == ErrorCodes.FILE_NOT_FOUND) {
								showCenterToastById(cloudFile.cloudType != Cloud.CloudType.FILE ? R.string.dir_has_delete : R.string.file_has_delete);
								notifyFileDeleted();
							} else {
								showCenterToast(new ErrorMessages().resolveErrorString(FileDetailActivity.this, callbackInfo.errorCode));
							}
						} else {
							Cloud v = null;
							if (callbackInfo.data != null) {
								v = (Cloud) callbackInfo.data;
							}
							if (v != null) {
								cloudFile = CloudLineVo.Factory.fromCloud(v);
								annexPresenter.bind(cloudPresenter.isPattern(), cloudFile, isInProgress());
								notifyFileUpdated();
							}
						}
					}
				});
			}
		};

		// Example: a SHAREABLE file targets NOT_SHARE and shows the lock warning; any other permit
		// targets SHAREABLE.
		final Cloud.SharePermit target = vo.sharePermit == Cloud.SharePermit.SHAREABLE ? Cloud.SharePermit.NOT_SHARE : Cloud.SharePermit.SHAREABLE;

		int promptResId = target == Cloud.SharePermit.NOT_SHARE ? R.string.promot_file_lock_share_warning : R.string.promot_file_unlock_share;

		ConfirmDialog.show(this, promptResId, new OnClickListener() {
			@Override
			public void onClick(View v) {
				showProgressMessage("");
				// Sends both the current and the target permit.
				CloudService.updateSharePermit(vo.id, vo.sharePermit, target, callback);
			}
		});
	}

	private void deleteFile() {
		CloudActivityUtils.deleteCloudFile(this, cloudFile.id, new Callback() {
			@Override
			public <T> void deliver(Callback.CallbackInfo<T> callbackInfo) {
				if (callbackInfo.error) {
					// An already-deleted file just closes the screen, without queueing a pending
					// delete for the list.
					if (callbackInfo.errorCode == ErrorCodes.FILE_DELETED) {
						dismissLoadingSafely();
						showCenterToastById(R.string.file_has_delete);
						finish();
					} else {
						new ErrorMessages().showError(FileDetailActivity.this, callbackInfo.errorCode);
					}
				} else {
					notifyFileDeleted();
					finish();
				}
			}
		});
	}

	/**
	 * Queues a delete (type 2) carrying this file's id. It replaces any operation already pending,
	 * so only the latest change reaches the list.
	 */
	private void notifyFileDeleted() {
		CloudMainListActivity.pendingOperation = new CloudMainListActivity.PendingOperation();
		CloudMainListActivity.pendingOperation.type = 2;
		List<Long> ids = new ArrayList<Long>();
		ids.add(cloudFile.id);
		CloudMainListActivity.pendingOperation.ids = ids;
	}

	/**
	 * Cloud files open the folder picker with their id, name, search parent and types; other
	 * sources open the generic file menu for the annex item.
	 */
	private void selectFolder() {
		Source source = annexPresenter.getSource();
		final AnnexViewItemVo vo = annexPresenter.getAnnex();
		if (source == Source.CLOUD) {
			CloudActivityUtils.openFolderPicker(cloudPresenter.isPattern(), this, cloudFile.id, cloudFile.displayName, CloudService.resolveSearchParentId(cloudFile),
					cloudFile.cloudType, cloudFile.permitType);
		} else {
			CloudActivityUtils.openFileMenu(this, vo);
		}
	}

	private void renameFileAction() {
		// The rename reply drives UI work through runOnUiThread. On success it updates the shown
		// name and the annex name, rebuilds cloudFile, rebinds and queues an update.
		CloudActivityUtils.showRenameDialog(this, cloudFile, new Callback() {
			@Override
			public <T> void deliver(Callback.CallbackInfo<T> callbackInfo) {
				if (callbackInfo.error) {
					if (callbackInfo.errorCode == ErrorCodes.FILE_DELETED) {

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showCenterToastById(cloudFile.cloudType == Cloud.CloudType.FILE ? R.string.file_has_delete : R.string.dir_has_delete);
								notifyFileDeleted();
								finish();
							}
						});
					} else if (callbackInfo.errorCode == ErrorCodes.FILE_NOT_FOUND) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showCenterToastById(cloudFile.cloudType == Cloud.CloudType.FILE ? R.string.file_has_delete : R.string.dir_has_delete);
								notifyFileDeleted();
							}
						});
					} else {
						showCenterToast(new ErrorMessages().resolveErrorString(FileDetailActivity.this, callbackInfo.errorCode));
					}
				} else {
					final Cloud cloud = (Cloud) callbackInfo.data;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							fileNameText.setText(cloud.name);
							annexPresenter.getAnnex().name = cloud.name;
							cloudFile = CloudLineVo.Factory.fromCloud(cloud);
							annexPresenter.bind(cloudPresenter.isPattern(), cloudFile, isInProgress());
							notifyFileUpdated();
						}
					});
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Queues an update (type 3) carrying the current record, replacing any operation already
	 * pending.
	 */
	private void notifyFileUpdated() {
		CloudMainListActivity.pendingOperation = new CloudMainListActivity.PendingOperation();
		CloudMainListActivity.pendingOperation.type = 3;
		List<CloudLineVo> items = new ArrayList<CloudLineVo>();
		items.add(cloudFile);
		CloudMainListActivity.pendingOperation.items = items;
	}

	private void shareFile() {
		Source source = annexPresenter.getSource();
		if (source == Source.CLOUD) {
			CloudActivityUtils.share(this, cloudFile.id, annexPresenter.getAnnex().name, annexPresenter.getAnnex().value);
		} else if (source == Source.DETAIL) {
			CloudActivityUtils.openSharing(this, annexPresenter.getAnnex());
		}
	}

	/**
	 * Reads the extras "annex_data", "type", "cloud_data", "cloud_id" and "EXTRA_PATTERN". The
	 * pattern flag is applied only when its key is present; otherwise the presenter keeps its
	 * default.
	 */
	private void readIntent() {
		Intent intent = this.getIntent();
		if (intent != null) {
			AnnexViewItemVo vo = intent.getParcelableExtra("annex_data");
			Source source = (Source) intent.getSerializableExtra("type");
			annexPresenter = new AnnexPresenter(this, vo, source);
			cloudFile = intent.getParcelableExtra("cloud_data");
			cloudId = intent.getLongExtra("cloud_id", -1);
			if (cloudPresenter == null) {
				cloudPresenter = new CloudConfigPresenter();
			}
			Bundle b = getIntent().getExtras();
			if (b.containsKey("EXTRA_PATTERN")) {
				final boolean pattern = b.getBoolean("EXTRA_PATTERN");
				cloudPresenter.setPattern(pattern);
			}
		}
	}

	private boolean checkData() {
		if (annexPresenter.getSource() == Source.CLOUD && cloudFile == null) {
			showCenterToastById(R.string.data_error);
			finish();
			return false;
		}
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState == null) {
			return;
		}
		if (cloudPresenter != null) {
			if (cloudPresenter.getFileGroupCache() != null) {
				outState.putParcelableArrayList("fgCache", cloudPresenter.getFileGroupCacheList());
			}
			outState.putBoolean("PATTERN_CACHE", cloudPresenter.isPattern());
			outState.putBoolean("STATE_HAS_LOAD_CONFIG", cloudPresenter.hasLoadConfig());
		}
		if (fileGroup != null) {
			outState.putParcelable("filegroup", fileGroup);
		}
		if (annexPresenter.getAnnex() != null) {
			outState.putParcelable("annex", annexPresenter.getAnnex());
		}
		if (cloudFile != null) {
			outState.putParcelable("file", cloudFile);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Chooser callback that saves a file, described by JSON, into the first chosen cloud folder.
	 * The name is formatted and cut to 200 characters. A size and type check runs, and only a
	 * result of 0 goes on to create the cloud entry.
	 */
	public static class CloudFileSaver extends CloudChooseConfigure.ChooseCallback {
		private String fileJson;
		/**
		 * Shared by both limit dialogs and cleared when the user dismisses one.
		 */
		MoaAlertDialog dialog = null;

		public CloudFileSaver(String fileJson) {
			this.fileJson = fileJson;
		}

		@Override
		public void onChoose(final BaseFragmentActivity activity, CloudChooseConfigure config, java.util.List<CloudLineVo> data) {
			// An empty choice does nothing.
			if (CollectionUtils.isNotEmpty(data)) {
				CloudLineVo cvo = data.get(0);
				Cloud v = new Cloud();
				AnnexViewItemVo vo = new Gson().fromJson(fileJson, AnnexViewItemVo.class);
				v.name = CloudService.formatName(vo.name);
				v.name = CloudService.limitLength(v.name, 200);
				v.cloudType = Cloud.CloudType.FILE;
				v.parentId = cvo.id;
				double size = vo.totle;
				FileSizeChecker checker = new FileSizeChecker(new FilterFileConfigure(), null);
				int checkresult = checker.check(size, v.name, new FileSizeChecker.SizeCheckListener() {

					@Override
					public void onSizeExceeded(int sizeExceededType) {
						// The exceeded-type value is inserted into the message as text.
						dialog = new MoaAlertDialog.Builder(activity, MoaAlertDialog.ButtonStyle.ONE)
								.setMessage(String.format(activity.getString(R.string.file_size_out_of_limit_inwifi), String.valueOf(sizeExceededType)))
								.setPositiveText(activity.getString(R.string.sure)).setPositiveListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismissDialog();
										dialog = null;
									}
								}).create();
						dialog.showDialog();
					}

					@Override
					public void onVideoTypeLimit() {
						dialog = new MoaAlertDialog.Builder(activity, MoaAlertDialog.ButtonStyle.ONE)
								.setMessage(activity.getString(R.string.file_video_type_limit)).setPositiveText(activity.getString(R.string.sure))
								.setPositiveListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismissDialog();
										dialog = null;
									}
								}).create();
						dialog.showDialog();
					}
				});
				if (checkresult == 0) {
					Attachment attachment = new Attachment();
					attachment.attachName = vo.name;
					attachment.attachType = Attachment.ATTACH_TYPE_FILE;
					attachment.attachInfo = "file".getBytes();
					attachment.attachSize = vo.totle;
					// Without a stored value, the attachment value is JSON of the file hash and
					// size; otherwise the stored value's bytes are used.
					if (TextUtils.isEmpty(vo.value)) {
						ImJsonParser.FileHashEntity hashEntity = new ImJsonParser.FileHashEntity();
						hashEntity.setFileKey(vo.hashCode);
						hashEntity.setSize(vo.totle);
						attachment.attachValue = new Gson().toJson(hashEntity).getBytes();
					} else {
						attachment.attachValue = vo.value.getBytes();
					}
					v.attachment = attachment;
					activity.showProgressDialogById(null, R.string.save_now);
					CloudService.createCloud(v, new Callback() {
						@Override
						public <T> void deliver(final Callback.CallbackInfo<T> callbackInfo) {
							// Replies arriving after the chooser activity is gone are ignored;
							// success closes it.
							if (CollectionUtils.isActivityAlive(activity)) {
								if (callbackInfo.error) {
									activity.dismissProgressDialog();
									new ErrorMessages().showErrorToast(activity, callbackInfo.errorCode);
								} else {
									activity.dismissLoadingSafely();
									activity.finish();
								}

							}
						}
					});

				}

			}
		}
	}

	/**
	 * True for any rendered status other than SUCCESS and DEFAULT, so FAIL and PAUSE count as in
	 * progress.
	 */
	private boolean isInProgress() {
		// 未成功
		return !Status.SUCCESS.equals(status) && !Status.DEFAULT.equals(status);
	}

	private void updateProgress(int progress, long current, long total) {
		AnnexViewItemVo vo = annexPresenter.getAnnex();
		if (vo.status == Status.DEFAULT || vo.status == Status.SUCCESS) {
			// pause the task when no download is in progress
			downloader.pauseDownload(annexPresenter.getAnnex().hashCode);
			return;
		}
		// Any accepted progress message moves ACTIVE, FAIL or PAUSE to DOWNLOADING.
		vo.status = Status.DOWNLOADING;
		vo.progress = progress;
		vo.current = current;
		vo.totle = total;
		refreshStatusView();
	}

	private void onDownloadSuccess() {
		AnnexViewItemVo vo = annexPresenter.getAnnex();
		// Success, finish and failure events only apply while ACTIVE or DOWNLOADING, so stale
		// events after a cancel or reset are ignored.
		if (vo.status == Status.DOWNLOADING || vo.status == Status.ACTIVE) {
			vo.status = Status.SUCCESS;
			refreshStatusView();
		}
	}

	private void onDownloadFinish() {
		AnnexViewItemVo vo = annexPresenter.getAnnex();
		if (vo.status == Status.DOWNLOADING || vo.status == Status.ACTIVE) {
			vo.status = Status.DEFAULT;
			refreshStatusView();
		}
	}

	private void onDownloadFailure(String error) {
		AnnexViewItemVo vo = annexPresenter.getAnnex();
		if (vo.status == Status.DOWNLOADING || vo.status == Status.ACTIVE) {
			vo.status = Status.FAIL;
			refreshStatusView();
			showCenterToast(error);
		}
	}

	private void onDownloadStart() {
		AnnexViewItemVo vo = annexPresenter.getAnnex();
		// Only ACTIVE, the state set by startDownload, is promoted by the ADD event.
		if (vo.status == Status.ACTIVE) {
			vo.status = Status.DOWNLOADING;
			refreshStatusView();
		}
	}

	/**
	 * Renders the annex status and copies it into the status field. A null status leaves both
	 * unchanged. Every SUCCESS render reopens the file while the activity is alive.
	 */
	private void refreshStatusView() {
		AnnexViewItemVo vo = annexPresenter.getAnnex();
		if (vo.status == null) {
			return;
		}
		switch (vo.status) {
		case SUCCESS:
			status = Status.SUCCESS;
			// SUCCESS and DEFAULT enable the buttons with sharing from canShare; DOWNLOADING
			// disables them and sharing; FAIL and PAUSE keep canShare but pass false.
			annexPresenter.updateButtons(true, cloudFile, CloudConfigPresenter.canShare(cloudPresenter.isPattern(), cloudFile));
			progressText.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			cancelView.setVisibility(View.GONE);
			retryText.setVisibility(View.GONE);
			if (CollectionUtils.isActivityAlive(this)) {
				reopenFile();
			}
			break;
		case DOWNLOADING:
			status = Status.DOWNLOADING;
			annexPresenter.updateButtons(false, cloudFile, false);
			progressText.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			redProgressBar.setVisibility(View.GONE);
			failTipText.setVisibility(View.GONE);
			cancelView.setVisibility(View.VISIBLE);
			retryText.setVisibility(View.GONE);

			progressBar.setProgress(vo.progress);
			progressText.setText(vo.progress + "%");
			break;
		case FAIL:
		case PAUSE:
			status = vo.status;
			annexPresenter.updateButtons(false, cloudFile, CloudConfigPresenter.canShare(cloudPresenter.isPattern(), cloudFile));
			progressText.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			redProgressBar.setVisibility(View.VISIBLE);
			failTipText.setVisibility(View.VISIBLE);
			cancelView.setVisibility(View.GONE);
			retryText.setVisibility(View.VISIBLE);

			redProgressBar.setProgress(vo.progress);
			// In FAIL and PAUSE the red bar keeps the last percentage while the text is cleared.
			progressText.setText("");
			break;
		default:
			status = Status.DEFAULT;
			annexPresenter.updateButtons(true, cloudFile, CloudConfigPresenter.canShare(cloudPresenter.isPattern(), cloudFile));
			progressText.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			redProgressBar.setVisibility(View.GONE);
			failTipText.setVisibility(View.GONE);
			cancelView.setVisibility(View.GONE);
			retryText.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void showLoading() {
		showProgressMessage("");
	}

	@Override
	public void onFileGroupLoaded(CloudLineVo fileGroupVo, CloudLineVo fileVo) {
		dismissLoadingSafely();
		nullView.setVisibility(View.GONE);
		contentView8.setVisibility(View.VISIBLE);
		retryView.setVisibility(View.GONE);
		cloudFile = fileVo;
		annexPresenter.bind(cloudPresenter.isPattern(), cloudFile, isInProgress());

		if (cloudPresenter.isPattern() && (fileVo.permitType == Cloud.PermitType.CD_GROUP || fileVo.permitType == Cloud.PermitType.DOMAIN)) {
			this.fileGroup = fileGroupVo;
			updateFileGroup(cloudFile, fileGroup);
		} else {
			titleBar.showAuxView();
		}
	}

	@Override
	public void onLoadEmpty() {
		dismissLoadingSafely();
		nullView.setVisibility(View.VISIBLE);
		contentView8.setVisibility(View.GONE);
		retryView.setVisibility(View.GONE);
		titleBar.hideHintView();
	}

	@Override
	public void onLoadFailed(int errorCode) {
		new ErrorMessages().showErrorToast(this, errorCode);
		dismissLoadingSafely();
		nullView.setVisibility(View.GONE);
		contentView8.setVisibility(View.VISIBLE);
		retryView.setVisibility(View.GONE);
	}

	@Override
	public boolean isAlive() {
		return this == null || isFinishing() ? false : true;
	}

	@Override
	public void hideLoading() {
		dismissLoadingSafely();
	}

	@Override
	public void showInstallPlayerHint() {
		String[] videoPlayers = getResources().getStringArray(R.array.video_player_list);
		StringBuilder builder = new StringBuilder("");
		int i = 0;
		for (; i < videoPlayers.length - 1; i++) {
			builder.append(videoPlayers[i]).append("、");
		}
		builder.append(videoPlayers[i]);
		String message = getString(R.string.promote_please_install_player, builder.toString());
		new MoaAlertDialog.Builder(this, MoaAlertDialog.ButtonStyle.ONE)
				.setTitle(getString(R.string.promote_title_find_player_failed)).setMessage(message)
				.setPositiveText(getString(R.string.sure)).create().showDialog();
	}

	@Override
	public void showMediaNetError() {
		new ErrorMessages().showToast(this, getString(R.string.hint_media_net_error));
	}

	@Override
	public void showNoAudioResolverHint() {
		new MoaAlertDialog.Builder(this, MoaAlertDialog.ButtonStyle.ONE)
				.setMessage(getString(R.string.hint_no_audio_resolver_found)).setPositiveText(getString(R.string.sure)).create().showDialog();
	}

	@Override
	public void showDownloadLoading() {
		showProgressMessage("");
	}

	@Override
	public void hideDownloadLoading() {
		dismissLoadingSafely();
	}

	@Override
	public void showTransferCodingHint() {
		showCenterToastById(R.string.hint_transfer_coding);
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void onTranscodeFailed() {
		showCenterToastById(R.string.error_file_transcode_failed);
	}

	@Override
	public void onTranscodeStartFailed() {
		showCenterToastById(R.string.error_file_transcode_failed);
	}

	@Override
	public void onTranscodeCheckFailed() {
		showCenterToastById(R.string.error_file_transcode_failed);
	}

	@Override
	public void onTranscodeResultFailed() {
		showCenterToastById(R.string.error_file_transcode_failed);
	}

	@Override
	public void onFileReady(String token) {
		openOrDownload(token, annexPresenter.getAnnex().name);
	}

	/**
	 * A null file changes nothing and a null group hides the auxiliary view. Otherwise the group
	 * is stored in the presenter and the view shows only when canOperate allows it for the current
	 * server id.
	 */
	public void updateFileGroup(CloudLineVo fileVo, CloudLineVo fileGroupVo) {
		if (fileVo == null) {
			return;
		}
		if (fileGroupVo == null) {
			titleBar.hideAuxView();
			return;
		}
		cloudPresenter.setFileGroup(fileGroupVo);
		if (cloudPresenter.canOperate(ApplicationUtils.getServerId(), fileVo)) {
			titleBar.showAuxView();
		} else {
			titleBar.hideAuxView();
		}
	}

	@Override
	public void onConfigLoaded(ProductConfig arg0) {
		dismissProgressDialog();
		initViews();
		bindListeners();
		bindData();
	}

	@Override
	public void onConfigLoadFailed(int arg0) {
		dismissProgressDialog();
		initViews();
		bindListeners();
		bindData();
	}
}
