/*
 * Turns incoming push payloads, given as JSON strings, into either an immediate routing broadcast
 * or a system notification whose target screen depends on the push type. onPushReceived parses
 * only the custom-content object and sends a PushNotificationOnClickReceiver broadcast straight
 * away through routeForegroundPush. handleReceivedPush first checks two stored switches and
 * whether the app is in the background, then parses the full entity and posts a notification
 * through showNotification. Both paths parse on a two-thread pool. Per-category
 * NotificationCounter objects in the static notificationCounters map, keyed by pushCode, let later
 * pushes replace earlier notifications with summary text, until clearNotifications cancels every
 * tracked id and resets the counters.
 */
package com.garsadex.pocket.moapush.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.IM.activity.refact.MoaChatActivity;
import com.garsadex.pocket.IM.activity.untreatevent.UnReadCommentActivity;
import com.garsadex.pocket.IM.activity.untreatevent.UnTreatEventActivity;
import com.garsadex.pocket.IM.handler.ChatMessageSender;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.appservice.CoreReceivers;
import com.garsadex.pocket.appservice.NotificationIds;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.emoji.EmojiJsonLoader;
import com.garsadex.pocket.common.emoji.EmojiReplyParser;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.login.activity.LoginActivity;
import com.garsadex.pocket.main.MainIntentManager;
import com.garsadex.pocket.planwork.activity.PwMainActivity;
import com.garsadex.pocket.roster.dao.ContactDaoImpl;
import com.garsadex.pocket.roster.dao.GroupDao;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.pojo.GroupType;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.roster.service.GroupService2;
import com.garsadex.pocket.schedule.activity.RevisitScheduleDetailsActivity;
import com.garsadex.pocket.schedule.activity.RevisitScheduleMainListActivity;
import com.garsadex.pocket.sync.service.PullData;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.FragmentUtils;
import com.garsadex.pocket.utils.NotificationUtils;
import com.garsadex.pocket.utils.PushEventUtils;
import com.garsadex.pocket.utils.Throttle;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workreport.activity.WrkreportRecvedActivity;
import com.garsadex.procuratorate.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 消息的显示管理器
 */
public class PushNotificationManager {

	/**
	 * Text and id for one notification. pushCode is also used as the Android notification id,
	 * except 39321, which gets a random id. So pushes that share a code replace one another on
	 * screen. grouped is true when the text sums up pushes from more than one source; for IM
	 * pushes it sends the tap to the main screen instead of a chat.
	 */
	class NotificationContent {
		int pushCode = 0;
		String title = "";
		String content = "";
		String tickerText = "";
		// 通知是否合并展现，如果是true，会包含总的数量信息
		boolean grouped = false;

		@Override
		public String toString() {
			return "title: " + title + "description: " + content + "tickerText: " + tickerText + "pushCode: " + pushCode;
		}
	}

	/**
	 * Created lazily by getInstance. The Context given on the first call is kept for the life of
	 * the process; any context passed on later calls is not stored.
	 */
	private static PushNotificationManager instance;
	/**
	 * Monitor taken by trackNotificationId and clearNotifications around notificationIds. It is
	 * static, so every caller shares the same monitor.
	 */
	private static final Object lock = new Object();
	/**
	 * One counter per pushCode, created on first use by the content builders. It is emptied only
	 * by clearNotifications, so counts keep growing across pushes until then. The contact-fetch
	 * callback in buildImIntent also decrements an entry here.
	 */
	public static final SparseArray<NotificationCounter> notificationCounters = new SparseArray<NotificationCounter>();

	private static int pendingCounter = 0;
	/**
	 * Incremented for each kick notification so every PendingIntent.getActivity call gets its own
	 * request code. With FLAG_UPDATE_CURRENT, a repeated code would update the extras of the
	 * existing PendingIntent rather than create a new one. clearNotifications resets it to 0.
	 */
	private static int activityRequestCode = 0;
	/**
	 * Every id passed to FragmentUtils.showNotification, in posting order and with duplicates
	 * kept. For example, three IM pushes leave 4369 in the list three times. clearNotifications
	 * cancels each entry and then empties the list.
	 */
	private List<Integer> notificationIds = new ArrayList<Integer>();

	private Context context;
	private ExecutorService executor;

	private Throttle soundThrottle;

	/**
	 * The two worker threads let two pushes be parsed and shown at the same time, so the content
	 * builders can run concurrently. The sound Throttle is built with a 2000 ms value.
	 */
	private PushNotificationManager(Context context) {
		this.context = context;
		executor = Executors.newFixedThreadPool(2);
		soundThrottle = new Throttle(2000L);

	}

	/**
	 * Lazy singleton: the first call builds the manager with its context, and every later call
	 * returns that same object.
	 */
	public static PushNotificationManager getInstance(Context context) {
		if (instance == null) instance = new PushNotificationManager(context);
		return instance;
	}

	/**
	 * 在后台收到推送
	 * @param customJsonContent 自定义推送内容
	 */
	public void onPushReceived(String customJsonContent) {
		// Only queues the parse, so the log line below can be written before the payload is
		// handled. Unlike handleReceivedPush, this path checks no settings and posts no
		// notification; it routes directly by broadcast.
		parseCustomDataAsync(customJsonContent);
		AppLogger.info("lock_push", "在后台接收到推送，message=" + customJsonContent);
	}

	/**
	 * 处理推送
	 * @param customJsonContent 自定义推送内容
	 */
	public void handleReceivedPush(String customJsonContent) {
		// Both flags come from the app's key-value store. The push is handled only when
		// "setting_msg_notify" is false and "is_open_push" is true. In every other case it is only
		// logged.
		boolean isOpenPushMsg = MoaApplication.getInstance2().getKvStore().getBoolean("setting_msg_notify");
		boolean isAppRegistPush = MoaApplication.getInstance2().getKvStore().getBoolean("is_open_push");
		if (isOpenPushMsg) {
			AppLogger.info("lock_push", "是否接收推送消息开关是关闭的，message=" + customJsonContent);
		} else {
			if (!isAppRegistPush) {
				AppLogger.info("lock_push", "消息推送已注销，message=" + customJsonContent);
			} else {

				// Any one of the three checks is enough to treat the app as backgrounded. A push
				// that arrives while the app is in the foreground and unlocked is only logged and
				// never shown.
				if (ActivityUtils.isBackground(MoaApplication.getInstance2()) || MoaApplication.getInstance2().isAppInBackground() || ActivityUtils.isScreenLocked()) {
					AppLogger.info("lock_push", "在后台接收到推送，message=" + customJsonContent);
					parseAndHandle(customJsonContent);
				} else {
					AppLogger.info("lock_push", "在前台接收到推送，message=" + customJsonContent);
				}
			}
		}
	}

	/**
	 * Parses the whole payload, both the title/description envelope and custom_content, on a
	 * worker thread. Every exception from Gson or from showNotification is caught here and logged
	 * with the raw message, including null dereferences on missing fields. The worker thread
	 * therefore survives a bad payload.
	 */
	private void parseAndHandle(final String customJsonContent) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Log.i("push_message", "" + customJsonContent);
				Gson gson = new Gson();

