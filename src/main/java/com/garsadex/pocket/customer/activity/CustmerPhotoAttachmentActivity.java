/*
 * Shows one customer's photo attachments as a paged, pull-to-refresh list and lets the user add
 * photos from the camera or gallery, and open, rename or delete each row. The initial load,
 * pull-down and pull-up each run a PhotoListTask that asks AttachmentService.getLine for 15 rows
 * from a start id, then hand the outcome to one of three LoadCallback fields. lastItemId, updated
 * from each non-empty page, is the start id for the next pull-up. Photos returned through
 * onActivityResult are converted to Attachment objects and sent by uploadAttachments, which puts
 * the created rows at the top. The list is copied into cachedItems when state is saved and put
 * back in onRestoreEnd, and every asynchronous callback checks that the activity is still alive
 * before touching the UI.
 */
package com.garsadex.pocket.customer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.IM.activity.transform.AttachmentConverter;
import com.garsadex.pocket.action.MimeTypes;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.cloud.activity.CloudActivityUtils;
import com.garsadex.pocket.cloud.pojo.Cloud;
import com.garsadex.pocket.cloud.vo.CloudLineVo;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.annotation.CollectionItemType;
import com.garsadex.pocket.common.annotation.CollectionType;
import com.garsadex.pocket.common.annotation.SaveInstance;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.common.service.AttachmentService;
import com.garsadex.pocket.common.validator.Validator;
import com.garsadex.pocket.common.validator.ValidatorCallback;
import com.garsadex.pocket.common.vo.VoHelper;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.notepad.activity.TransTypeJsonParser;
import com.garsadex.pocket.photo.CameraPhotoHouse;
import com.garsadex.pocket.photo.PictureList;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.sangforwidget.dialog.LoadingDialog;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;
import com.garsadex.pocket.sangforwidget.dialog.any.base.BaseDialogBuilder;
import com.garsadex.pocket.store.callback.LoadCallback;
import com.garsadex.pocket.ui.common.ConfirmDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseListActivity;
import com.garsadex.pocket.uin.widget.RingProgressbar;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CustmerPhotoAttachmentActivity extends BaseListActivity<CloudLineVo> {
	/**
	 * Customer whose attachments are listed, uploaded and deleted; it is -1 when the launching
	 * intent has no "customer_sid" extra, and it is passed unchanged to every AttachmentService
	 * call here.
	 */
	@SaveInstance
	private long customerId;

	/**
	 * Paging cursor: the id of the last non-null row of the most recent non-empty page from the
	 * initial load, a refresh or a load-more. An empty page leaves it unchanged, and loadMoreData
	 * passes it as the start id.
	 */
	@SaveInstance
	long lastItemId;

	/**
	 * Built in onRestoreBegin or in onShowLoading, and only when isPhotoAllowed returns true.
	 * startCameraCapture only logs while it is null, and handleCameraResult depends on it being
	 * set.
	 */
	@SaveInstance(recursive = true)
	private CameraPhotoHouse photoStudio;

	/**
	 * Pictures gathered from camera and gallery results, created on first use; removeDeletedPhotos
	 * removes entries from it by index.
	 */
	@SaveInstance
	private PictureList photoPocket;

	/**
	 * Holds a copy of the rows only between onSaveInstanceState and onRestoreEnd, which empties it
	 * again after handing it to setData.
	 */
	@CollectionType(type = ArrayList.class, itemType = @CollectionItemType(type = CloudLineVo.class))
	@SaveInstance
	private List<CloudLineVo> cachedItems = new ArrayList<CloudLineVo>();

	/** 是否显示添加按钮 */
	public boolean showAddButton = true;
	/**
	 * Read only through isPhotoAllowed, so a subclass can override that method instead of setting
	 * this flag.
	 */
	public boolean allowPhoto = true;

	/**
	 * Reads the customer id (default -1) and whether the add button shows (default true) before
	 * the base class handles the intent.
	 */
	@Override
	protected Intent parseIntentExtras(Intent fromIntent) {
		customerId = fromIntent.getLongExtra("customer_sid", -1L);
		showAddButton = fromIntent.getBooleanExtra("extra_show_add", true);
		return super.parseIntentExtras(fromIntent);
	}

	/**
	 * On restore, photoStudio has to be built here, because onShowLoading skips creating it
	 * whenever isRestored is true.
	 */
	@Override
	public void onRestoreBegin() {
		super.onRestoreBegin();
		if (isPhotoAllowed()) {
			photoStudio = new CameraPhotoHouse(this, imageCache, true);
		}
	}

	/**
	 * Clears the adapter list first so the saved rows are not added on top of rows that are
	 * already there.
	 */
	@Override
	public void onRestoreEnd() {
		super.onRestoreEnd();
		// 恢复缓存数据
		if (getDataList() != null) {
			getDataList().clear();
			if (CollectionUtils.isNotEmpty(cachedItems)) {
				setData(cachedItems);
				cachedItems.clear();
			}
		}
	}

	/**
	 * Copies the rows only when the list is non-empty; with an empty list, cachedItems keeps
	 * whatever it already holds.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (CollectionUtils.isNotEmpty(getDataList())) {
			cachedItems.clear();
			cachedItems.addAll(getDataList());
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public String getTitleText() {
		return getString(R.string.photo_attachment);
	}

	/**
	 * With the add button, the title_add image button is placed between the left marker and the
	 * text item; onLoadFinished2 sets the right button state from the same flag.
	 */
	@Override
	public Object[] getTitleArgs() {
		if (showAddButton) {
			return new Object[] { ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER, ImageButton.class, R.drawable.title_add,
					TextView.class, R.string.privilege };
		} else {
			return new Object[] { ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER, TextView.class, R.string.privilege };
		}
	}

	/**
	 * Offers camera (position 0) or gallery (position 1); selectListener turns that choice into
	 * startCameraCapture or startGalleryPick.
	 */
	@Override
	protected void onRightButtonClick() {
		super.onRightButtonClick();
		MoaSelectDialog dialog = new MoaSelectDialog(this, R.string.expense_purchase_photo_model, new int[] { R.string.camera, R.string.gallery },
				selectListener, new MoaSelectDialog.SelectItem[] {});
		dialog.showDialog();
	}

    /**
     * Hides the progress view shown by initialCallback's error path, then repeats the first-page
     * load.
     */
    @Override
	public void onRetryClicked() {
		super.onRetryClicked();
		setProgressVisible(false);
		reloadData();
	}

	/**
	 * A fresh start builds photoStudio here; a restored activity already built it in
	 * onRestoreBegin.
	 */
	@Override
	public void onShowLoading() {
		super.onShowLoading();
		if (isPhotoAllowed()) {
			if (!isRestored()) {
				photoStudio = new CameraPhotoHouse(this, imageCache, true);
			}
		}
	}

	/** 拍照是否可用 */
	protected boolean isPhotoAllowed() {
		return allowPhoto;
	}

	/**
	 * The tip header and right button state are set before the list is reset, and only a fresh
	 * start fetches data, because a restored activity gets its rows back from onRestoreEnd.
	 */
	@Override
	public void onLoadFinished2() {
		super.onLoadFinished2();

		addTipHeader();
		titleBar.setRightState(showAddButton ? 1 : 0);
		resetList();
		if (!isRestored()) {
			reloadData();
		}

	}

	@Override
	protected boolean isPullRefreshEnabled() {
		return true;
	}

	/**
	 * Each bind sets the same visibilities for every row, so a recycled view shows only the name,
	 * type icon, divider and menu button, whatever it showed before.
	 */
	@Override
	protected View createItemView(int position, View convertView, ViewGroup parent, LayoutInflater mInflater) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_cloud_list, parent, false);

			holder = new ViewHolder();
			holder.sectionView = (RelativeLayout) convertView.findViewById(R.id.section_view);

			holder.fileContainer = (ViewGroup) convertView.findViewById(R.id.file_container);

			holder.sectionName = (TextView) convertView.findViewById(R.id.section_name);
			holder.fileName = (TextView) convertView.findViewById(R.id.txt_file_name);
			holder.fileTypeIcon = (ImageView) convertView.findViewById(R.id.img_file_type);

			holder.controlIcon = (ImageView) convertView.findViewById(R.id.img_controll);

			holder.deleteButton = (TextView) convertView.findViewById(R.id.txt_delete);
			holder.resendButton = (TextView) convertView.findViewById(R.id.txt_resend);
			holder.progressBar = (RingProgressbar) convertView.findViewById(R.id.progressBar);
			holder.failContainer = (LinearLayout) convertView.findViewById(R.id.fail_container);
			holder.lineImage = (ImageView) convertView.findViewById(R.id.img_line);
			holder.searchLayout = convertView.findViewById(R.id.ll_search);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CloudLineVo vo = getItem2(position);
		holder.searchLayout.setVisibility(View.GONE);
		holder.sectionView.setVisibility(View.GONE);
		holder.lineImage.setVisibility(View.VISIBLE);
		holder.failContainer.setVisibility(View.GONE);
		holder.progressBar.setVisibility(View.GONE);

		holder.controlIcon.setVisibility(View.VISIBLE);
		holder.controlIcon.setImageResource(R.drawable.cloud_menu);
		// A new listener is made on each bind so that the menu button of a recycled view acts on
		// the row now shown, not on the row it was created for.
		holder.controlIcon.setOnClickListener(new MenuClickListener(vo));

		holder.fileName.setText(vo.name);

		// The generic file icon is used unless the row is a FILE with both fileInfo and fileType.
		// Images load a small thumbnail keyed by fileInfo.value through imageCache, and other
		// types get their icon from MimeTypes.
		if (vo.fileInfo == null || vo.type != Cloud.CloudType.FILE || vo.fileType == null) {
			holder.fileTypeIcon.setImageResource(R.drawable.company_file);
		} else {
			switch (vo.fileType) {
			case IMG:
				PictureInfo info = PictureInfo.newImageSmall(vo.fileInfo.value, false);
				imageCache.displayImage(info, holder.fileTypeIcon);
				break;
			default:
				holder.fileTypeIcon.setImageResource(MimeTypes.getFileIconRes(vo.fileType));
				break;
			}

		}

		return convertView;

	}

	/**
	 * Caches the row's child views in the view tag so findViewById runs only when a row is first
	 * inflated.
	 */
	private static class ViewHolder {
		RelativeLayout sectionView;
		TextView sectionName;
		TextView fileName;
		ImageView fileTypeIcon;
		ImageView controlIcon;
		TextView deleteButton;
		TextView resendButton;
		LinearLayout failContainer;
		RingProgressbar progressBar;
		ImageView lineImage;
		View searchLayout;
		ViewGroup fileContainer;
	}

	private class MenuClickListener implements View.OnClickListener {
		private CloudLineVo item;

		public MenuClickListener(CloudLineVo vo) {
			this.item = vo;
		}

		@Override
		public void onClick(View v) {
			showItemMenu(item);
		}
	}

	/**
	 * The dialog title is the name cut at its first dot, so "trip.photo.jpg" shows as "trip".
	 * Positions 0, 1 and 2 open, rename and delete the row; any other position does nothing.
	 */
	public void showItemMenu(final CloudLineVo item) {
		if (item == null) {
			return;
		}

		Resources resource = getResources();

		String contents[] = resource.getStringArray(R.array.photoattachment_file_share);
		String title = item.name;

		String filename = title;
		if (title.indexOf(".") != -1) {
			filename = title.substring(0, title.indexOf("."));
		}
		ConfirmDialog.show(this, filename, contents, new MoaSelectDialog.OnItemSelectListener() {

			@Override
			public void onItemSelected(int position, String itemName) {
				switch (position) {
				case 0:
					// 查看
					CloudActivityUtils.openItem(CustmerPhotoAttachmentActivity.this, item);

					break;
				case 1:
					renameItem(item);
					break;

				case 2:
					deleteItem(item);
					break;
				}
			}
		});

	}

	/**
	 * Only the part before the last dot is edited; for FILE rows the extension is put back
	 * afterwards. For example "scan.v2.png" gives prevName "scan.v2" and postFix ".png", while a
	 * directory or a name without a dot keeps its whole name and an empty postFix.
	 */
	private void renameItem(final CloudLineVo renmaeVo) {
		if (renmaeVo == null || renmaeVo.attachment == null) {
			AppLogger.info("CustmerPhotoAttachmentActivity", "renameWithDialog renmaeVo == null || renmaeVo.attachment");
			return;
		}

		final Cloud.CloudType type = renmaeVo.type;
		final String orignfileName = renmaeVo.name;
		final String prevName;
        String postFix = "";
		if (type == Cloud.CloudType.FILE && orignfileName.lastIndexOf(".") != -1) {
			postFix = orignfileName.substring(orignfileName.lastIndexOf("."), orignfileName.length());
			prevName = orignfileName.substring(0, orignfileName.lastIndexOf("."));
		} else {
			prevName = orignfileName;
		}

		if (postFix == null) {
			postFix = "";
		}

		final String postFixCpy = postFix;
		String title = getString(R.string.rename_dir);
		String hint = type == Cloud.CloudType.FILE ? getString(R.string.enter_file_name_hint) : getString(R.string.enter_dir_name_hint);

		ConfirmDialog.showInput(this, title, prevName, hint, new ConfirmDialog.InputCallback() {

			@Override
			public void onInput(final BaseDialogBuilder dialogBuilder, final String text) {
				// The trimmed input is checked against the rules from createNameValidator; errors
				// are shown as a toast and the input dialog stays open.
				Validator vali = createNameValidator(CustmerPhotoAttachmentActivity.this, type);
				vali.setInput(text.trim());
				vali.setCallback(new ValidatorCallback() {
					@Override
					public void onValid(String message) {
						// When the new name equals the original name, the dialog closes and no
						// request is sent.
						final String newName = message + postFixCpy;
						if (newName.equals(orignfileName)) {
							dialogBuilder.dismiss();
							return;
						}

						final LoadingDialog dialog = LoadingDialog.showRes(CustmerPhotoAttachmentActivity.this, R.string.modifying);
						// attachName is set on the row's own Attachment before the request is
						// sent, so that object carries the new name whatever the outcome.
						Attachment optAttachment = renmaeVo.attachment;

						optAttachment.attachName = newName;
						AttachmentService.modifyAttachment(optAttachment, new ResultCallback<CloudLineVo>() {

							@Override
							public void onSuccess(final CloudLineVo fileData, List<CloudLineVo> result) {
								// The callback can arrive after the activity has finished, so it
								// stops there; otherwise the UI changes are posted with
								// runOnUiThread.
								if (isFinishing() || CustmerPhotoAttachmentActivity.this.isActivityDestroyed()) {
									return;
								}

								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										dialog.dismiss();
										AppLogger.info("CustmerPhotoAttachmentActivity", "[客户--照片附件] 重命名 结果:" + fileData);

										if (fileData != null) {
											List<CloudLineVo> dataList = getDataList();

											// contains and indexOf use CloudLineVo's equals, and
											// the matching row is replaced by the object the
											// server returned.
											if (CollectionUtils.isNotEmpty(dataList) && dataList.contains(fileData)) {
												AppLogger.info("CustmerPhotoAttachmentActivity", "[客户--照片附件] 列表包含数据:" + fileData);
												dataList.set(dataList.indexOf(fileData), fileData);
											}

											adapter.notifyDataSetChanged();

										}
										dialogBuilder.dismiss();
									}
								});
							}

							// Rename failures share handleDeleteResult, so a missing item is
							// removed from the list and a duplicate name gets its own toast.
							@Override
							public void onError(final int code) {
								if (isFinishing() || CustmerPhotoAttachmentActivity.this.isActivityDestroyed()) {
									return;
								}

								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										dialog.dismiss();
										handleDeleteResult(code, renmaeVo);
									}
								});
							}
						});
					}

					@Override
					public void onInvalid(String errorMsg) {
						showToast(errorMsg);
					}
				});
				vali.validate();

			}
		});
	}

	/**
	 * Builds three rules: at least one character, none of / \ : < > * ? | " characters, and at
	 * most 200 characters, with newlines counted through the \s branch. The type argument does not
	 * change these rules.
	 */
	public static Validator createNameValidator(Context c, Cloud.CloudType type) {
		List<Validator.Validation> regs = new ArrayList<Validator.Validation>();
		String msg = c.getString(R.string.please_enter_name);
		regs.add(new Validator.Validation(".{1,}", msg));
		String msg2 = c.getString(R.string.file_or_dir_error_alert);
		String reg3 = "[^/\\\\:<>*?|\"]+";
		regs.add(new Validator.Validation(reg3, msg2));

		String msg5 = c.getString(R.string.dir_name_cannot_excceed_200_words);
		regs.add(new Validator.Validation("(.|\\s){1,200}", msg5));

		final Validator vali = new Validator();
		vali.setValidations(regs);
		return vali;
	}

	/**
	 * Codes for a deleted or missing item both remove the row, show the folder or file message
	 * (the folder one for any non-FILE type) and refresh the empty state. Permission and
	 * duplicate-name codes map to fixed toasts, and any other code goes through ErrorMessages.
	 */
	public void handleDeleteResult(int code, CloudLineVo fileData) {
		if (code == ErrorCodes.ERR_ITEM_DELETED) {
			int erroStringId;
			if (fileData.type != Cloud.CloudType.FILE) {
				erroStringId = R.string.dir_has_delete;
			} else {
				erroStringId = R.string.file_has_delete;
			}

			showToast(erroStringId);

			getDataList().remove(fileData);
			updateEmptyView();
			adapter.notifyDataSetChanged();

		} else if (code == ErrorCodes.ERR_ITEM_NOT_EXIST) {

			getDataList().remove(fileData);
			int erroStringId;
			if (fileData.type != Cloud.CloudType.FILE) {
				erroStringId = R.string.dir_has_delete;
			} else {
				erroStringId = R.string.file_has_delete;
			}

			showToast(erroStringId);
			updateEmptyView();
			adapter.notifyDataSetChanged();
		} else if (code == ErrorCodes.ERR_NO_PERMISSION) {
			showToast(R.string.error_no_permit_err);

		} else if (code == ErrorCodes.ERR_DUPLICATE_NAME) {
			showToast(R.string.error_cloud_repeated_name);
		} else {
			String showMsg = new ErrorMessages().getErrorMessage(this, code);
			showToast(showMsg);
		}
	}

	/**
	 * After a successful delete, onRefresh is called first, and the row is then removed only when
	 * the id the server returned equals the row's id. On error, an already-deleted item is
	 * removed; other codes are shown through updateLoadingMessage.
	 */
	public void deleteItem(final CloudLineVo item) {
		if (item == null) {
			return;
		}

		deleteCloudItem(this, customerId, item.id, item.type, true, new ResultCallback<Long>() {
			@Override
			public void onSuccess(final Long ret, List<Long> result) {
				if (isFinishing() || isActivityDestroyed()) {
					return;
				}

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						onRefresh();
						List<CloudLineVo> list = getDataList();
						if (CollectionUtils.isNotEmpty(list) && item.id == ret.longValue()) {
							list.remove(item);
						}

						updateEmptyView();
						adapter.notifyDataSetChanged();

					}
				});
			}

			@Override
			public void onError(final int code) {
				if (isFinishing() || isActivityDestroyed()) {
					return;
				}

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (code == ErrorCodes.ERR_ITEM_DELETED) {
							getDataList().remove(item);
							updateEmptyView();
							adapter.notifyDataSetChanged();

						} else {
							String message = new ErrorMessages().getErrorMessage(CustmerPhotoAttachmentActivity.this, code);
							updateLoadingMessage(message);
						}
					}
				});

			}
		});
	}

	/**
	 * Only FILE rows lead to a request, so for any other type the callback is never called. The 0
	 * passed first matches the other AttachmentService calls in this class.
	 */
	private static void deleteCloudItem(final Activity ac, final long customerId, final long itemId, Cloud.CloudType type, boolean needConfirm,
			final ResultCallback<Long> callback) {
		if (type == Cloud.CloudType.FILE) {
			if (needConfirm) {
				ConfirmDialog.show(ac, R.string.if_delete_file, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The confirm handler casts ac to this activity to show the progress
						// message, so callers must pass a CustmerPhotoAttachmentActivity whenever
						// needConfirm is true.
						CustmerPhotoAttachmentActivity proActivity = (CustmerPhotoAttachmentActivity) ac;
						proActivity.showProgressMessage(ac.getString(R.string.deleting_1));
						AttachmentService.deleteAttachment(0, customerId, itemId, callback);
					}
				});
			} else {
				AttachmentService.deleteAttachment(0, customerId, itemId, callback);
			}
		}
	}

	/**
	 * Switches to the empty state only when the list exists and has no rows; it never hides the
	 * empty state.
	 */
	public void updateEmptyView() {
		if (getDataList() != null && getDataList().size() == 0) {
			postLoadingState(true);
		}
	}

	/**
	 * Each call inflates and adds a new tip view; onLoadFinished2 is the caller here.
	 */
	public void addTipHeader() {
		TextView header = (TextView) inflateView(R.layout.top_static_tip, null, false);
		header.setText(R.string.customer_photo_attachment_tip);
		addViewOnFrame(header, (FrameLayout.LayoutParams) null);
	}

	/**
	 * The header offset is taken from getListHeaderCount and subtracted from the raw list position.
	 * Taps that land past the data rows are logged and ignored.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		List<CloudLineVo> dataList = getDataList();

		int headerViewsCount = getListHeaderCount();

		if (position - headerViewsCount >= getCount2()) {
			AppLogger.info("CustmerPhotoAttachmentActivity", "headerViewsCount = " + headerViewsCount + ",  position = " + position + ", getCount() = " + getCount2());
			return;
		}

		position -= headerViewsCount;
		CloudLineVo fileData = getItem2(position);

		if (fileData == null) {
			return;
		}

		// For an image, every image key in the current list is gathered in order, and the viewer
		// opens at the tapped one. For example, keys [k1, k2, k3] with k2 tapped give index 1, and
		// an index of -1 falls back to 0.
		if (fileData.fileType == MimeTypes.FileType.IMG) {
			ArrayList<String> pictureList = new ArrayList<String>();
			for (int i = 0; i < dataList.size(); i++) {
				CloudLineVo vo = dataList.get(i);
				if (vo.fileType == MimeTypes.FileType.IMG && vo.fileInfo != null) {
					pictureList.add(vo.fileInfo.value);
				}
			}

			File file = null;

			int index = 0;
			if (fileData.fileInfo != null) {
				index = pictureList.indexOf(fileData.fileInfo.value);
				file = ImageWorker.getOriginalFileByKey(fileData.fileInfo.value);
			}

			// An id of 0 or less marks a row with no server copy, so it can be viewed only if the
			// original file is still present locally.
			if (fileData.id <= 0 && (file == null || !file.exists())) {
				Toast.makeText(this, R.string.file_not_exist, Toast.LENGTH_SHORT).show();
			} else {
				AppRouter.MiscIntents.startImageShow(this, pictureList, true, index != -1 ? index : 0);
				ActivityUtils.applyTransition(this);
			}

		} else {
			// Non-image rows without a server id are ignored; video and other types both open the
			// file detail screen.
			if (fileData.id <= 0) {
				return;
			}

			if (fileData.fileType == MimeTypes.FileType.VIDEO) {
				AppRouter.startFileDetail(this, fileData.fileInfo);
			} else {
				AppRouter.startFileDetail(this, fileData.fileInfo);
			}

		}

	}

	/**
	 * Pull-down reloads from start id 0, and pull-up continues from lastItemId.
	 */
	@Override
	protected void onPullDownRefresh() {
		loadRefreshData();
	}

	@Override
	protected void onPullUpRefresh() {
		loadMoreData();
	}

	private void loadRefreshData() {
		PhotoListTask task = new PhotoListTask(refreshCallback, 0);
		task.execute(new Object[0]);
	}

	private void loadMoreData() {
		PhotoListTask task = new PhotoListTask(loadMoreCallback, lastItemId);
		task.execute(new Object[0]);
	}

	/**
	 * Used for the first load and for retry: it clears the empty state if shown, turns pull-up
	 * loading back on, and fetches the first page into initialCallback.
	 */
	private void reloadData() {
		if (isFrameShowing()) {
			postLoadingState(false);
		}

		// 显示背景（圆圈）, 显示刷新标识，准备数据
		showLoadingView();
		getRefreshView().setPullLoadEnabled(true);

		PhotoListTask task = new PhotoListTask(initialCallback, 0);
		task.execute(new Object[0]);

	}

	/**
	 * Scans from the end for the first non-null row; for example [a(id 7), b(id 9), null] gives 9.
	 * If every entry is null it logs and returns 0, so the next pull-up starts from the beginning
	 * like a refresh.
	 */
	private long getLastItemId(List<CloudLineVo> serverData) {

        for (int i = serverData.size() - 1; i >= 0; i--) {
            CloudLineVo vo = serverData.get(i);
            if (vo != null) {
                return vo.id;
            }
        }

        AppLogger.info("CustmerPhotoAttachmentActivity", "Data error  data =  " + serverData);
        return 0;
    }

    /**
     * doInBackground fetches one page, and onPostExecute passes it to onResult on the caller's
     * callback. A null result reaches no callback, so the pull indicators are not completed for
     * it.
     */
    class PhotoListTask extends BackgroundTask2 {
        long startId;
        LoadCallback<List<CloudLineVo>> callback;

        @Override
        protected Object doInBackground(Object[] params) {
            return loadPage(params);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Object result) {
            onResult((OnReturnResultWithCode<CloudLineVo>) result);
        }

        public PhotoListTask(LoadCallback<List<CloudLineVo>> loadCallback, long startId) {
            this.startId = startId;
            this.callback = loadCallback;
        }

        protected OnReturnResultWithCode<CloudLineVo> loadPage(Object... params) {

            // The page size is 15 rows, counted from startId for this customer.
            final OnReturnResultWithCode<CloudLineVo> result = AttachmentService.getLine(0, customerId, startId, 15);
            return result == null ? null : result;
        }

        protected void onResult(OnReturnResultWithCode<CloudLineVo> result) {
            if (isFinishing() || isActivityDestroyed()) {
                return;
            }

            if (result != null) {
                if (!result.error) {
                    callback.onSuccess(result.dataList);
                } else {
                    callback.onError(result.errorCode, null);
                }
            }

            super.onPostExecute(result);
        }

    }

    /**
     * Used only by reloadData. On success it shows the refresh view and sets the rows and cursor,
     * or switches to the empty state; on error it shows the progress view that onRetryClicked
     * hides before reloading.
     */
    private LoadCallback<List<CloudLineVo>> initialCallback = new LoadCallback<List<CloudLineVo>>() {
        @Override
        public void onSuccess(final List<CloudLineVo> result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isActivityDestroyed() || isFinishing()) {
                        return;
                    }

                    showRefreshView();
                    if (result != null && result.size() > 0) {
                        lastItemId = getLastItemId(result);
                        setData(result);
                        if (result.size() == 15) {
                        }
                    } else {
                        postLoadingState(true);
                    }
                }
            });
        }

        @Override
        public void onError(int errorCode, String errMsg) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isActivityDestroyed() || isFinishing()) {
                        return;
                    }
                    showRefreshView();
                    setProgressVisible(true);
                }
            });
        }
    };

    /**
     * Replaces the rows with the first page, and turns pull-up loading back on because an earlier
     * empty load-more page may have turned it off.
     */
    private LoadCallback<List<CloudLineVo>> refreshCallback = new LoadCallback<List<CloudLineVo>>() {
        @Override
        public void onSuccess(final List<CloudLineVo> result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isActivityDestroyed() || isFinishing()) {
                        return;
                    }

                    completePullDown();
                    clearData();
                    getRefreshView().setPullLoadEnabled(true);

                    if (result != null && result.size() > 0) {
                        lastItemId = getLastItemId(result);
                        setData(result);

                    } else {
                        postLoadingState(true);
                    }
                }
            });
        }

        @Override
        public void onError(final int errorCode, final String errMsg) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isActivityDestroyed() || isFinishing()) {
                        return;
                    }

                    completePullDown();

                    if (!TextUtils.isEmpty(errMsg)) {
                        showToast(errMsg);
                    } else {
                        new ErrorMessages().showError(CustmerPhotoAttachmentActivity.this, errorCode);
                    }
                }
            });
        }
    };

    /**
     * Appends each non-empty page after the current rows and moves the cursor to its last row.
     */
    private LoadCallback<List<CloudLineVo>> loadMoreCallback = new LoadCallback<List<CloudLineVo>>() {
        @Override
        public void onSuccess(final List<CloudLineVo> result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isActivityDestroyed() || isFinishing()) {
                        return;
                    }

                    completePullUp();

                    if (result != null && result.size() > 0) {
                        lastItemId = getLastItemId(result);
                        appendData(result, false);

                    } else {
                        // An empty load-more page marks the end: pull-up loading is switched off,
                        // while pull-down refresh stays available.
                        setPullDownEnabled(true);
                        getRefreshView().setPullLoadEnabled(false);
                    }
                }
            });
        }

        @Override
        public void onError(final int errorCode, final String errMsg) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isActivityDestroyed() || isFinishing()) {
                        return;
                    }

                    completePullUp();
                    if (!TextUtils.isEmpty(errMsg)) {
                        showToast(errMsg);
                    } else {
                        new ErrorMessages().showError(CustmerPhotoAttachmentActivity.this, errorCode);
                    }

                }
            });

        }
    };

    @Override
	public String getEmptyText() {
		return getString(R.string.photo_attachment_no);
	}

	/**
	 * Request code 1002 is the one onActivityResult sends to handleCameraResult.
	 */
	protected void startCameraCapture() {
		if (!isPhotoEnabled()) {
			return;
		}

		if (photoStudio != null) {
			photoStudio.takePhoto(1002);
		} else {
			AppLogger.info("CustmerPhotoAttachmentActivity", "photoStudio == null");
		}
	}

	/**
	 * Allows up to getMaxPhotoCount pictures; request code 1003 routes the result to
	 * handleGalleryResult.
	 */
	protected void startGalleryPick() {
		if (!isPhotoEnabled()) {
			return;
		}

		AppRouter.PhotoPickerIntents.startCompressMultiplePhoto(this, getMaxPhotoCount(), false, getPhotoSource(), 1003);
	}

	/**
	 * Position 0 is the camera and 1 the gallery, in the same order as the choices built in
	 * onRightButtonClick.
	 */
	MoaSelectDialog.OnItemSelectListener selectListener = new MoaSelectDialog.OnItemSelectListener() {

		@Override
		public void onItemSelected(int position, String text) {
			switch (position) {
			case 0:
				startCameraCapture();
				break;
			case 1:
				startGalleryPick();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Overridable hooks: photo actions are enabled, source 0 and at most 9 gallery pictures unless
	 * a subclass changes them.
	 */
	protected boolean isPhotoEnabled() {
		return true;
	}

	protected int getPhotoSource() {
		return 0;
	}

	protected int getMaxPhotoCount() {
		return 9;
	}

	/**
	 * Any result other than RESULT_OK is passed to the base class untouched; an OK result first
	 * unpauses imageCache and then goes to camera (1002), gallery (1003) or the viewer's deletion
	 * list (10001).
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode != Activity.RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}

		imageCache.setPaused(false);

		switch (requestCode) {
		case 1002:
			handleCameraResult(data);
			break;

		case 1003:
			handleGalleryResult(data);
			break;

		case 10001: {
			// delete pictures
			if (data != null) {
				List<String> deletedList = data.getStringArrayListExtra("extra_picture_hash_deleted_list");
				List<Integer> deleteImageIndexList = data.getIntegerArrayListExtra("delete_image_index");
				removeDeletedPhotos(deletedList, deleteImageIndexList);
			}

		}
			break;

		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}

	}

	/**
	 * Only the first captured picture is converted and uploaded, while all of them are added to
	 * photoPocket after the upload has been started.
	 */
	private void handleCameraResult(Intent data) {
		PictureList pics = new PictureList();
		if (!photoStudio.handleResultWithRules(data, pics, getCompressRules())) {
			showToast(R.string.fail_to_get_pics);
			AppLogger.info("CustmerPhotoAttachmentActivity", "failed to get pic from taking photo");
			return;
		}

		// pictures.get(0) relies on handleResultWithRules having put at least one picture into
		// pics when it returned true.
		TransTypeJsonParser.TransTypePicture picTrans = pics.pictures.get(0);
		if (picTrans != null) {

			ImJsonParser.ImPictureOrFile pictureFile = AttachmentConverter.toPictureFile(picTrans);

			List<Attachment> attachments = new ArrayList<Attachment>();
			Attachment addAttachment = VoHelper.toAttachment(pictureFile);

			if (addAttachment != null) {
				attachments.add(addAttachment);
			}

			uploadAttachments(attachments);

		}

		// photoPocket can still be null here, for example right after creation, so it is created
		// on first use.
		if (photoPocket == null) {
			photoPocket = new PictureList();
		}
		photoPocket.addAll(pics);

	}

	/**
	 * The default of null is passed straight to handleResultWithRules for camera pictures.
	 */
	protected BitmapUtils.Rules getCompressRules() {
		return null;
	}

	/**
	 * Each non-null compression result becomes a picture in photoPocket and an attachment, and all
	 * of them go up in one request. Attachments that VoHelper returns as null are left out, so the
	 * list can be shorter than compResults.
	 */
	private void handleGalleryResult(Intent data) {
		int photoSource = data.getIntExtra("extra_photo_quality", 0);
		List<BitmapUtils.CompResult> compResults = data.getParcelableArrayListExtra("extra_photo_comp_result");
		if (compResults == null || compResults.size() <= 0) {
			showToast(R.string.fail_to_get_pics);
			AppLogger.info("CustmerPhotoAttachmentActivity", "failed to get pic from selecting photos");
			return;
		}

		if (photoPocket == null) {
			photoPocket = new PictureList();
		}

		List<Attachment> attachments = new ArrayList<Attachment>();

		for (BitmapUtils.CompResult compResult : compResults) {
			if (compResult == null) {
				continue;
			}
			TransTypeJsonParser.TransTypePicture pic = TransTypeJsonParser.TransTypePicture.fromCompResult(compResult);
			// Only a quality extra of exactly 1 sets the flag to 1; any other value, including a
			// missing extra read as 0, sets it to 0.
			pic.flag = photoSource == 1 ? 1 : 0;
			photoPocket.addPicture(pic);

			ImJsonParser.ImPictureOrFile pictureFile = AttachmentConverter.toPictureFile(pic);

			Attachment addAttachment = VoHelper.toAttachment(pictureFile);
			if (addAttachment != null) {
				attachments.add(addAttachment);
			}

		}
		uploadAttachments(attachments);

	}

	/**
	 * Removes each index by position from photoPocket in the order given: the viewer records each
	 * one against the list as it was at that deletion. A null index list from the result intent
	 * reaches the loop unchecked.
	 */
	private void removeDeletedPhotos(List<String> deleteList, List<Integer> deleteImageIndexList) {
		for (Integer i : deleteImageIndexList) {
			if (photoPocket != null) {
				photoPocket.removeAt(i);
			} else {
				AppLogger.info("CustmerPhotoAttachmentActivity", "Cannot remove photo from photoPocket when photoPocket is null.");
			}
		}
	}

	/**
	 * With no network, only a toast is shown and nothing is sent, though the pictures were already
	 * added to photoPocket by the caller.
	 */
	void uploadAttachments(List<Attachment> fileLists) {
		if (!NetChangeReciver.isNetworkAvailable()) {
			showToast(R.string.network_is_not_currently_available);
			return;
		}

		// The request covers this customer with the same leading 0 as the list and delete calls.
		AttachmentService.CreateParam param = new AttachmentService.CreateParam(0, customerId, fileLists);

		postLoadingState(false);
		showProgressMessage(getString(R.string.uploading));
		AttachmentService.createAttachment(param, new ResultCallback<CloudLineVo>() {

			@Override
			public void onSuccess(CloudLineVo data, final List<CloudLineVo> result) {
				if (isFinishing() || isActivityDestroyed()) {
					return;
				}

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onRefresh();
						if (result != null) {
							if (getDataList() != null && result.size() > 0) {

								// The returned rows are sorted by CloudLineVo's natural order,
								// placed at the top of the list, and the list is scrolled to its
								// first row.
								Collections.sort(result);
								getDataList().addAll(0, result);
								notifyDataChanged();
								scrollToTop(0);
							}
							if (getDataList() == null || getDataList().size() == 0) {
								postLoadingState(true);
							}
						}
					}

				});

			}

			@Override
			public void onError(final int errorCode) {
				if (isFinishing() || isActivityDestroyed()) {
					return;
				}

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						String msg = new ErrorMessages().getUploadErrorMessage(CustmerPhotoAttachmentActivity.this, errorCode);
						updateLoadingMessage(msg);
						// After an upload error, the empty state comes back only when no loading
						// view is shown and the list has no rows.
						if (!isLoadingShown() && (getDataList() == null || getDataList().size() == 0)) {
							postLoadingState(true);
						}

					}
				});

			}
		});
	}

}
