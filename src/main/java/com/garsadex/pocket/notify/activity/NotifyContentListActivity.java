/*
 * Shows the user's received notifications in a pull-to-refresh list built on the base notification
 * list activity, and keeps the header's pending-send and failure counts current. Privilege checks,
 * count queries and page fetches run off the UI thread, and every view change is posted back with
 * runOnUiThread. A refresh fetches from id -1, and its listener may receive a local cached result
 * and a network result, told apart by channel. Pulling up fetches older items after the adapter's
 * last item id. The static lastRefreshTime is set when a refresh finishes, reset to 0 after a
 * network error, and returned by getLastNotifyId.
 */
package com.garsadex.pocket.notify.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.acl.service.AclRequest;
import com.garsadex.pocket.acl.service.PrivilegeChecker;
import com.garsadex.pocket.acl.pojo.PrivilegeType;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.SendingListener;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.notify.net.SendStatus2;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.pojo.PidType;
import com.garsadex.pocket.uin.widget.banner.AdvertBanner;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 通知内容页面
 */
public class NotifyContentListActivity extends BaseNotifyContentListActivity {

	/**
	 * 上次刷新列表的时间戳
	 */
	public static long lastRefreshTime = 0;

	// 单线程池，用于查询管理权限
	private ExecutorService privilegeExecutor;
	// 通知发送数量、失败数量
	private TextView sendingCountText, failureCountText;
	/**
	 * Separator drawn between the sending and failure counts, visible only while both counts are
	 * positive.
	 */
	private TextView countSplitText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		needReload = true;
		privilegeExecutor = Executors.newSingleThreadExecutor();
		initViews();
		loadMore();
		loadNotifyList();
		// 显示广告
		AdvertBanner.showListAdvert(this, pullListView.getRefreshableView(), adapter, "notify");
	}

	/**
	 * 查询管理权限，如果不是超管或者管理员,则隐藏标题栏按钮。在线程中查询，减少主界面的滞留时间
	 */
	public void loadNotifyList() {
		// Despite its name, this method only toggles the title bar button. The isShutdown guard
		// skips work once onDestroy has shut the executor down, since execute on a shut-down
		// executor throws RejectedExecutionException.
		if (!privilegeExecutor.isShutdown()) {
			privilegeExecutor.execute(new Runnable() {
				@Override
				public void run() {
					final boolean isManager = PrivilegeChecker.hasPrivilege(PrivilegeType.PRVLG_MNG_NOTIFY);
					AppLogger.info("BaseNotifyContentListActivity", "查询是否显示管理员:" + isManager + "  类型：ManagePrivilegeType.PRVLG_MNG_NOTIFY");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A null current contact counts as not admin, so the button then
							// depends only on the notify-management privilege.
							boolean isAdmin = (null != MoaApplication.getInstance2().getCurrentContact()) && (MoaApplication
									.getInstance2().getCurrentContact().pidType == PidType.ADMIN);
							if (isManager || isAdmin) {
								titleBar.showRightItem(1);
							} else {
								titleBar.hideRightItem(1);
							}

						}
					});
				}
			});
		}
	}

	private void initViews() {
		// These views and ownSendLayout and listView are base class fields, read here only after
		// super.onCreate has run.
		sendingCountText = (TextView) headerView.findViewById(R.id.txt_sending_count);
		failureCountText = (TextView) headerView.findViewById(R.id.txt_failure_count);
		countSplitText = (TextView) headerView.findViewById(R.id.txt_count_split);

		ownSendLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(NotifyContentListActivity.this, NotifyOwnSendContentListActivity.class);
				startActivity(intent);
			}
		});
		listView.setAdapter(adapter);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent to an existing instance loads again instead of recreating the activity.
		loadMore();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (privilegeExecutor != null && !privilegeExecutor.isShutdown()) {
				// shutdownNow interrupts a privilege query still in flight, and any later
				// loadNotifyList call is skipped by its isShutdown check.
				privilegeExecutor.shutdownNow();
			}
		} catch (Exception e) {
			AppLogger.info("notify permission", e.toString());
		}
	}

	/**
	 * 通知数量发生改变后，重新设置通知的待发送数目、失败数量
	 */
	@Override
	protected void onNotifyChanged() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 查询待发送和失败数量
				final SendStatus2 localSendStatus = notifyService.querySendStatus();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The separator is shown first and then hidden if either count is zero;
						// e.g. sending 2 and failure 0 shows only the sending text, with no
						// separator.
						countSplitText.setVisibility(View.VISIBLE);
						if (localSendStatus.getSendingCount() > 0) {
							sendingCountText.setVisibility(View.VISIBLE);
							sendingCountText.setText(getString(R.string.notice_sending_count_format, localSendStatus.getSendingCount()));
						} else {
							sendingCountText.setVisibility(View.GONE);
							countSplitText.setVisibility(View.GONE);
						}
						if (localSendStatus.getFailureCount() > 0) {
							failureCountText.setVisibility(View.VISIBLE);
							failureCountText.setText(getString(R.string.notice_failure_count_format, localSendStatus.getFailureCount()));
						} else {
							failureCountText.setVisibility(View.GONE);
							countSplitText.setVisibility(View.GONE);
						}
					}
				});
			}
		}).start();
	}

	@Override
	protected void onResume() {
		// Assigned before super.onResume, so the value already holds this class's simple name
		// while the base resume runs.
		cachedText = NotifyContentListActivity.class.getSimpleName();
		super.onResume();
		checkPrivilege();
	}

	private void checkPrivilege() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				AclRequest aclRequest = new AclRequest();
				// 有权限时显示入口并刷新待发送、失败数量
				final boolean hasPrivilege = aclRequest.isAllowed();
				if (hasPrivilege) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ownSendLayout.setVisibility(View.VISIBLE);
							receiveLayout.setVisibility(View.VISIBLE);
						}
					});
					// Called from this worker thread; onNotifyChanged starts its own thread and
					// posts its view updates to the UI thread.
					onNotifyChanged();
				}
			}
		}).start();
	}

	@Override
	protected void onRefreshData() {
		onSendStatusChanged(PAGE_COUNT);
	}

	@Override
	protected void onSendStatusChanged(int queryType) {
		// An id of -1 requests the newest page; one listener handles both the LOCALE and the NET
		// channel deliveries.
		fetchNotifyPageByType(-1L, queryType, new SendingListener() {

			@Override
			public <T> void deliver(SendingListener.SendingInfo<T> info) {
				handleResult(info);
			}

			private <T> void handleResult(SendingListener.SendingInfo<T> info) {
				// Results that arrive after the activity is finishing or destroyed are dropped so
				// no views are touched.
				if (NotifyContentListActivity.this.isFinishing() || NotifyContentListActivity.this.isActivityDestroyed()) {
					return;
				}
				// Only network errors change the UI; on an empty list the pull-down is completed,
				// the load-more text shown and the timestamp reset to 0, while a non-empty list is
				// finished normally. Errors on other channels return silently.
				if (info.error) {
					if (info.channel == SendingListener.SendingChannel.NET) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (adapter.getCount() == 0) {
									pullListView.onPullDownRefreshComplete();
									loadMoreText.setVisibility(View.VISIBLE);
									onRefresh();
									lastRefreshTime = 0L;
								} else {
									onRefreshFinished();
								}
							}

						});

					}
					return;
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						final List datas = (List) info.data;
						if (datas != null) {
							// An empty network page stops further loading, but an empty local page
							// leaves loading enabled because the network result may still bring
							// data.
							if (info.channel == SendingListener.SendingChannel.NET && datas.size() == 0) {
								// 网络获取无数据，则view不可再向上加载
								pullListView.setHasMoreData(false);
							} else {
								// 否则view可再向上加载
								pullListView.setHasMoreData(true);
							}
							adapter.setItems(datas);
						}
						// A non-empty cache finishes the refresh at once; an empty cache shows the
						// error state until the network result arrives.
						if (info.channel == SendingChannel.LOCALE) {
							if (datas != null && datas.size() > 0) {
								// 读取缓存的通知，并显示，隐藏no_new_tips
								onRefreshFinished();
							} else {
								showError("");
							}
						} else if (info.channel == SendingChannel.NET) {
							onRefreshFinished();
							loadNotifyItems(datas, true);
						}
					}
				});
			}

		});
	}

	@Override
	protected long getLastNotifyId() {
		// Returns a timestamp, not an item id: 0 before any completed refresh or after a network
		// error.
		return lastRefreshTime;
	}

	@Override
	protected void onNotifyEmpty() {
		// On success the fetched items replace the adapter's items, and onRefreshFinished runs
		// even when the data is null.
		fetchNotifyPage(-1L, new Callback() {

			@Override
			public <T> void deliver(Callback.CallbackInfo<T> info) {
				if (NotifyContentListActivity.this.isFinishing() || NotifyContentListActivity.this.isActivityDestroyed()) {
					return;
				}
				pullListView.onPullDownRefreshComplete();
				if (info.error) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadMoreText.setVisibility(View.VISIBLE);
							lastRefreshTime = 0L;
							onRefresh();
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							final List newNotifyVos = (List) info.data;
							if (newNotifyVos != null) {
								adapter.setItems(newNotifyVos);
								loadNotifyItems(newNotifyVos, false);
							}
							onRefreshFinished();
						}
					});
				}
			}
		});
	}

	/**
	 * Posts to the UI thread so it can be called from the fetch callbacks' threads; it stamps the
	 * label and lastRefreshTime with the same moment, then lets onNotifyAdded update the empty
	 * tip.
	 */
	private void onRefreshFinished() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onRefresh();
				pullListView.setLastUpdatedLabel(TimeUtils.formatTime(System.currentTimeMillis(), false));
				lastRefreshTime = System.currentTimeMillis();
				pullListView.onPullDownRefreshComplete();
				onNotifyAdded();
			}
		});
	}

	@Override
	protected void onNotifyAdded() {
		super.onNotifyAdded();
		// INVISIBLE rather than GONE keeps the tip's layout space when the list has items.
		if (adapter.getItems() == null || adapter.getItems().size() == 0) {
			TextView textView = (TextView) findViewById(R.id.notice_no_new_tips);
			textView.setText(R.string.notice_no_new_receive);
			textView.setVisibility(View.VISIBLE);

		} else {
			TextView textView = (TextView) findViewById(R.id.notice_no_new_tips);
			textView.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1004:
				// 接收人选择返回
				Bundle receiverExtras = data.getExtras();
				// The receiver list from the picker is passed on under the "target" key to the
				// new-notification screen.
				ArrayList receiverList = receiverExtras.getParcelableArrayList("receiver");
				Intent intent = new Intent(this, NotifyNewAndEditActivity.class);
				intent.putParcelableArrayListExtra("target", receiverList);
				// 跳转到新建通知界面;
				startActivityForResult(intent, 4097);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
		super.onPullUpToRefresh(refreshView);
		// isLoading blocks overlapping pull-up loads; a local empty page while the network is
		// available changes nothing and leaves the flag set until the network result clears it.
		if (!isLoading) {
			isLoading = true;
			// Starts after the adapter's last item id so older notifications are fetched.
			fetchNotifyPageByType(adapter.getLastItemId(), PAGE_COUNT, new SendingListener() {
				@Override
				public <T> void deliver(SendingListener.SendingInfo<T> info) {
					// 当前activity已关闭时不再处理
					if (!CollectionUtils.isActivityAlive(NotifyContentListActivity.this)) {
						return;
					}
					// Non-network errors fall through to the data-handling branch below.
					if (info.error && info.channel == SendingListener.SendingChannel.NET) {
						// 如果有错误先把loading状态修改掉
						AppLogger.info("BaseNotifyContentListActivity", "网络加载错误，错误码是" + info.errorCode);
						isLoading = false;
						new ErrorMessages().showErrorToast(NotifyContentListActivity.this, info.errorCode);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								pullListView.onPullUpRefreshComplete();
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							@SuppressWarnings("unchecked")
							@Override
							public void run() {
								List newNotifys = (List) info.data;
								if (newNotifys != null) {
									AppLogger.info("BaseNotifyContentListActivity", "加载类型： " + info.channel + "" + " 加载的通知数量为 " + newNotifys.size());
									if (info.channel == SendingListener.SendingChannel.LOCALE) {
										// The count before appending cached items is kept so the
										// network page can overwrite them; e.g. with 20 items and
										// 10 cached appended, the network page is passed to
										// replaceItemsFrom with position 20.
										pendingPosition = adapter.getCount();
										// 本地无数据且网络不可用
										if (newNotifys.size() == 0 && !NetChangeReciver.isNetworkAvailable()) {
											AppLogger.info("BaseNotifyContentListActivity", "本地加载为0且网络不可用");
											pullListView.onPullUpRefreshComplete();
											isLoading = false;
											pullListView.setHasMoreData(false);
										} else if (newNotifys.size() > 0) {
											adapter.appendItems(newNotifys);
											pullListView.onPullUpRefreshComplete();
											isLoading = false;
											pullListView.setHasMoreData(true);
										}
									} else if (info.channel == SendingListener.SendingChannel.NET) {
										isLoading = false;
										pullListView.onPullUpRefreshComplete();
										adapter.replaceItemsFrom(pendingPosition, newNotifys);
										if (newNotifys.size() == 0) {
											pullListView.setHasMoreData(false);
											// An empty network page also turns pull-up loading off
											// entirely, not just the more-data flag.
											pullListView.setPullLoadEnabled(false);
										} else {
											pullListView.setHasMoreData(true);
										}
										loadNotifyItems(newNotifys, true);

									}
								}
							}
						});

					}
				}
			});

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// Position 0 is skipped, and the header count is subtracted to turn the list position into
		// an adapter index, which is checked against the item count.
		if (position > 0) {
			new Intent();
			final int index = position - listView.getHeaderViewsCount();
			if (adapter.getItems() != null && index < adapter.getItems().size()) {
				// Opens the notification detail by server id with request code 4098, passing this
				// class's simple name.
				AppRouter.NotifyIntents.startNotifyContent(this,
						4098,
						adapter.getItems().get(index).getServerId(), getClass().getSimpleName(), true);
			}
		}
	}

}
