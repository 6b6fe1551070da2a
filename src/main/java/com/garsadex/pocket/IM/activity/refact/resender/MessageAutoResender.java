/*
 * Queues outgoing user and group chat message requests for sending and stores each one as a
 * configure record, so that ResendLoader can rebuild the queue from the database later. addTask
 * works on taskExecutor: it saves a message that has no id yet, stores a ResendPersistence JSON
 * under a "type-id" key, then under the instance lock queues the task if it is not already
 * pending, current or in wifiTasks, and calls dispatchNext when nothing is running. On WIFI,
 * dispatchNext hands every pending task to executor as a LinkResendTask; on other networks it runs
 * only the newest pending task as currentTask. stopAll shuts down both executors and drops the
 * singleton.
 */
package com.garsadex.pocket.IM.activity.refact.resender;

import android.util.Log;

import com.google.gson.Gson;
import com.garsadex.pocket.IM.activity.refact.sender.GroupMessageSender;
import com.garsadex.pocket.IM.activity.refact.sender.MessageSendCallback;
import com.garsadex.pocket.IM.activity.refact.sender.MessageSendListener;
import com.garsadex.pocket.IM.activity.refact.sender.UserMessageSender;
import com.garsadex.pocket.IM.dao.GroupChatMessageDaoImpl;
import com.garsadex.pocket.IM.dao.IMGroupChatMessageDao;
import com.garsadex.pocket.IM.dao.IMUserChatMessageDao;
import com.garsadex.pocket.IM.dao.IMUserMessageDaoImpl;
import com.garsadex.pocket.IM.model.ImPostGroupMsgReq;
import com.garsadex.pocket.IM.model.ImPostMsgReq;
import com.garsadex.pocket.IM.model.ImPostUserMsgReq;
import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;
import com.garsadex.pocket.IM.pojo.IMChatContent;
import com.garsadex.pocket.IM.pojo.IMGroupChatMessage;
import com.garsadex.pocket.IM.pojo.IMUserChatMessage;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.common.pojo.PersonalConfigure;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.common.service.PersonalConfigureService;
import com.garsadex.pocket.database.DatabaseUtils;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.dao.GroupDao;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.CollectionUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * message自动发送任务包装(单例)
 * 
 */
public class MessageAutoResender {
	// message任务监听器
	private MessageSendListener listener;
	// message任务
	public RequestTokenTask currentTask;
	/**
	 * Holds the last BaseResendTask passed to execute, so execute can attach the listener to it
	 * and stopAll can mark it stopped.
	 */
	private BaseResendTask resendLoader;
	/**
	 * True while a dispatched task is outstanding; addTask calls dispatchNext only when this is
	 * false, and clearCurrent or an empty dispatch resets it.
	 */
	private boolean running = false;
	private static MessageAutoResender instance;
	/**
	 * Single-thread pool that runs the loader and every resend task; startLoading and dispatchNext
	 * create a new one if stopAll has shut it down.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(1);
	// 执行添加任务的线程
	private ExecutorService taskExecutor = Executors.newSingleThreadExecutor();
	// 待执行的任务堆栈(wifi情况下不会有堆栈累计)
	private List<RequestTokenTask> pendingTasks = new ArrayList<RequestTokenTask>();
	// wifi 并发发送的任务
	private List<LinkResendTask> wifiTasks = new ArrayList<LinkResendTask>();
	// IM Chat未销毁创建的context object
	private Object chatTarget;

	private MessageAutoResender() {
	}

	/**
	 * 获取实例
	 */
	public static MessageAutoResender getInstance() {
		// Created on first use; after stopAll sets instance to null, the next call builds a new
		// resender with empty lists.
		if (instance == null) {
			instance = new MessageAutoResender();
		}
		return instance;
	}

	/**
	 * 加载需要重发的任务
	 */
	public void startLoading() {
		// The loader queues its tasks through getInstance().addTask, so they go to whichever
		// singleton exists when it runs.
		ResendLoader loader = new ResendLoader();
		if (executor.isShutdown()) {
			executor = Executors.newFixedThreadPool(1);
		}
		executor.execute(loader);
	}

