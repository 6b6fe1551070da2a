/*
 * Shows the notifications the user has sent, as a pull-to-refresh list filled by base-class fetch
 * helpers whose listeners may report twice, first from the local store and then from the network.
 * A pull down reloads the first page, a pull up appends the next page after the adapter's last
 * item, and a background step prepends records returned by fetchNotifyIds. Unsent or failed items
 * open a menu that can cancel, resend (re-uploading images found on disk through FileNetService),
 * edit, delete or reverse-edit them. The static lastRefreshTime holds the time of the last
 * successful refresh and is reset to 0 when a load fails.
 */
package com.garsadex.pocket.notify.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.pocket.IntentManager;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.SendingListener;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.datarefresh.timing.DataRefreshService;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.notify.dao.NotificationDaoImpl;
import com.garsadex.pocket.notify.model.NotificationLine;
import com.garsadex.pocket.notify.pojo.Notification;
import com.garsadex.pocket.notify.reply.FavoriteManager;
import com.garsadex.pocket.notify.richtext.RichTextCodec;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.utils.filenet.service.FileNetService;
import com.garsadex.pocket.utils.filenet.service.NotifyStatus;
import com.garsadex.pocket.utils.filenet.service.ObjectKey;
import com.garsadex.pocket.utils.filenet.service.NotifyListener.NotifyPayload;
import com.garsadex.pocket.utils.filenet.upload.UploadInfo;
import com.garsadex.pocket.utils.task.TaskCallback;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 我发送的通知列表界面
 */
public class NotifyOwnSendContentListActivity extends BaseNotifyContentListActivity {

	protected static final String TAG = NotifyOwnSendContentListActivity.class.getSimpleName();

	// 上次刷新我发送的通知的时间
	public static long lastRefreshTime = 0;

	/**
	 * Set while a pull-up page is loading, so a second pull-up in that time does nothing.
	 */
	private boolean loadingMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		titleBar.setCenterTextResource(R.string.look_notify_ownsend);
		titleBar.initNavigation();
		titleBar.setRightMode(1);

		// The adapter is attached before onRefreshData so the first delivered page can be shown.
		listView.setAdapter(adapter);