				PushMessageJsonEntity jsonData = null;
				try {
					// Gson returns null for a null or empty string. showNotification then only
					// logs "jsonData is null", and only when a session exists.
					jsonData = gson.fromJson(customJsonContent, PushMessageJsonEntity.class);
					showNotification(jsonData);
				} catch (Exception e) {
					e.printStackTrace();
					AppLogger.info("lock_push", "message parse fail: " + customJsonContent + Log.getStackTraceString(e));
				}
			}
		});
	}

	/**
	 * Parses just the custom-content object, so no title or description is available and no
	 * notification can be built. The result goes to routeForegroundPush, and parse or routing
	 * failures are logged the same way as in parseAndHandle.
	 */
	private void parseCustomDataAsync(final String customJsonContent) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Log.i("push_message", "" + customJsonContent);
				Gson gson = new Gson();
				PushMessageJsonEntity.CustomContentJsonData jsonData = null;
				try {
					jsonData = gson.fromJson(customJsonContent, PushMessageJsonEntity.CustomContentJsonData.class);
					routeForegroundPush(jsonData);
				} catch (Exception e) {
					e.printStackTrace();
					AppLogger.info("lock_push", "message parse fail: " + customJsonContent + Log.getStackTraceString(e));
				}
			}
		});
	}

	/**
	 * Works only with a logged-in session or a KICK push. It picks a target Intent: LoginActivity
	 * for KICK, buildIntent for other types, and the main screen when neither gives one. It wraps
	 * the target as the "key_push_intent" extra of an explicit broadcast to
	 * PushNotificationOnClickReceiver and sends it at once, with no notification.
	 */
	private void routeForegroundPush(PushMessageJsonEntity.CustomContentJsonData jsonData) {

		// 用户已登录的情况下才路由到具体的页面
		if (ApplicationUtils.getSessionBytes() != null
				|| (jsonData != null && jsonData.type == PushMessageJsonEntity.CustomContentJsonData.DataType.KICK)) {
			Intent entityIntent = null;

			if (jsonData == null) {
				AppLogger.info("lock_push", "jsonData is null");
			} else if (jsonData.type == PushMessageJsonEntity.CustomContentJsonData.DataType.KICK) {
				AppLogger.info("", "Kicked by Push at " + TimeUtils.formatTime(System.currentTimeMillis(), "MM-dd HH:mm:ss"));
				entityIntent = new Intent(context, LoginActivity.class);
			} else {
				entityIntent = buildIntent(jsonData);
			}

			// Covers a null payload, a null or unknown type, and builders that return null. For
			// example, with a session and jsonData == null, the user is routed to the main screen.
			if (entityIntent == null) {
				entityIntent = buildMainIntent();
			}

			Intent callbackIntent = new Intent(context, PushNotificationOnClickReceiver.class);
			// Sets the class loader used to unparcel the extras, so the nested Intent and its
			// Contact or Group parcelables can be read on the receiving side.
			callbackIntent.setExtrasClassLoader(PushNotificationOnClickReceiver.class.getClassLoader());
			callbackIntent.setAction("android.intent.action.PUSH_NOTIFICATION_ON_CLICK_RECEIVER");
			callbackIntent.putExtra("key_push_intent", entityIntent);

			// The WORKTRACK builder can set "key_push_intent_uri"; it is copied to the top level
			// of the broadcast only when non-empty.
			if (entityIntent != null && !TextUtils.isEmpty(entityIntent.getStringExtra("key_push_intent_uri"))) {
				callbackIntent.putExtra("key_push_intent_uri",
						entityIntent.getStringExtra("key_push_intent_uri"));
			}

			FragmentUtils.sendBroadcast(context, callbackIntent);
		}
	}

	/**
	 * Builds the text first. buildNotificationContent bumps the category counters before the
	 * session check below, so a push dropped for lack of a session still counts toward the next
	 * summary. A KICK gets an activity PendingIntent straight to LoginActivity; any other type
	 * gets a broadcast PendingIntent to PushNotificationOnClickReceiver that carries the target
	 * Intent. The notification is then posted, its id is tracked, and a sound is requested through
	 * the throttle.
	 */
	private void showNotification(PushMessageJsonEntity jsonData) {
		MoaApplication app = MoaApplication.getInstance2();
		NotificationContent contentEntity = null;
		// Any exception while building content, such as a missing im section, leaves contentEntity
		// null. The logging branch at the end then handles it.
		try {
			contentEntity = buildNotificationContent(jsonData);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 用户已登录的情况下才显示未读通知
		if (ApplicationUtils.getSessionBytes() != null
				|| (jsonData != null && contentEntity != null && jsonData.custom_content.type == PushMessageJsonEntity.CustomContentJsonData.DataType.KICK)) {
			if (jsonData != null && contentEntity != null) {
				Intent entityIntent = null;
				PendingIntent msgIntent = null;

				if (jsonData.custom_content.type == PushMessageJsonEntity.CustomContentJsonData.DataType.KICK) {
					AppLogger.info("", "Kicked by Push at " + TimeUtils.formatTime(System.currentTimeMillis(), "MM-dd HH:mm:ss"));
					entityIntent = new Intent(app, LoginActivity.class);

					// Starts LoginActivity directly without the click receiver. Each kick uses a
					// new activityRequestCode, so earlier kick notifications keep their own
					// PendingIntent.
					msgIntent = PendingIntent.getActivity(app, activityRequestCode++, entityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				} else {
					// grouped only changes the outcome for IM pushes: a grouped IM notification
					// opens the main screen instead of one chat.
					entityIntent = buildEntityIntent(jsonData, contentEntity.grouped);
					Intent callbackIntent = new Intent(app, PushNotificationOnClickReceiver.class);
					callbackIntent.setExtrasClassLoader(PushNotificationOnClickReceiver.class.getClassLoader());
					callbackIntent.setAction("android.intent.action.PUSH_NOTIFICATION_ON_CLICK_RECEIVER");
					callbackIntent.putExtra("key_push_intent", entityIntent);
					if (entityIntent != null && !TextUtils.isEmpty(entityIntent.getStringExtra("key_push_intent_uri"))) {
						callbackIntent.putExtra("key_push_intent_uri",
								entityIntent.getStringExtra("key_push_intent_uri"));
					}

					// NotificationIds.requestCode is a shared counter incremented on every post.
					// Each notification therefore gets a distinct PendingIntent, even when a later
					// push replaces an earlier notification under the same id.
					msgIntent = PendingIntent.getBroadcast(app, NotificationIds.requestCode++, callbackIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				}

				long now = System.currentTimeMillis();
				Bitmap bitmap = null;
				// If decoding the large icon runs out of memory, the notification is still posted,
				// just without a large icon.
				try {
					bitmap = FragmentUtils.decodeResource(context.getResources(),
							R.drawable.mipush_notification);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					AppLogger.info("lock_push", "decode largeIcon oom" + Log.getStackTraceString(e));
				}
				// The notification cancels itself when tapped, blinks green for 300 ms on and 1000
				// ms off, and uses maximum priority. Title, text and ticker come straight from
				// contentEntity.
				final NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setAutoCancel(true).setWhen(now)
						.setContentTitle(contentEntity.title).setContentText(contentEntity.content)
						.setTicker(contentEntity.tickerText)
						.setContentIntent(msgIntent)
						.setSmallIcon(R.drawable.mipush_small_notification)
						.setLights(Color.GREEN, 300, 1000)
						.setPriority(Notification.PRIORITY_MAX);

				if (bitmap != null) builder.setLargeIcon(bitmap);
				// A KICK uses BigTextStyle so the whole kick description is visible, and calls
				// PushEventUtils.onKicked. Every other type except WORKTRACK calls onPushNotified.
				if (jsonData.custom_content.type == PushMessageJsonEntity.CustomContentJsonData.DataType.KICK) {
					builder.setStyle(new NotificationCompat.BigTextStyle().bigText(contentEntity.content));
					PushEventUtils.onKicked(context);
				} else {
					// 在工作轨迹推送开启服务的时候，不做其他处理
					if(jsonData.custom_content.type != PushMessageJsonEntity.CustomContentJsonData.DataType.WORKTRACK){
						PushEventUtils.onPushNotified(context);
					}
				}
				final Notification notification = builder.build();

				// 39321 的通知不合并，每条使用随机id单独展示
				if (contentEntity.pushCode != 39321) {
					// Every code other than 39321 is reused as the notification id, so a new push
					// of the same category replaces the visible one. For example, the third IM
					// push posts under 4369 again, with the summary text built by imContent.
					trackNotificationId(contentEntity.pushCode);
					FragmentUtils.showNotification(contentEntity.pushCode, notification);
				} else {
					// Ids from randomNotificationId sit above every fixed pushCode used in this
					// class, so a standalone notification never replaces a merged one.
					int randomId = randomNotificationId();
					trackNotificationId(randomId);
					FragmentUtils.showNotification(randomId, notification);
				}

				final PushMessageJsonEntity.CustomContentJsonData jsonCustomData = jsonData.custom_content;
				if (jsonCustomData != null) {
					final PushMessageJsonEntity.CustomContentJsonData.DataType dataType = jsonCustomData.type;
					AppLogger.info("lock_push", "进行声音的时间控制");
					// The sound depends on the type. WORKATTENDANCE and PLANEWORK use
					// playIphoneRemindIfSilent; NOTIFY, REPEATNOTIFY and WORKFLOW use
					// ringIfSilentAlt; every other type, including IM and KICK, uses ringIfSilent.
					// The Throttle decides whether this first callable or the second, logging-only
					// callable runs.
					soundThrottle.execute(new Callable() {
						@Override
						public Object call() throws Exception {

							if(dataType == PushMessageJsonEntity.CustomContentJsonData.DataType.WORKATTENDANCE
									|| dataType == PushMessageJsonEntity.CustomContentJsonData.DataType.PLANEWORK){
								AppLogger.info("lock_push", "调用声音接口workSignPush()");
								NotificationUtils.playIphoneRemindIfSilent();
							} else if (dataType == PushMessageJsonEntity.CustomContentJsonData.DataType.NOTIFY
									|| dataType == PushMessageJsonEntity.CustomContentJsonData.DataType.REPEATNOTIFY || dataType == PushMessageJsonEntity.CustomContentJsonData.DataType.WORKFLOW) {
								AppLogger.info("lock_push", "调用声音接口pushRemindSlowRecited()");
								NotificationUtils.ringIfSilentAlt();
							} else {
								AppLogger.info("lock_push", "调用声音接口pushRemindUserByRingOrVibrate()");
								NotificationUtils.ringIfSilent();

							}
							return null;
						}
					}, new Callable() {
						@Override
						public Object call() throws Exception {
							AppLogger.info("lock_push", "在不允许发出声音的时间范围内");
							return null;
						}
					});
				}
			} else if (jsonData == null) {
				AppLogger.info("lock_push", "jsonData is null");
			} else {
				AppLogger.info("lock_push", "contentEntity is null");
			}
		}

	}

	/**
	 * Holds the lock because both worker threads can post while clearNotifications may be
	 * iterating the list. ArrayList.add always returns true, and callers ignore the result.
	 */
	private boolean trackNotificationId(int id) {
		synchronized (lock) {
			return notificationIds.add(id);
		}
	}

	/**
	 * The routing path's counterpart of buildEntityIntent. IM goes through buildImIntentFromData,
	 * which has no grouped case. A null type, KICK or any unlisted type yields null, and
	 * routeForegroundPush swaps null for the main screen. Several builders act as they build:
	 * WORKATTENDANCE starts a data pull and WORKTRACK sends two wake broadcasts.
	 */
	private Intent buildIntent(PushMessageJsonEntity.CustomContentJsonData contentEntity) {

		Intent intent = null;
		PushMessageJsonEntity.CustomContentJsonData.DataType type = contentEntity.type;
		// 去掉kick类型
		if (type != null) {
			switch (type) {
				case IM:
					intent = buildImIntentFromData(contentEntity);
					break;
				case NOTIFY:
					intent = buildNotifyIntent(contentEntity);
					break;
				case REPEATNOTIFY:
					intent = buildRepeatNotifyIntent(contentEntity);
					break;
				case WORKFLOW:
					intent = buildWorkflowIntent(contentEntity);
					break;

				case WORKATTENDANCE:
					intent = buildWorkAttendanceIntent();
					break;
				case REG:
					intent = buildRegIntent();
					break;
				case TASK:
					intent = buildTaskIntent();
					break;
				case REIMBURSE:
					intent = buildReimburseIntent();
					break;

				case PLANEWORK:
					intent = buildPlanWorkIntent();
					break;
				case WORKTRACK:
					intent = buildWorkTrackIntent(contentEntity);
					break;

				default:
					break;
			}
		}

		return intent;
	}

	/**
	 * Chooses the target for a notification tap, using the same mapping as buildIntent. Only the
	 * IM case uses grouped and the full entity, which it needs to replay showNotification after a
	 * fetch. It is called only for non-KICK pushes, and its side effects run when the notification
	 * is posted, not when it is tapped.
	 */
	private Intent buildEntityIntent(PushMessageJsonEntity jsonData, boolean grouped) {
		Intent intent = null;
		PushMessageJsonEntity.CustomContentJsonData contentEntity = jsonData.custom_content;

		PushMessageJsonEntity.CustomContentJsonData.DataType type = contentEntity.type;
		// 去掉kick
		if (type != null) {
			switch (type) {
				case IM:
					intent = buildImIntent(jsonData, grouped);
					break;
				case NOTIFY:
					intent = buildNotifyIntent(contentEntity);
					break;
				case REPEATNOTIFY:
					intent = buildRepeatNotifyIntent(contentEntity);
					break;
				case WORKFLOW:
					intent = buildWorkflowIntent(contentEntity);
					break;
				case WORKATTENDANCE:
					intent = buildWorkAttendanceIntent();
					break;
				case REG:
					intent = buildRegIntent();
					break;
				case TASK:
					intent = buildTaskIntent();
					break;
				case REIMBURSE:
					intent = buildReimburseIntent();
					break;

				case PLANEWORK:
					intent = buildPlanWorkIntent();
					break;
				case WORKTRACK:
					intent = buildWorkTrackIntent(contentEntity);
					break;

				default:
					break;
			}
		}

		return intent;
	}

	private Intent buildRegIntent() {
		Intent intent = buildMainIntent();
		// The main screen is opened with the extra "index" set to 1.
		intent.putExtra("index", 1);
		return intent;
	}

	private Intent buildWorkAttendanceIntent() {
		// A full attendance pull starts each time this intent is built. The returned Intent has
		// only an action and no component, so the click receiver gets it as an implicit target.
		new PullData().pullWorkAttendanceAll();

		Intent intent = new Intent(BroadcastActions.WORK_ATTENDANCE);
		intent.putExtra("push_type", "workattendance");
		return intent;
	}

	private Intent buildPlanWorkIntent() {
		Intent intent = new Intent(context, PwMainActivity.class);
		intent.putExtra("push_type", "plane_work");
		return intent;
	}

	/**
	 * Opens the main screen, carrying the push's worktrack uri as "key_push_intent_uri" when one
	 * is present. It also sends the real-loop and track-upload wake broadcasts to
	 * ServiceWakeReceiver right away, so the services start whenever this intent is built.
	 */
	private Intent buildWorkTrackIntent(PushMessageJsonEntity.CustomContentJsonData contentEntity) {
		Intent intent = buildMainIntent();
		if (contentEntity != null && contentEntity.worktrack != null && !TextUtils.isEmpty(contentEntity.worktrack.uri)) {
			intent.putExtra("key_push_intent_uri", contentEntity.worktrack.uri);
		}

		Intent realLoopIntent = new Intent(context, CoreReceivers.ServiceWakeReceiver.class);
		realLoopIntent.setAction(BroadcastActions.CORE_CONNECT_REAL_LOOP);
		FragmentUtils.sendBroadcast(context, realLoopIntent);

		Intent wtUploadIntent = new Intent(context, CoreReceivers.ServiceWakeReceiver.class);
		wtUploadIntent.setAction(BroadcastActions.CORE_CONNECT_WT_UPLOAD);
		FragmentUtils.sendBroadcast(context, wtUploadIntent);

		return intent;
	}

	/**
	 * A workflow push with a workflow section opens the unhandled-events screen; one without it
	 * falls back to the main screen.
	 */
	private Intent buildWorkflowIntent(PushMessageJsonEntity.CustomContentJsonData contentEntity) {
		Intent intent = null;
		// 审批推送，统一到未处理事件
		if (contentEntity.workflow != null) {
			intent = new Intent(context, UnTreatEventActivity.class);
			intent.putExtra("push_type", "untreat_event");
		} else {
			intent = buildMainIntent();
		}

		return intent;
	}

	/**
	 * Same rule as buildWorkflowIntent, checked on the notify section.
	 */
	private Intent buildNotifyIntent(PushMessageJsonEntity.CustomContentJsonData contentEntity) {
		Intent intent = null;
		if (contentEntity.notify != null) {
			intent = new Intent(context, UnTreatEventActivity.class);
			intent.putExtra("push_type", "untreat_event");
		} else {
			intent = buildMainIntent();
		}

		return intent;
	}

	/**
	 * Same rule, checked on the repeatnotify section.
	 */
	private Intent buildRepeatNotifyIntent(PushMessageJsonEntity.CustomContentJsonData contentEntity) {
		Intent intent = null;
		if (contentEntity.repeatnotify != null) {
			intent = new Intent(context, UnTreatEventActivity.class);
			intent.putExtra("push_type", "untreat_event");
		} else {
			intent = buildMainIntent();
		}

		return intent;
	}

	/**
	 * Task and reimburse pushes always open the unhandled-events screen, whatever the payload
	 * holds.
	 */
	private Intent buildTaskIntent() {
		Intent intent = new Intent(context, UnTreatEventActivity.class);
		intent.putExtra("push_type", "untreat_event");
		return intent;
	}

	private Intent buildReimburseIntent() {
		Intent intent = new Intent(context, UnTreatEventActivity.class);
		intent.putExtra("push_type", "untreat_event");
		return intent;
	}

	/**
	 * Picks the tap target for one IM push. Grouped pushes, and pushes without an im section, go
	 * to the main screen. CONTACT pushes map fixed server ids to dedicated screens, send ids
	 * listed by isSpecialId home, and open a chat with a contact found locally. GROUP pushes open
	 * a chat with a group found locally. An ordinary contact or group not stored locally returns
	 * null, starts an async fetch, and replays showNotification from the fetch callback so the
	 * notification is rebuilt with a chat target.
	 */
	private Intent buildImIntent(final PushMessageJsonEntity jsonData, boolean grouped) {
		Intent intent = null;
		final PushMessageJsonEntity.CustomContentJsonData jsonCustomData = jsonData.custom_content;
		if (jsonCustomData.im != null) {
			if (grouped) {
				// 合并展示的通知点击后进入主页
				intent = buildMainIntent();
			} else {
				long serverId = jsonCustomData.im.serverId;
				PushMessageJsonEntity.CustomContentJsonData.IMType imType = jsonCustomData.im.imType;
				Intent baseIntent = new Intent(context, MoaChatActivity.class);
				// 点对点消息

				if (imType.equals(PushMessageJsonEntity.CustomContentJsonData.IMType.CONTACT)) {
					final ContactDaoImpl contactDao = new ContactDaoImpl();
					try {
						// Checked in this order: the comment account, then 2297990 (work report
						// screen), then 4004932 (schedule details), then isSpecialId. Only
						// ordinary ids reach the local contact lookup.
						if (serverId == UnReadCommentActivity.COMMENT_ACCOUNT_ID) {
							intent = new Intent(context, UnReadCommentActivity.class);
						} else if (serverId == 2297990L) {
							intent = new Intent(context, WrkreportRecvedActivity.class);
						} else if (serverId == 4004932L) {
							intent = new Intent(context, RevisitScheduleDetailsActivity.class);
						} else if (isSpecialId(serverId)) {
							// 此处返回主页
							return buildMainIntent();
						} else {
							Contact c = contactDao.getContact(serverId);
							if (c != null) {
								putContactExtras(c, baseIntent);
								return baseIntent;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						return baseIntent;
					}
					// Reached with intent set for the three fixed ids, or null for a contact not
					// stored locally. Each fixed screen gets its own extras: the comment screen
					// gets "sid", the work report screen gets "extra_pid", and the schedule screen
					// gets the message sid plus a return activity and entry type 1.
					try {
						if (serverId == UnReadCommentActivity.COMMENT_ACCOUNT_ID) {
							intent.putExtra("sid", serverId);
						} else if (serverId == 2297990L) {
							intent.putExtra("extra_pid", serverId);
						} else if (serverId == 4004932L) {
							intent.putExtra("extra_schedule_sid", jsonCustomData.im.sid);
							intent.putExtra("extra_return_to_activity", RevisitScheduleMainListActivity.class);
							intent.putExtra("extra_entry_type", 1);
						} else {
							// 如果不存在的话去拉下联系人信息
							ContactService.fetchContact(serverId, new Callback() {
								@Override
								public <T> void deliver(CallbackInfo<T> info) {
									if (!info.error) {
										Contact newContact = (Contact) info.data;
										if (newContact != null) {
											try {
												contactDao.insert(newContact);
												Intent baseIntent = new Intent(context, MoaChatActivity.class);
												baseIntent.setExtrasClassLoader(Contact.class.getClassLoader());
												putContactExtras(newContact, baseIntent);
												// The replay below runs the content builder again,
												// which increments the same counter. Decrementing it
												// first keeps the tally right: with a count of 1,
												// the decrement gives 0 and the replay brings it
												// back to 1, so the single-message text is shown.
												// The key is 61166 for serverId 2297988 and 4369 for
												// every other id.
												NotificationCounter counter = notificationCounters.get(jsonCustomData.im.serverId == 2297988L ? 61166 : 4369);
												if (counter != null && counter.count > 0) counter.count--;
												showNotification(jsonData);
											} catch (SQLException e) {
												e.printStackTrace();
											}
										}
									}
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// For an ordinary contact missing locally this is null, so the first
					// notification carries no target until the replay posts its replacement.
					return intent;
				} else if (imType.equals(PushMessageJsonEntity.CustomContentJsonData.IMType.GROUP)) {
					// 群发消息
					final GroupDao groupDao = GroupDao.INSTANCE;
					try {
						Group group = groupDao.queryByServerId(serverId);
						if (group != null) {
							putGroupExtras(group, baseIntent);
							return baseIntent;
						}
					} catch (Exception e) {
						e.printStackTrace();
						return baseIntent;
					}
					try {
						// Unlike the contact branch, this callback replays showNotification
						// without adjusting any counter.
						new GroupService2().fetchGroup(serverId, new Callback() {
							@Override
							public <T> void deliver(CallbackInfo<T> info) {
								if (!info.error) {
									Group group = (Group) info.data;
									if (group != null) {
										try {
											groupDao.insert(group);
											Intent baseIntent = new Intent(context, MoaChatActivity.class);
											putGroupExtras(group, baseIntent);
											showNotification(jsonData);
										} catch (SQLException e) {
											e.printStackTrace();
										}
									}

								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
					return intent;
				}
				// An imType that is neither CONTACT nor GROUP opens a chat Intent with no entity
				// extras.
				intent = baseIntent;
			}
		} else {
			intent = buildMainIntent();
		}
		return intent;
	}

	/**
	 * Setting the class loader lets the Group parcelable be read back from the extras. A
	 * JOB_RELATED group also sets "extra_discuss" to true.
	 */
	private void putGroupExtras(Group group, Intent baseIntent) {
		baseIntent.setExtrasClassLoader(Group.class.getClassLoader());
		baseIntent.putExtra("type", "group");
		baseIntent.putExtra("entity", group);
		baseIntent.putExtra("push_type", "im");

		// 工作交流群的话
		if (group.type == GroupType.JOB_RELATED) {
			baseIntent.putExtra("extra_discuss", true);
		}
	}

	/**
	 * Follows the same lookup rules as buildImIntent for the routing path, minus the grouped case.
	 * Its fetch callbacks store the contact or group and call routeForegroundPush again, so a
	 * second broadcast goes out once the data is local. No counters are touched, since this path
	 * posts no notification.
	 */
	private Intent buildImIntentFromData(PushMessageJsonEntity.CustomContentJsonData jsonCustomData) {
		Intent intent = null;
		if (jsonCustomData.im != null) {
			long serverId = jsonCustomData.im.serverId;
			PushMessageJsonEntity.CustomContentJsonData.IMType imType = jsonCustomData.im.imType;
			Intent baseIntent = new Intent(context, MoaChatActivity.class);
			// 点对点消息
			if (imType.equals(PushMessageJsonEntity.CustomContentJsonData.IMType.CONTACT)) {
				final ContactDaoImpl contactDao = new ContactDaoImpl();
				try {
					if (serverId == UnReadCommentActivity.COMMENT_ACCOUNT_ID) {
						intent = new Intent(context, UnReadCommentActivity.class);
					} else if (serverId == 2297990L) {
						intent = new Intent(context, WrkreportRecvedActivity.class);
					} else if (serverId == 4004932L) {
						intent = new Intent(context, RevisitScheduleDetailsActivity.class);
					} else if (isSpecialId(serverId)) {
						// 此处返回主页
						return buildMainIntent();
					} else {
						Contact c = contactDao.getContact(serverId);
						if (c != null) {
							putContactExtras(c, baseIntent);
							return baseIntent;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					return baseIntent;
				}
				try {
					if (serverId == UnReadCommentActivity.COMMENT_ACCOUNT_ID) {
						intent.putExtra("sid", serverId);
					} else if (serverId == 2297990L) {
						intent.putExtra("extra_pid", serverId);
					} else if (serverId == 4004932L) {
						intent.putExtra("extra_schedule_sid", jsonCustomData.im.sid);
						intent.putExtra("extra_return_to_activity", RevisitScheduleMainListActivity.class);
						intent.putExtra("extra_entry_type", 1);
					} else {
						// 如果不存在的话去拉下联系人信息
						ContactService.fetchContact(serverId, new Callback() {
							@Override
							public <T> void deliver(CallbackInfo<T> info) {
								if (!info.error) {
									Contact newContact = (Contact) info.data;
									if (newContact != null) {
										try {
											contactDao.insert(newContact);
											Intent baseIntent = new Intent(context, MoaChatActivity.class);
											putContactExtras(newContact, baseIntent);
											routeForegroundPush(jsonCustomData);
										} catch (SQLException e) {
											e.printStackTrace();
										}
									}
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return intent;
			} else if (imType.equals(PushMessageJsonEntity.CustomContentJsonData.IMType.GROUP)) {
				// 群发消息
				final GroupDao groupDao = GroupDao.INSTANCE;
				try {
					Group group = groupDao.queryByServerId(serverId);
					if (group != null) {
						putGroupExtras(group, baseIntent);
						// putGroupExtras already sets "push_type" to "im", so this repeats the
						// same value.
						baseIntent.putExtra("push_type", "im");
						return baseIntent;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return baseIntent;
				}
				try {
					new GroupService2().fetchGroup(serverId, new Callback() {
						@Override
						public <T> void deliver(CallbackInfo<T> info) {
							if (!info.error) {
								Group group = (Group) info.data;
								if (group != null) {
									try {
										groupDao.insert(group);
										Intent baseIntent = new Intent(context, MoaChatActivity.class);
										putGroupExtras(group, baseIntent);
										routeForegroundPush(jsonCustomData);
									} catch (SQLException e) {
										e.printStackTrace();
									}
								}

							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				return intent;
			}
			intent = baseIntent;
		} else {
			intent = buildMainIntent();
		}
		return intent;
	}

	/**
	 * 屏弊掉的特殊消息id,不做处理
	 */
	private boolean isSpecialId(long contactId) {
		// Seven fixed ids, plus any id that a newly built ChatMessageSender reports through
		// containsId. Both IM intent builders send these ids to the main screen.
		return contactId == 1204792L || contactId == 1204793L || contactId == 1913742L
				|| contactId == 1204790L || contactId == 3013225L
				|| contactId == 3100148L || contactId == 3100149L
				|| new ChatMessageSender().containsId(contactId);
	}

	/**
	 * No extras class loader is set here. The contact-fetch callback in buildImIntent sets one
	 * itself before calling this.
	 */
	private void putContactExtras(Contact c, Intent baseIntent) {
		baseIntent.putExtra("type", "contact");
		baseIntent.putExtra("entity", c);
		baseIntent.putExtra("push_type", "im");
	}

	/**
	 * Dispatches on the custom-content type. IM is split first by the fixed contact ids: the
	 * comment account goes to commentContent, 2297988 to birthdayContent, 2297990 to
	 * workReportContent, and every other IM to imContent. A null entity or null type gives null,
	 * which showNotification treats as nothing to show. Builders that keep a counter increment it
	 * on every call, so building content also records the push.
	 */
	private NotificationContent buildNotificationContent(PushMessageJsonEntity jsonData) {
		NotificationContent contentEntity = null;
		if (jsonData != null) {
			PushMessageJsonEntity.CustomContentJsonData jsonCustomData = jsonData.custom_content;
			Log.d("notify", "type:" + jsonCustomData.type);
			if (jsonCustomData.type != null) {
				switch (jsonCustomData.type) {
					case IM:
						if (jsonCustomData.im.imType == PushMessageJsonEntity.CustomContentJsonData.IMType.CONTACT
								&& jsonCustomData.im.serverId == UnReadCommentActivity.COMMENT_ACCOUNT_ID) {
							contentEntity = commentContent(jsonData);
						} else if (jsonCustomData.im.imType == PushMessageJsonEntity.CustomContentJsonData.IMType.CONTACT
								&& jsonCustomData.im.serverId == 2297988L) {
							contentEntity = birthdayContent(jsonData);
						} else if (jsonCustomData.im.imType == PushMessageJsonEntity.CustomContentJsonData.IMType.CONTACT
								&& jsonCustomData.im.serverId == 2297990L) {
							contentEntity = workReportContent(jsonData);
						} else {

							contentEntity = imContent(jsonData);
						}
						break;
					case NOTIFY:
						contentEntity = notifyContent(jsonData);
						break;
					case REPEATNOTIFY:
						contentEntity = repeatNotifyContent(jsonData);
						break;
					case WORKFLOW:
						contentEntity = workflowContent(jsonData);
						break;
					case WORKATTENDANCE:
						contentEntity = attendanceContent(jsonData);
						break;
					case REG:
						contentEntity = memberApplyContent(jsonData);
						break;
					case TASK:
						contentEntity = taskContent(jsonData);
						break;
					case REIMBURSE:
						contentEntity = reimburseContent(jsonData);
						break;
					case PLANEWORK:
						contentEntity = planWorkContent(jsonData);
						break;
					case WORKTRACK:
						contentEntity = workTrackContent(jsonData);
						break;
					case KICK:
						contentEntity = kickContent(jsonData);
						break;
					default:
						break;
				}
			}
		}

		return contentEntity;
	}

	/**
	 * The kick title and ticker come from the same string. Code 39321 gives each kick its own
	 * random id, and no counter is kept.
	 */
	private NotificationContent kickContent(PushMessageJsonEntity jsonData) {
		MoaApplication app = MoaApplication.getInstance2();
		// 被踢消息的标题和ticker相同
		NotificationContent contentEntity = new NotificationContent();
		contentEntity.grouped = false;
		contentEntity.pushCode = 39321;

		contentEntity.title = app.getString(R.string.kicked_prompt);
		contentEntity.content = app.getString(R.string.kicked_description);
		contentEntity.tickerText = app.getString(R.string.kicked_prompt);

		return contentEntity;
	}

	/**
	 * Uses counter 4369. count totals the messages, and serverIds collects distinct sources: the
	 * sender serverId for CONTACT, the group pid for GROUP. Both share one list, so a contact and
	 * a group with equal numbers count once. Example: pushes from A, A, then B give count 3 and
	 * ids {A, B}. The third shows the summary format with 2 and 3 and sets grouped true; after the
	 * second push, ids are still {A}, so grouped stays false and a tap still opens A's chat.
	 */
	private NotificationContent imContent(PushMessageJsonEntity jsonData) {
		NotificationContent contentEntity = new NotificationContent();
		contentEntity.pushCode = 4369;

		PushMessageJsonEntity.CustomContentJsonData jsonCustomData = jsonData.custom_content;

		// The IM description goes through the emoji conversion before use in both content and
		// ticker.
		String description = transformDescription(jsonData.description);

		NotificationCounter notificationCounter = notificationCounters.get(contentEntity.pushCode);
		if (notificationCounter == null) {
			notificationCounter = new NotificationCounter();
			notificationCounters.put(contentEntity.pushCode, notificationCounter);
		}

		notificationCounter.count = notificationCounter.count + 1;
		long incomingId = 0;

		if (jsonCustomData.im.imType == PushMessageJsonEntity.CustomContentJsonData.IMType.CONTACT) {
			// 此处传的依据IM消息——发送人serverId
			incomingId = jsonCustomData.im.serverId;
		} else if (jsonCustomData.im.imType == PushMessageJsonEntity.CustomContentJsonData.IMType.GROUP) {
			// 此处传的依据IM消息——群的pid
			incomingId = jsonCustomData.im.pid;
		}

		if (!notificationCounter.serverIds.contains(incomingId)) {
			notificationCounter.serverIds.add(incomingId);
		}

		if (notificationCounter.count == 1) {
			contentEntity.title = jsonData.title;
			contentEntity.content = description;
		} else {
			contentEntity.title = context.getString(R.string.message_im_title);
			contentEntity.content = context.getString(R.string.message_im_content_format,
					notificationCounter.serverIds.size(), notificationCounter.count);
		}

		if (notificationCounter.serverIds.size() == 1) {
			contentEntity.grouped = false;
		} else {
			contentEntity.grouped = true;
		}

		// When "setting_show_detail" is false, the ticker includes the title and description; when
		// it is true, a fixed ticker text is used.
		if (!MoaApplication.getInstance2().getKvStore().getBoolean("setting_show_detail")) {
			contentEntity.tickerText = context.getString(R.string.message_im_ticker_detail, jsonData.title, description);
		} else {
			contentEntity.tickerText = context.getString(R.string.message_im_ticker_fun);
		}
		return contentEntity;
	}

	/**
	 * Uses counter 7953. The dispatch sends only the comment account's serverId here, so serverIds
	 * always holds one id and grouped is always false. The summary text carries the message count
	 * alone.
	 */
	private NotificationContent commentContent(PushMessageJsonEntity jsonData) {
		NotificationContent contentEntity = new NotificationContent();
		contentEntity.pushCode = 7953;

		PushMessageJsonEntity.CustomContentJsonData jsonCustomData = jsonData.custom_content;

		String description = transformDescription(jsonData.description);

		NotificationCounter notificationCounter = notificationCounters.get(contentEntity.pushCode);
		if (notificationCounter == null) {
			notificationCounter = new NotificationCounter();
			notificationCounters.put(contentEntity.pushCode, notificationCounter);
		}

		notificationCounter.count = notificationCounter.count + 1;
		long incomingId = 0;

		incomingId = jsonCustomData.im.serverId;

		if (!notificationCounter.serverIds.contains(incomingId)) {
			notificationCounter.serverIds.add(incomingId);
		}

		if (notificationCounter.count == 1) {
			contentEntity.title = jsonData.title;
			contentEntity.content = description;
		} else {
			contentEntity.title = context.getString(R.string.message_comment_title);
			contentEntity.content = context.getString(R.string.message_comment_content_format, notificationCounter.count);
		}

		if (notificationCounter.serverIds.size() == 1) {
			contentEntity.grouped = false;
		} else {
			contentEntity.grouped = true;
		}

		MoaApplication app = MoaApplication.getInstance2();
		if (!app.getKvStore().getBoolean("setting_show_detail")) {
			contentEntity.tickerText = context.getString(R.string.message_comment_ticker_detail, jsonData.title, description);
		} else {
			contentEntity.tickerText = context.getString(R.string.message_comment_ticker_fun);
		}

		return contentEntity;
	}

	/**
	 * Uses counter 8738 with no source ids, so grouped follows the count alone: false for the
	 * first push, true from the second. The description is used raw, without emoji processing.
	 */
	private NotificationContent notifyContent(PushMessageJsonEntity jsonData) {
		NotificationContent contentEntity = new NotificationContent();
		contentEntity.pushCode = 8738;

		String description = jsonData.description;

		NotificationCounter notificationCounter = notificationCounters.get(contentEntity.pushCode);
		if (notificationCounter == null) {
			notificationCounter = new NotificationCounter();
			notificationCounters.put(contentEntity.pushCode, notificationCounter);
		}

		notificationCounter.count = notificationCounter.count + 1;

		if (notificationCounter.count == 1) {
			contentEntity.title = jsonData.title;
			contentEntity.content = description;
			contentEntity.grouped = false;
		} else {
			contentEntity.title = context.getString(R.string.message_notify_title);
			contentEntity.content = context.getString(R.string.message_notify_content_format, notificationCounter.count);
			contentEntity.grouped = true;
		}

		if (!MoaApplication.getInstance2().getKvStore().getBoolean("setting_show_detail")) {
			contentEntity.tickerText = context.getString(R.string.message_notify_ticker_detail, jsonData.title, description);
		} else {
			contentEntity.tickerText = context.getString(R.string.message_notify_ticker_fun);
		}

		return contentEntity;
	}

	/**
	 * No counter is kept. Every repeat reminder posts under 52428 and replaces the previous one,
	 * always with the same fixed title. The description appears only when "setting_show_detail" is
	 * false; otherwise placeholder content and ticker are used.
	 */
	private NotificationContent repeatNotifyContent(PushMessageJsonEntity jsonData) {
		NotificationContent contentEntity = new NotificationContent();
		contentEntity.pushCode = 52428;
		contentEntity.grouped = false;

		// 重复性消息，标题为重复提醒，内容为提醒的内容
		contentEntity.title = context.getString(R.string.message_notify_repeat_title);

		if (!MoaApplication.getInstance2().getKvStore().getBoolean("setting_show_detail")) {
			String description = jsonData.description;
			contentEntity.content = description;
			contentEntity.tickerText = context.getString(R.string.message_notify_ticker_detail, jsonData.title, description);
		} else {
			contentEntity.content = context.getString(R.string.message_notify_repeat_content_no_detail);
			contentEntity.tickerText = context.getString(R.string.message_notify_repeat_ticker_fun);
		}

		return contentEntity;
	}

	/**
	 * Uses counter 56797. Only serverId 2297990 reaches this builder, so serverIds stays at one id
	 * and grouped stays false. For the first push, a true "setting_show_detail" replaces the
	 * description with a fixed text; later pushes show the count summary.
	 */
	private NotificationContent workReportContent(PushMessageJsonEntity jsonData) {
		NotificationContent contentEntity = new NotificationContent();
		contentEntity.pushCode = 56797;

		String description = jsonData.description;

		NotificationCounter notificationCounter = notificationCounters.get(contentEntity.pushCode);
		if (notificationCounter == null) {
			notificationCounter = new NotificationCounter();
			notificationCounters.put(contentEntity.pushCode, notificationCounter);
		}

		PushMessageJsonEntity.CustomContentJsonData jsonCustomData = jsonData.custom_content;

		notificationCounter.count = notificationCounter.count + 1;
		long incomingId = jsonCustomData.im.serverId;
		if (!notificationCounter.serverIds.contains(incomingId)) {
			notificationCounter.serverIds.add(incomingId);
		}

		if (notificationCounter.count == 1) {
			contentEntity.title = jsonData.title;
			if (!MoaApplication.getInstance2().getKvStore().getBoolean("setting_show_detail")) {
				contentEntity.content = description;
			} else {
				contentEntity.content = context.getString(R.string.message_workreport_ticker_fun);

			}

		} else {
			contentEntity.title = context.getString(R.string.message_workreport_title);
			contentEntity.content = context.getString(R.string.message_workreport_content_format, notificationCounter.count);
		}

		if (notificationCounter.serverIds.size() == 1) {
			contentEntity.grouped = false;
		} else {
			contentEntity.grouped = true;
		}

		if (!MoaApplication.getInstance2().getKvStore().getBoolean("setting_show_detail")) {
			contentEntity.tickerText = context.getString(R.string.message_common_ticker_detail, jsonData.title, description);
		} else {
			contentEntity.tickerText = context.getString(R.string.message_workreport_ticker_fun);
		}

		return contentEntity;
	}

	/**
	 * Uses counter 61166. Only serverId 2297988 reaches this builder, so grouped stays false. The
	 * summary reuses the notify content format with the count.
	 */
	private NotificationContent birthdayContent(PushMessageJsonEntity jsonData) {
		NotificationContent contentEntity = new NotificationContent();
		contentEntity.pushCode = 61166;

		PushMessageJsonEntity.CustomContentJsonData jsonCustomData = jsonData.custom_content;

		String description = jsonData.description;

		NotificationCounter notificationCounter = notificationCounters.get(contentEntity.pushCode);
		if (notificationCounter == null) {
			notificationCounter = new NotificationCounter();
			notificationCounters.put(contentEntity.pushCode, notificationCounter);
		}

		notificationCounter.count = notificationCounter.count + 1;
		long incomingId = jsonCustomData.im.serverId;
		if (!notificationCounter.serverIds.contains(incomingId)) {
			notificationCounter.serverIds.add(incomingId);
		}

		if (notificationCounter.count == 1) {
			contentEntity.title = jsonData.title;
			if (!MoaApplication.getInstance2().getKvStore().getBoolean("setting_show_detail")) {
				contentEntity.content = description;
			} else {
				contentEntity.content = context.getString(R.string.message_happybirthday_ticker_fun);

			}

		} else {
			contentEntity.title = context.getString(R.string.message_happybirthday_title);
			contentEntity.content = context.getString(R.string.message_notify_content_format, notificationCounter.count);
		}

		if (notificationCounter.serverIds.size() == 1) {
			contentEntity.grouped = false;
		} else {
			contentEntity.grouped = true;
		}

		if (!MoaApplication.getInstance2().getKvStore().getBoolean("setting_show_detail")) {
			contentEntity.tickerText = context.getString(R.string.message_common_ticker_detail, jsonData.title, description);
		} else {
			contentEntity.tickerText = context.getString(R.string.message_happybirthday_ticker_fun);
		}

		return contentEntity;
	}

	/**
	 * A standalone notification: code 39321 gives each attendance push its own random id. There is
	 * no counter, and the ticker is the raw description.
	 */
	private NotificationContent attendanceContent(PushMessageJsonEntity jsonData) {
		NotificationContent contentEntity = new NotificationContent();
		contentEntity.pushCode = 39321;

		String description = jsonData.description;

		contentEntity.title = jsonData.title;
		contentEntity.content = description;

		contentEntity.grouped = false;

		contentEntity.tickerText = description;

		return contentEntity;
	}

	/**
	 * Sorts the push by keywords in its title. An unrecognised title gives a standalone 39321
	 * notification. Otherwise the counter for the sorted code is incremented and a ticker is
	 * chosen. When "setting_show_detail" is false, pass (26214) and refuse (30583) are remapped to
	 * 39321, so each shows alone under a random id even though its counter still grew. Cc (17476)
	 * and approval (21845) are always merged.
	 */
	private NotificationContent workflowContent(PushMessageJsonEntity jsonData) {
		NotificationContent contentEntity = new NotificationContent();
		contentEntity.pushCode = workflowTypeOf(jsonData.title);
		if (contentEntity.pushCode == -1) {
			// 无法识别的审批消息直接显示
			contentEntity = new NotificationContent();
			contentEntity.grouped = false;
			contentEntity.pushCode = 39321;

			contentEntity.title = jsonData.title;
			contentEntity.content = jsonData.description;
			contentEntity.tickerText = jsonData.description;
		} else {
			String description = jsonData.description;

			NotificationCounter notificationCounter = notificationCounters.get(contentEntity.pushCode);
			if (notificationCounter == null) {
				notificationCounter = new NotificationCounter();
				notificationCounters.put(contentEntity.pushCode, notificationCounter);
			}

			notificationCounter.count = notificationCounter.count + 1;

			if (!MoaApplication.getInstance2().getKvStore().getBoolean("setting_show_detail")) {
				if (contentEntity.pushCode == 17476) {
					contentEntity.tickerText = context.getString(R.string.message_workflow_cc_ticker_detail, description);
				} else if (contentEntity.pushCode == 21845) {
					contentEntity.tickerText = context.getString(R.string.message_workflow_approval_ticker_detail, description);
				} else if (contentEntity.pushCode == 26214) {
					contentEntity.tickerText = context.getString(R.string.message_workflow_pass_ticker_detail, description);
					contentEntity.pushCode = 39321;
				} else if (contentEntity.pushCode == 30583) {
					contentEntity.tickerText = context.getString(R.string.message_workflow_refuse_ticker_detail, description);
					contentEntity.pushCode = 39321;
				}

			} else {
				if (contentEntity.pushCode == 17476) {
					contentEntity.tickerText = context.getString(R.string.message_workflow_cc_ticker_fun);
				} else if (contentEntity.pushCode == 21845) {
					contentEntity.tickerText = context.getString(R.string.message_workflow_approval_ticker_fun);
				} else if (contentEntity.pushCode == 26214) {
					contentEntity.tickerText = context.getString(R.string.message_workflow_pass_ticker_fun);
				} else if (contentEntity.pushCode == 30583) {
					contentEntity.tickerText = context.getString(R.string.message_workflow_refuse_ticker_fun);
				}
			}

			// The 39321 test catches the remapped pass and refuse pushes. Example: a second
			// approval push has count 2 and code 21845, so it gets the approval summary title,
			// content built with "2", and grouped true, and replaces the first under id 21845.
			if (notificationCounter.count == 1 || contentEntity.pushCode == 39321) {

				contentEntity.title = jsonData.title;
				contentEntity.content = description;
				contentEntity.grouped = false;

			} else {
				if (contentEntity.pushCode == 17476) {
					contentEntity.title = context.getString(R.string.message_workflow_cc_title);
					contentEntity.content = context.getString(R.string.message_workflow_cc_content_format, notificationCounter.count
							+ "");
				} else if (contentEntity.pushCode == 21845) {
					contentEntity.title = context.getString(R.string.message_workflow_approval_title);
					contentEntity.content = context.getString(R.string.message_workflow_approval_content_format, notificationCounter.count
							+ "");
				} else if (contentEntity.pushCode == 26214) {
					contentEntity.title = context.getString(R.string.message_workflow_pass_title);
					contentEntity.content = context.getString(R.string.message_workflow_pass_content_format, notificationCounter.count
							+ "");
				} else if (contentEntity.pushCode == 30583) {
					contentEntity.title = context.getString(R.string.message_workflow_refuse_title);
					contentEntity.content = context.getString(R.string.message_workflow_refuse_content_format, notificationCounter.count
							+ "");
				}
				contentEntity.grouped = true;
			}
		}

		return contentEntity;
	}

	/**
	 * Same standalone shape as attendanceContent: random id, raw title and description, no
	 * counter.
	 */
	private NotificationContent planWorkContent(PushMessageJsonEntity jsonData) {
		NotificationContent contentEntity = new NotificationContent();
		contentEntity.pushCode = 39321;

		String description = jsonData.description;

		contentEntity.title = jsonData.title;
		contentEntity.content = description;

		contentEntity.grouped = false;

		contentEntity.tickerText = description;

		return contentEntity;
	}

	/**
	 * Same standalone shape again for work-track pushes.
	 */
	private NotificationContent workTrackContent(PushMessageJsonEntity jsonData) {
		NotificationContent contentEntity = new NotificationContent();
		contentEntity.pushCode = 39321;

		String description = jsonData.description;

		contentEntity.title = jsonData.title;
		contentEntity.content = description;

		contentEntity.grouped = false;

		contentEntity.tickerText = description;

		return contentEntity;
	}

	/**
	 * Uses counter 34952, grouped by count alone like notifyContent. The detailed ticker uses only
	 * the description, not the title.
	 */
	private NotificationContent memberApplyContent(PushMessageJsonEntity jsonData) {
		NotificationContent contentEntity = new NotificationContent();
		contentEntity.pushCode = 34952;

		String description = jsonData.description;

		NotificationCounter notificationCounter = notificationCounters.get(contentEntity.pushCode);
		if (notificationCounter == null) {
			notificationCounter = new NotificationCounter();
			notificationCounters.put(contentEntity.pushCode, notificationCounter);
		}
		notificationCounter.count = notificationCounter.count + 1;

		if (notificationCounter.count == 1) {
			contentEntity.title = jsonData.title;
			contentEntity.content = description;
			contentEntity.grouped = false;
		} else {
			contentEntity.title = context.getString(R.string.message_member_apply_title);
			contentEntity.content = context.getString(R.string.message_member_apply_content_format, notificationCounter.count);
			contentEntity.grouped = true;
		}

		if (!MoaApplication.getInstance2().getKvStore().getBoolean("setting_show_detail")) {
			contentEntity.tickerText = context.getString(R.string.message_member_apply_ticker_detail, description);
		} else {
			contentEntity.tickerText = context.getString(R.string.message_member_apply_ticker_fun);
		}
		return contentEntity;
	}

	/**
	 * The title is checked against four localized key strings in a fixed order, and the first
	 * match wins, so a title holding both the cc and approval keys counts as cc. A null title
	 * throws here; showNotification catches it and shows nothing.
	 */
	private int workflowTypeOf(String content) {
		if (content.contains(context.getString(R.string.message_workflow_cc_key))) {
			return 17476;
		} else if (content.contains(context.getString(R.string.message_workflow_approval_key))) {
			return 21845;
		} else if (content.contains(context.getString(R.string.message_workflow_pass_key))) {
			return 26214;
		} else if (content.contains(context.getString(R.string.message_workflow_refuse_key))) {
			return 30583;
		} else {
			return -1;
		}
	}

	/**
	 * Uses counter 43690. A description longer than 40 characters is cut to its first 40 plus
	 * "...": a 50-character description becomes 43 characters, while one of 40 or fewer is kept as
	 * is, and null stays null. The title stays the push title even when grouped; only the content
	 * becomes the count text.
	 */
	private NotificationContent taskContent(PushMessageJsonEntity jsonData) {
		NotificationContent contentEntity = new NotificationContent();
		contentEntity.pushCode = 43690;

		String description = jsonData.description;
		String transformed = description;
		if (transformed != null) {
			if (description.length() > 40)
				transformed = description.substring(0, 40) + "...";
			else
				transformed = description;
		}
		NotificationCounter notificationCounter = notificationCounters.get(contentEntity.pushCode);
		if (notificationCounter == null) {
			notificationCounter = new NotificationCounter();
			notificationCounters.put(contentEntity.pushCode, notificationCounter);
		}
		notificationCounter.count = notificationCounter.count + 1;

		if (notificationCounter.count == 1) {
			contentEntity.title = jsonData.title;
			contentEntity.content = transformed;
			contentEntity.grouped = false;
		} else {
			contentEntity.title = jsonData.title;
			contentEntity.content = context.getString(R.string.recive_mission, notificationCounter.count + "");
			contentEntity.grouped = true;
		}

		if (!MoaApplication.getInstance2().getKvStore().getBoolean("setting_show_detail")) {
			contentEntity.tickerText = context.getString(R.string.message_task_ticker_detail, contentEntity.title, transformed);
		} else {
			contentEntity.tickerText = context.getString(R.string.message_task_ticker_fun);
		}
		return contentEntity;
	}

	/**
	 * Same truncation and counting as taskContent, under counter 48059 with the expense strings.
	 */
	private NotificationContent reimburseContent(PushMessageJsonEntity jsonData) {
		NotificationContent contentEntity = new NotificationContent();
		contentEntity.pushCode = 48059;

		String description = jsonData.description;
		String transformed = description;
		if (transformed != null) {
			if (description.length() > 40)
				transformed = description.substring(0, 40) + "...";
			else
				transformed = description;
		}
		NotificationCounter notificationCounter = notificationCounters.get(contentEntity.pushCode);
		if (notificationCounter == null) {
			notificationCounter = new NotificationCounter();
			notificationCounters.put(contentEntity.pushCode, notificationCounter);
		}
		notificationCounter.count = notificationCounter.count + 1;

		if (notificationCounter.count == 1) {
			contentEntity.title = jsonData.title;
			contentEntity.content = transformed;
			contentEntity.grouped = false;
		} else {
			contentEntity.title = jsonData.title;
			contentEntity.content = context.getString(R.string.recive_expense_handling, notificationCounter.count + "");
			contentEntity.grouped = true;
		}

		if (!MoaApplication.getInstance2().getKvStore().getBoolean("setting_show_detail")) {
			contentEntity.tickerText = context.getString(R.string.message_expense_handling_detail, contentEntity.title, transformed);
		} else {
			contentEntity.tickerText = context.getString(R.string.message_expense_handling_fun);
		}
		return contentEntity;
	}

	/**
	 * count is the number of pushes for one pushCode since the last clear. Only the buildImIntent
	 * fetch callback lowers it, and never below 0. serverIds holds each distinct source id once
	 * and is filled only by the IM-derived builders.
	 */
	class NotificationCounter {
		List<Long> serverIds = new ArrayList<Long>();
		int count = 0;
	}

	public static void onTimeElapsed(long nextPeriod) {
	}

	/**
	 * The description is converted to emoji markup and then has its emoji tags stripped. Only the
	 * IM and comment builders call this.
	 */
	private String transformDescription(String description) {
		return EmojiReplyParser.stripEmojiTags(EmojiJsonLoader.toEmojiMarkup(description));
	}

	/**
	 * Built from the application context. FLAG_ACTIVITY_NEW_TASK is added because the intent is
	 * started from a receiver or a notification rather than an Activity.
	 */
	private Intent buildMainIntent() {
		Intent main = new MainIntentManager().createIntent(MoaApplication.getInstance2().getAppContext());
		main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return main;
	}

	/**
	 * Each tracked id is cancelled in its own try, so one failing cancel does not stop the rest.
	 * Clearing the counters afterwards means the next push of each category starts again at count
	 * 1 and shows its single-message text.
	 */
	public void clearNotifications() {
		synchronized (lock) {
			for (Integer id : notificationIds) {
				try {
					MoaApplication.getInstance2().getNotificationManager().cancel(id);
				} catch (Exception e) {// ignore
				}
			}

			notificationIds.clear();
			notificationCounters.clear();
			pendingCounter = 0;
			activityRequestCode = 0;
		}
	}

	private int randomNotificationId() {
		// Math.random() * 1000 truncates to 0 through 999, so ids run from 65535 to 66534. Two
		// calls can return the same id, and then the later notification replaces the earlier one.
		int res = (int) (Math.random() * 1000);
		return 65535 + res;
	}
}