	/**
	 * 退出程序，停止执行所有请求
	 */
	public synchronized void stopAll() {
		AppLogger.info("MessageAutoResender", "退出登录,停止所有请求");
		if (!executor.isShutdown()) {
			executor.shutdownNow();
		}
		if (!taskExecutor.isShutdown()) {
			taskExecutor.shutdownNow();
		}
		instance = null;
		// The running task is flagged as stopped before the reference is dropped, because
		// shutdownNow only interrupts the pool threads.
		if (currentTask != null) {
			currentTask.stopped = true;
		}
		currentTask = null;
		running = false;
		if (resendLoader != null) {
			resendLoader.stopped = true;
		}
		resendLoader = null;

		pendingTasks.clear();
	}

	/**
	 * 设置监听器
	 */
	public synchronized void setListener(MessageSendListener listener) {
		AppLogger.info("MessageAutoResender", "自动发送绑定界面监听器:" + listener);
		this.listener = listener;
		// Tasks still waiting take the new listener, so their callbacks reach the newly bound
		// screen; tasks already in wifiTasks keep their old one.
		for (RequestTokenTask task : pendingTasks) {
			task.listener = listener;
		}
	}

	/**
	 * 设置当前的聊天界面(userMessage 的to 与 groupMessage 的群组)
	 */
	public void setChatTarget(Object context) {
		chatTarget = context;
	}

	/**
	 * 判断当前的message能否回调
	 */
	public boolean checkIfCallback(IMBaseChatMessage message) {
		// A user message calls back only when chatTarget is a Contact equal to its recipient;
		// every other message is handled as a group message and needs a Group target equal to its
		// group.
		if (message instanceof IMUserChatMessage) {
			IMUserChatMessage userChatMessage = (IMUserChatMessage) message;
			return (chatTarget instanceof Contact) && ((Contact) chatTarget).equals(userChatMessage.to);
		} else {
			IMGroupChatMessage m = (IMGroupChatMessage) message;
			return (chatTarget instanceof Group) && ((Group) chatTarget).equals(m.group);
		}
	}

	/**
	 * 清楚绑定的lisnter
	 */
	public synchronized void clearListener() {
		AppLogger.info("MessageAutoResender", "自动发送解除绑定界面监听器");
		for (RequestTokenTask task : pendingTasks) {
			task.listener = null;
		}
		listener = null;
	}

	/**
	 * 外部执行带用户设置的任务
	 */
	public void execute(Runnable command) {
		// Only a BaseResendTask is remembered and given the current listener; any other Runnable
		// simply runs on executor.
		if (command instanceof BaseResendTask) {
			resendLoader = (BaseResendTask) command;
			if (listener != null) {
				resendLoader.listener = listener;
			}
		}
		executor.execute(command);
	}

	/**
	 * 清楚当前运行任务
	 */
	public synchronized void clearCurrent() {
		// This does not call dispatchNext, so pending tasks wait until the next addTask or
		// dispatchNext call.
		AppLogger.info("MessageAutoResender", "清空running:" + currentTask);
		resendLoader = null;
		currentTask = null;
		running = false;
	}