		onRefreshData();
	}

	@Override
	protected void onRefreshData() {
		// 获取我发送的通知
		onSendStatusChanged(PAGE_COUNT);
	}


	@Override
	protected void onSendStatusChanged(int length) {
		// A start of -1 asks for the newest page, of the given length. The listener can be called
		// once per channel, LOCALE then NET, and must check isFinishing and isActivityDestroyed
		// because it may arrive after the screen is gone.
		fetchOlderNotifyPageByType(-1, length, new SendingListener() {

			@Override
			public <T> void deliver(final SendingListener.SendingInfo<T> info) {
				if(isFinishing() || isActivityDestroyed())
					return;

				// Only network errors change the UI; a local error is dropped. With nothing shown,
				// the refresh spinner is stopped, the load-more text is shown and the refresh time
				// is reset; otherwise the cached rows stay and the refresh is stamped as done.
				if (info.error) {
					if (info.channel == SendingListener.SendingChannel.NET) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (adapter.getCount() == 0) {
									pullListView.onPullDownRefreshComplete();
									loadMoreText.setVisibility(View.VISIBLE);
									onRefresh();
									lastRefreshTime = 0;
								} else {
									loadNotifyList();
								}
							}
						});
					}
					return;
				}

				runOnUiThread(new Runnable() {

					@SuppressWarnings("unchecked")
					@Override
					public void run() {

						if(info.dataList != null) {
	
							List<NotificationLine> items = (List<NotificationLine>)info.dataList;
	
							// A page shorter than PAGE_COUNT means there is nothing older, so
							// pull-to-load is turned off; for example 7 rows with a page size of
							// 10 disables it.
							if (items.size() < PAGE_COUNT) {
								pullListView.setPullLoadEnabled(false);
							} else {
								pullListView.setPullLoadEnabled(true);
							}
	
							adapter.setItems(items);
						}

						// Local data with at least one row counts as a refresh. An empty local
						// result shows the empty hint and waits for the network answer.
						if (info.channel == SendingListener.SendingChannel.LOCALE) {
							if (null != info.dataList && ((List<?>) info.dataList).size() > 0) {
								loadNotifyList();
							} else {
								showEmptyHint("");
							}
						} else if (info.channel == SendingListener.SendingChannel.NET) {
							// After a network page the refresh is stamped, then loadNotifyItems is
							// forced so the extra records are fetched at once.
							loadNotifyList();
							loadNotifyItems((List<NotificationLine>) info.dataList, true);
						}
					}
				});

			}
		});
	}

	@Override
	protected long getLastNotifyId() {
		// Returns the time of the last successful refresh, not a notification id; it is 0 after a
		// failed load.
		return lastRefreshTime;
	}

	@Override
	protected void onNotifyAdded() {
		super.onNotifyAdded();
		// An empty or null item list shows the "nothing sent" tip. INVISIBLE hides the tip but
		// keeps its layout space.
		if (adapter.getItems() == null || adapter.getItems().size() == 0) {
			TextView noticeNoNewText = (TextView) findViewById(R.id.notice_no_new_tips);
			noticeNoNewText.setText(R.string.notice_no_sent);
			noticeNoNewText.setVisibility(View.VISIBLE);
		} else {
			((TextView) findViewById(R.id.notice_no_new_tips)).setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void loadMore() {
		// 获取我发送的通知项列表
		fetchOlderNotifyPage(-1, new Callback() {

			@Override
			public  <T> void deliver(final Callback.CallbackInfo<T> cbInfo) {
				if(isFinishing() || isActivityDestroyed())
					return;
				// On error the spinner is stopped, the load-more text is shown and lastRefreshTime
				// is reset to 0, so the next getLastNotifyId reports no refresh.
				if (cbInfo.error) {
					// 加载显示错误
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pullListView.onPullDownRefreshComplete();
							loadMoreText.setVisibility(View.VISIBLE);
							lastRefreshTime = 0;
							onRefresh();
						}
					});
				} else {

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// 加载显示数据

							if(cbInfo.dataList != null) {

								@SuppressWarnings("unchecked")
								List<NotificationLine> items = (List<NotificationLine>) cbInfo.dataList;
	
								if (items.size() < PAGE_COUNT) {
									pullListView.setScrollLoadEnabled(false);
								} else {
									pullListView.setScrollLoadEnabled(false);
								}
	
								adapter.setItems(items);
								loadNotifyItems(items, false);
							}
							loadNotifyList();
						}
					});

				}
			}
		});
	}

	// 刷新成功后调用，显示刷新时间
	private void loadNotifyList() {

		// Posted to the UI thread because callers may run on any thread. It stamps the label and
		// lastRefreshTime with the same moment, then refreshes the empty-list tip through
		// onNotifyAdded.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onRefresh();
				pullListView.setLastUpdatedLabel(TimeUtils.formatRelativeDayLabel(System.currentTimeMillis(), false));
				lastRefreshTime = System.currentTimeMillis();
				pullListView.onPullDownRefreshComplete();
				onNotifyAdded();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgb_leftbutton:
			startActivity(new Intent(this, NotifyContentListActivity.class));
			// super.finish() skips the overridden finish below, which would open the list screen a
			// second time.
			super.finish();
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Any close of this screen reopens the general notification list.
		startActivity(new Intent(this, NotifyContentListActivity.class));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// The receiver contacts picked on the other screen are passed on as "target" to the
			// new or edit screen.
			case 1004:
				ArrayList receiverContacts = data.getExtras().getParcelableArrayList("receiver");

				Intent intent = new Intent(this, NotifyNewAndEditActivity.class);
				intent.putParcelableArrayListExtra("target", receiverContacts);
				startActivityForResult(intent, 4097);
				break;
			}
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		super.onPullUpToRefresh(refreshView);
		// Stops a second page request while one is still running; every path that ends the request
		// must clear loadingMore.
		if (loadingMore)
			return;

		loadingMore = true;

		// Paging continues from the id of the last row shown, so each page starts after what is
		// already listed.
		long lastId = adapter.getLastItemId();

		AppLogger.info(TAG, "onScrollStateChanged");
		fetchOlderNotifyPageByType(lastId, PAGE_COUNT, new SendingListener() {

			@Override
			public <T> void deliver(final SendingListener.SendingInfo<T> info) {
				// On error the flag is cleared and the spinner stopped before the finishing check,
				// so the footer state is reset even while the screen is closing.
				if (info.error) {
					loadingMore = false;
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							pullListView.onPullUpRefreshComplete();
						}
					});
					return;
				}
				if (isFinishing())
					return;

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if(info.dataList != null) {

							@SuppressWarnings("unchecked")
							List<NotificationLine> items = (List<NotificationLine>) info.dataList;
	
							AppLogger.info(TAG, "notify number is " + items.size());
							if (info.channel == SendingListener.SendingChannel.LOCALE) {
	
								// Remembers where the local page starts. The later NET answer
								// replaces rows from this index, so the cached rows just appended
								// are swapped for the server's. For example, with 20 rows shown
								// the local page goes at 20 and the NET page then replaces from
								// 20.
								pendingPosition = adapter.getCount();
								// 没有数据且无网络情况
								if (0 == items.size() && !NetChangeReciver.isNetworkAvailable()) {
									pullListView.onPullUpRefreshComplete();
									loadingMore = false;
									pullListView.setScrollLoadEnabled(false);
	
								} else {

									if (items.size() > 0) {
										adapter.appendItems(items);
										pullListView.onPullUpRefreshComplete();
										loadingMore = false;
	
										if (items.size() < PAGE_COUNT) {
											pullListView.setScrollLoadEnabled(false);
										} else {
											pullListView.setScrollLoadEnabled(false);
										}
	
									}
								}
							} else if (info.channel == SendingListener.SendingChannel.NET) {
								loadingMore = false;
								pullListView.onPullUpRefreshComplete();
								// Uses pendingPosition from the LOCALE answer for this request; a
								// NET answer that comes without a LOCALE one reuses the value from
								// an earlier request.
								adapter.replaceItemsFrom(pendingPosition, items);
	
								if (items.size() < PAGE_COUNT) {
									pullListView.setScrollLoadEnabled(false);
								} else {
									pullListView.setScrollLoadEnabled(false);
								}
								loadNotifyItems(items, true);
							}
						}
					}
				});
			}
		});
	}

	@Override
	protected void loadNotifyItems(final List<NotificationLine> items, final boolean force) {
		// Runs on a new thread because DataRefreshService and fetchNotifyIds are called before any
		// UI work. Only the final prepend is posted back to the UI thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// With force false, the fetch only runs when DataRefreshService reports a refresh
				// is due. Errors and empty results leave the list unchanged.
				if (force || new DataRefreshService().shouldRefreshCs1()) {
					fetchNotifyIds(items, new Callback() {

						@Override
						public <T> void deliver(final Callback.CallbackInfo<T> info) {
							if(isFinishing())
								return;
							if(info.error)
								return;
							runOnUiThread(new Runnable() {

								@SuppressWarnings("unchecked")
								@Override
								public void run() {
									List<NotificationLine> records = ((List<NotificationLine>) info.dataList);

									if (null != records && records.size() > 0) {
										adapter.prependItems(records);
									}
								}
							});
						}
					});
				}
			}
		}).start();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The screen is reused for a new intent, so its list is reloaded.
		onRefreshData();
	}

	@Override
	protected void onResume() {
		// Assigned before super.onResume() so the value is already in place while the base class
		// resumes.
		qCid = NotifyOwnSendContentListActivity.class.getSimpleName();
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Position 0 is ignored. Header rows are subtracted to get the adapter index, which must
		// be inside the current item list.
		if (position > 0) {
			new Intent();
			int pos = position - listView.getHeaderViewsCount();
			if (adapter.items != null && pos < adapter.items.size()) {
				final NotificationLine line = adapter.items.get(pos);
				if (line.getSendStatus() != null && line.getSendStatus() != SendStatus.SUCCESS) {
					// Maps the adapter index to a visible child so the tapped row can be
					// highlighted. For example, index 5 with the first visible position 3 gives
					// child 3. The highlight is cleared when the dialog is dismissed.
					int count = pos - listView.getFirstVisiblePosition() + 1;
					final View selectedView = listView.getChildAt(count);
					selectedView.setBackgroundColor(getResources().getColor(R.color.divider_color));
					/* 根据通知的状态, 取不通的选择显示条目 */
					String[] items = null;

					// The menu depends on the row's state: sending can only be cancelled; a failed
					// unscheduled send offers resend, edit and delete; a failed scheduled send
					// offers resend, reverse edit and edit.
					if (line.getSendStatus() == SendStatus.SENDING) {
						items = new String[] { getString(R.string.cancel_send) };
					} else if (line.getSendStatus() == SendStatus.FAILURE && line.getScheduledTimeMillis() <= 0) {
						items = new String[] { getString(R.string.send_again), getString(R.string.edit_again),
								getString(R.string.delete) };
					} else if (line.getSendStatus() == SendStatus.FAILURE && line.getScheduledTimeMillis() > 0) {
						items = new String[] { getString(R.string.send_again), getString(R.string.reverse_edit),
								getString(R.string.edit_again) };
					}
					MoaSelectDialog dialog = new MoaSelectDialog(this, R.string.operation, items,
							new MoaSelectDialog.OnItemSelectListener() {

								@Override
								public void onItemSelected(int itemNumber, String value) {
									// Actions are chosen by comparing the selected label text, not
									// its index, so the order of the menu labels can change
									// without breaking the choice.
									if (getString(R.string.cancel_send).equals(value)) {
										cancelSend(line);
									} else if (getString(R.string.delete).equals(value)) {
										deleteNotification(line);
									} else if (getString(R.string.send_again).equals(value)) {
										resendNotification(line);
									} else if (getString(R.string.edit_again).equals(value)) {
										IntentManager.NotifyIntents.startNotifyNewAndEditById(
												NotifyOwnSendContentListActivity.this, line.getNotificationId());
									} else if (getString(R.string.reverse_edit).equals(value)) {
										reverseEdit(line);
									}
								}

                            }
					);
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							selectedView.setBackgroundColor(getResources().getColor(com.jalnenix.pullrefresh.R.color.white));
						}
					});
					dialog.setCancelable(true);
					dialog.show();
				} else {
					// 查看对应的通知
					IntentManager.NotifyIntents.startNotifyContent(this,
							4098, line.getServerId(), getClass()
									.getSimpleName(), true);
				}
			}

		}

	}

	/**
	 * The row is marked FAILURE before the pending upload is cancelled, so the list shows the send
	 * as stopped. The queue key uses the local id cut to int.
	 */
	private void cancelSend(NotificationLine line) {
		SendStatus status = line.getSendStatus();
		if (status != null && status != SendStatus.SUCCESS) {
			// 将notification状态改为失败
			updateSendStatus(line.getNotificationId(), SendStatus.FAILURE);
			// 取消发送notification
			ObjectKey key = new ObjectKey();
			key.id = (int) line.getNotificationId();
			key.type = ObjectKey.ObjectType.NOTIFICATION;
			FileNetService.getInstance().cancelPending(key);
		} else {
			// 已发送成功了无法取消
			Toast.makeText(this, R.string.cancel_send_failed, Toast.LENGTH_SHORT).show();
		}
	}

	// 删除通知
	private void deleteNotification(final NotificationLine line) {
		MoaAlertDialog dialog = new MoaAlertDialog(this);
		dialog.setMessage(getString(R.string.comfirm_dele_notify));
		dialog.setPositiveText(getString(R.string.yes));
		dialog.setNegativeText(getString(R.string.no));
		dialog.setPositiveListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// removeById returns the number of rows removed. Only a positive count removes
					// the row from the list; a zero count or an SQLException leaves the list as it
					// was.
					int ret = NotificationDaoImpl.instance.removeById((int) line.getNotificationId());
					if (ret <= 0) {
						AppLogger.info(TAG, "delete notification error！");
					} else {
						adapter.removeItem(line);
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		});
		dialog.show();
	}

	// 重新发送通知
	private void resendNotification(final NotificationLine line) {
		try {
			// Marked SENDING first. Without a network the row is marked FAILURE straight away and
			// nothing is uploaded.
			updateSendStatus(line.getNotificationId(), SendStatus.SENDING);
			Notification notification = new NotificationDaoImpl().findByLocalId(line.getNotificationId());
			if (notification != null) {
				notification.setStatus(SendStatus.SENDING);
				final ObjectKey key = new ObjectKey();
				key.id = (int) line.getNotificationId();
				key.type = ObjectKey.ObjectType.NOTIFICATION;
				if (!NetChangeReciver.isNetworkAvailable()) {
					updateSendStatus(line.getNotificationId(), SendStatus.FAILURE);
				} else {
					// The callback is registered under the same key before uploadFiles starts, so
					// the result can reach it. Success prepends a fresh row read from the
					// database; failure updates the row's status with its server id; a database
					// error marks it FAILURE.
					FileNetService.getInstance().register(key, new TaskCallback() {

						@Override
						public void onResult(Object target) {
							if (target instanceof NotifyPayload) {
								NotifyPayload payload = (NotifyPayload) target;
								if (null != payload) {
									NotifyStatus state = payload.status;
									if (state == NotifyStatus.SUCCESS) {
										try {
											Notification notification = new NotificationDaoImpl()
													.findByLocalId(key.id);
											if (notification != null) {
												adapter.prependItem(NotificationLine.NotificationLineFactory
														.fromNotification(notification));
											}
										} catch (SQLException e) {
											e.printStackTrace();
											adapter.updateSendStatus(key.id, SendStatus.FAILURE);
										}
									} else if (state == NotifyStatus.FAILED) {
										try {
											Notification notification = new NotificationDaoImpl()
													.findByLocalId(key.id);
											if (notification != null) {
												adapter.updateSendStatusAndTime(key.id, notification.getServerId(),
														SendStatus.FAILURE);
											}
										} catch (SQLException e) {
											e.printStackTrace();
											adapter.updateSendStatus(key.id, SendStatus.FAILURE);
										}
									}
								}
							}
						}
					});
					// Only images whose original file still exists on disk are queued. The
					// LinkedHashSet keeps them in content order and drops entries it finds equal.
					List<RichTextCodec.ImageInfo> images = new RichTextCodec().parseImages(notification.getContent());
					Set<UploadInfo> uploadInofs = new LinkedHashSet<UploadInfo>();
					if (images != null) {
						for (RichTextCodec.ImageInfo image : images) {
							UploadInfo uploaFile = new UploadInfo();
							File file = ImageWorker.getOriginalFile(PictureInfo.Type.IMAGE, image.key);
							if (file.exists()) {
								uploaFile.key = image.key;
								uploaFile.path = file.getPath();
								uploaFile.width = image.width;
								uploaFile.height = image.height;
								uploaFile.reportType = 1;
								uploadInofs.add(uploaFile);
							}
						}
					}
					FileNetService.getInstance().uploadFiles(uploadInofs, notification);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	// 反向编辑
	private void reverseEdit(final NotificationLine line) {
		// The reverse request is keyed by the row's scheduled time. On success the list is
		// reloaded; on error the message matching info.errorCode is shown.
		showProgress(R.string.reversing_edit);
		new FavoriteManager().requestReverse(line.getScheduledTimeMillis(), new Callback() {

			@Override
			public <T> void deliver(Callback.CallbackInfo<T> info) {
				if (info.error) {
					new ErrorMessages().showError(NotifyOwnSendContentListActivity.this, info.errorCode);
				} else {
					onRefreshData();
					onRefresh();
				}
			}
		});
	}
}