	/**
	 * 添加发送任务
	 */
	public synchronized void addTask(final RequestTokenTask task) {
		// The body runs later on taskExecutor, so this method returns before the message is saved
		// or queued.
		taskExecutor.execute(new Runnable() {
			public void run() {
				// 保存本地信息
				ResendPersistence resendP = new ResendPersistence();
				// A message whose id is zero or less is saved first, and msgId is read only after
				// that save, so the save has to come before the id is recorded.
				if (task.message instanceof ImPostUserMsgReq) {
					if (((ImPostUserMsgReq) task.message).msg.id <= 0) {
						UserMessageSender userSender = new UserMessageSender();
						userSender.saveUserMessage(((ImPostUserMsgReq) task.message),
								(MessageSendCallback) task.listener);
					}
					// Type 1 means user and 2 means group; ResendLoader loads any type other than
					// 1 as a group message.
					resendP.msgType = 1;
					resendP.msgId = ((ImPostUserMsgReq) task.message).msg.id;
				} else {
					if (((ImPostGroupMsgReq) task.message).msg.id <= 0) {
						GroupMessageSender groupSender = new GroupMessageSender();
						groupSender
								.saveGroupMessage((ImPostGroupMsgReq) task.message, (MessageSendCallback) task.listener);
					}
					resendP.msgType = 2;
					resendP.msgId = ((ImPostGroupMsgReq) task.message).msg.id;
				}
				Gson gson = new Gson();
				String persistence = gson.toJson(resendP);
				try {
					// The key is type, a dash, then id, so group message 42 is stored as "2-42";
					// if saving fails, the error is only printed and the task is still queued,
					// with no record left for a later load.
					PersonalConfigureService.saveConfigure(ConfigureModule.RESEND_MESSAGE, persistence, resendP.msgType
							+ "-" + resendP.msgId);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				// Takes the same lock as dispatchNext, removeTask and stopAll, so the duplicate
				// check, the insert and the dispatch run as one step.
				synchronized (MessageAutoResender.this) {
					AppLogger.info("MessageAutoResender", "当前存在任务:" + pendingTasks + " 添加的任务是否在多个里面运行:"
							+ isInWifiTasks(task) + "  \n添加任务:" + task + " 正在运行的任务:" + currentTask);
					if (CollectionUtils.isNotEmpty(wifiTasks)) {
						AppLogger.info("MessageAutoResender", "当前正在运行的 wifi情况下的 任务:" + wifiTasks);
					}

					// Duplicates are decided by the task's equals, checked against the pending
					// list, the current task and the wifi tasks.
					if (!pendingTasks.contains(task) && !task.equals(currentTask) && !isInWifiTasks(task)) {
						pendingTasks.add(task);
					} else {
						AppLogger.info("MessageAutoResender", "任务已存在,不重复添加。");
					}
					// While a linear task is running, new tasks wait in pendingTasks until
					// dispatchNext is called again.
					if (!running) {
						dispatchNext();
					}
				}
			}
		});
	}

	/**
	 * 是否已经在wifi并发任务中发送
	 */
	public synchronized boolean isInWifiTasks(BaseResendTask task) {
		if (CollectionUtils.isNotEmpty(wifiTasks)) {
			return wifiTasks.contains(task);
		}
		return false;
	}

	/**
	 * 移除发送任务。(已经发送过的信息)
	 */
	public synchronized void removeTask(ImPostMsgReq message) {
		// Removes only the first wifi task whose message equals the request, then returns at once,
		// so the loop never goes on iterating a list it has just changed; running is left as it
		// is.
		if (wifiTasks != null) {
			for (LinkResendTask messagetask : wifiTasks) {
				if (messagetask.message.equals(message)) {
					wifiTasks.remove(messagetask);
					return;
				}
			}
		}
	}

	/**
	 * 分配下个任务
	 */
	public synchronized void dispatchNext() {
		if (executor.isShutdown()) {
			executor = Executors.newFixedThreadPool(1);
		}
		// The network type string from ActivityUtils is compared with the literal "WIFI"; every
		// other value takes the linear path.
		if ("WIFI".equals(ActivityUtils.getNetworkType(MoaApplication.getInstance2()))) {
			// 当前网络为wifi
			AppLogger.info("MessageAutoResender", "wifi ，并行发送. 发送一堆任务:" + pendingTasks);
			// Each pending task is wrapped with its message and listener and submitted; with an
			// empty list, running keeps its previous value.
			for (RequestTokenTask task : pendingTasks) {
				LinkResendTask linkTask = new LinkResendTask(task.message, task.listener);
				running = true;
				executor.execute(linkTask);
				wifiTasks.add(linkTask);
			}
			pendingTasks.clear();
		} else {
			// 非wifi情况下，线性发送
			if (CollectionUtils.isNotEmpty(pendingTasks)) {
				// Takes the last element, so the newest task is sent first: pending [A, B, C]
				// sends C and leaves [A, B].
				RequestTokenTask runningTask = pendingTasks.get(pendingTasks.size() - 1);
				running = true;
				pendingTasks.remove(pendingTasks.size() - 1);
				currentTask = runningTask;
				executor.execute(runningTask);
				AppLogger.info("MessageAutoResender", "非 wifi ，线性发送. 开始发送任务:" + runningTask);
			} else {
				// With nothing pending, the state is cleared so that the next addTask dispatches
				// again.
				currentTask = null;
				running = false;
			}
		}
	}

	/********************************* 加载需要重发的task线程 *****************************************/

	/**
	 * 获取需要重发的任务
	 * 
	 */
	public static class ResendLoader implements Runnable {
		private IMUserChatMessageDao userMessageDao;
		private IMGroupChatMessageDao groupMessageDao;

		/**
		 * Each call sets the field to the shared DAO instance and returns it cast to the
		 * implementation type.
		 */
		public IMUserMessageDaoImpl getUserMessageDao() {
			userMessageDao = IMUserMessageDaoImpl.INSTANCE;
			return (IMUserMessageDaoImpl) userMessageDao;
		}

		public GroupChatMessageDaoImpl getGroupMessageDao() {
			groupMessageDao = GroupChatMessageDaoImpl.instance;
			return (GroupChatMessageDaoImpl) groupMessageDao;
		}

		public void run() {
			// Each stored record holds one ResendPersistence JSON written by addTask.
			List<PersonalConfigure> configures = PersonalConfigureService.queryConfigures(ConfigureModule.RESEND_MESSAGE);
			if (CollectionUtils.isNotEmpty(configures)) {
				AppLogger.info("MessageAutoResender", "获得需要重发的 消息：" + configures);
			}
			if (configures == null) {
				return;
			}
			IMBaseChatMessage mesage;
			Gson gson = new Gson();
			for (PersonalConfigure configure : configures) {
				try {
					ResendPersistence resendP = gson.fromJson(configure.configureJson, ResendPersistence.class);
					// A record that parses to null is skipped.
					if (resendP == null) {
						continue;
					}
					if (resendP.msgType == 1) {
						// 从数据库获取需要发送的用户消息
						mesage = getUserMessageDao().queryByIdFiltered(resendP.msgId);
					} else {
						// 从数据库获取需要发送的组发送消息
						IMGroupChatMessage groupMessage = getGroupMessageDao().findMessageById(resendP.msgId);
						mesage = groupMessage;
						// If the group is not loaded with the message, it is looked up again by
						// groupServerId.
						if (groupMessage.group == null) {
							GroupDao groupDao = new GroupDao();
							groupMessage.group = groupDao.queryByServerId(groupMessage.groupServerId);
						}
					}
					List<IMChatContent> contents = new ArrayList<IMChatContent>();
					// Chat contents are stored as a serialized blob and rebuilt here into an
					// IMChatContent list.
					List<?> blobContents = (List<?>) DatabaseUtils.deserializeList(mesage.chatContentBlob);
					if (blobContents == null) {
						// Content that cannot be deserialized skips only this entry.
						continue;
					}
					com.garsadex.pocket.model.pojo.IMChatContent content = new com.garsadex.pocket.model.pojo.IMChatContent();
					for (int i = 0; i < blobContents.size(); i++) {
						Object obj = blobContents.get(i);
						// Entries of the model pojo type are converted; any other entry is cast
						// directly, and a failed cast is caught and logged below.
						if (obj instanceof com.garsadex.pocket.model.pojo.IMChatContent) {
							IMChatContent chatContent = content
									.model_IMChatContentTo_im_ImChatContent((com.garsadex.pocket.model.pojo.IMChatContent) obj);
							contents.add(chatContent);
						} else {
							contents.add((IMChatContent) obj);
						}
					}
					// 设置转换后的contents
					mesage.contents = contents;

					// 检查是否已经发送成功
					if (mesage.sendStatus == SendStatus.SUCCESS) {
						// 已经发送成功了。不添加任务
						PersonalConfigureService.removeConfigureById(configure.getId());
						continue;
					}
					AppLogger.info("MessageAutoResender", "将需要重发的任务压入任务栈:" + mesage);
					if (mesage instanceof IMUserChatMessage) {
						ImPostUserMsgReq msg = new ImPostUserMsgReq();
						// Rebuilt requests use sequence 0 and no listener; setListener attaches
						// one while they are still pending.
						msg.sequence = 0;
						msg.msg = (IMUserChatMessage) mesage;
						RequestTokenTask task = new RequestTokenTask(msg, null);
						MessageAutoResender.getInstance().addTask(task);
					} else {
						ImPostGroupMsgReq msg = new ImPostGroupMsgReq();
						msg.sequence = 0;
						msg.msg = (IMGroupChatMessage) mesage;
						RequestTokenTask task = new RequestTokenTask(msg, null);
						MessageAutoResender.getInstance().addTask(task);
					}
				} catch (Exception e) {
					// A failure on one record is logged with its JSON, and the loop moves on to
					// the next record.
					AppLogger.info("MessageAutoResender", "消息解析异常,configure:" + configure.configureJson
							+ Log.getStackTraceString(e));
				}
			}
		}
	}
}
