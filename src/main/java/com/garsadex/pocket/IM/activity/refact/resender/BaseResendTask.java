/*
 * Drives the automatic resending of one chat message, either a user or a group request, through up
 * to three phases: requesting an upload token, uploading the picture with that token, and sending
 * the message itself. Subclasses start a phase from run. The token and upload phases hand off
 * either to a ResendCallback or by queuing a fresh UploadTask or MessageResendTask on
 * MessageAutoResender, while the send phase reports to a plain Callback. Failures are counted per
 * message id in retryCounts, which all phases of one task share, and a phase gives up once the
 * count reaches five. When a phase ends the message as failed, the message is written to the user
 * or group store, its saved resend record is deleted and MessageAutoResender clears its current
 * task.
 */
package com.garsadex.pocket.IM.activity.refact.resender;

import android.util.Log;

import com.garsadex.pocket.IM.activity.PictureUploader;
import com.garsadex.pocket.IM.activity.refact.sender.GroupMessageSender;
import com.garsadex.pocket.IM.activity.refact.sender.MessageSendCallback;
import com.garsadex.pocket.IM.activity.refact.sender.MessageSendListener;
import com.garsadex.pocket.IM.activity.refact.sender.UserMessageSender;
import com.garsadex.pocket.IM.dao.GroupChatMessageDaoImpl;
import com.garsadex.pocket.IM.dao.IMGroupChatMessageDao;
import com.garsadex.pocket.IM.dao.IMUserChatMessageDao;
import com.garsadex.pocket.IM.dao.IMUserMessageDaoImpl;
import com.garsadex.pocket.IM.handler.ChatMessageSender;
import com.garsadex.pocket.IM.model.ImPostGroupMsgReq;
import com.garsadex.pocket.IM.model.ImPostMsgReq;
import com.garsadex.pocket.IM.model.ImPostUserMsgReq;
import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;
import com.garsadex.pocket.IM.pojo.IMGroupChatMessage;
import com.garsadex.pocket.IM.pojo.IMUserChatMessage;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.common.pojo.PersonalConfigure;
import com.garsadex.pocket.common.service.PersonalConfigureService;
import com.garsadex.pocket.file.pojo.FileUploadResult;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.procuratorate.R;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public abstract class BaseResendTask implements Runnable {

	// 对于每条消息卡住或者出异常的，做5次重试
	private static class RetryCount {
		/**
		 * Starts at 0 and is incremented before every isBelow check, so the first failure already
		 * reads 1.
		 */
		public int count;

		/**
		 * With total 5 this turns false when count reaches 5, which happens on the fifth recorded
		 * failure.
		 */
		public boolean isBelow(int total) {
			return count < total;
		}
	}

	/**
	 * Both store fields are reassigned from the shared instances inside their getters and are not
	 * read anywhere else in this class.
	 */
	private IMUserChatMessageDao userService;

	private IMGroupChatMessageDao groupService;

	/**
	 * Read only at the start of uploadPicture, sendWithRetry and requestToken, so setting it stops
	 * the next step but not a callback that is already pending.
	 */
	public boolean stopped; // 线程标示。当终止线程时。将此字段置为true

	public MessageSendListener listener;

	public ImPostMsgReq message;

	/**
	 * Created per task, so a task queued for the next phase starts from zero, while the token,
	 * upload and send phases inside one task all add to the same entry for the message id.
	 */
	public HashMap<Integer, RetryCount> retryCounts;

	/**
	 * requestToken passes listener to these senders cast to MessageSendCallback, so listener must
	 * be null or implement that type whenever a token is requested.
	 */
	public UserMessageSender messageTokenSender;

	public GroupMessageSender chatTokenSender;

	public BaseResendTask(ImPostMsgReq msg, MessageSendListener listener) {
		this.listener = listener;
		this.message = msg;
		this.retryCounts = new HashMap<Integer, BaseResendTask.RetryCount>();
		this.messageTokenSender = new UserMessageSender();
		this.chatTokenSender = new GroupMessageSender();
	}

	@Override
	public String toString() {
		return "msg:" + getMessage();
	}

	/**
	 * Any request that is not an ImPostUserMsgReq is cast to ImPostGroupMsgReq, so the task only
	 * works with these two request types.
	 */
	public IMBaseChatMessage getMessage() {
		if (message instanceof ImPostUserMsgReq) {
			return ((ImPostUserMsgReq) message).msg;
		} else {
			return ((ImPostGroupMsgReq) message).msg;
		}
	}

	/**
	 * Returns the concrete type because this class calls insertFailed, uploadPicture and
	 * sendMessageAndStore on it.
	 */
	public IMUserMessageDaoImpl getUserService() {
		userService = IMUserMessageDaoImpl.INSTANCE;
		return (IMUserMessageDaoImpl) userService;
	}

	public GroupChatMessageDaoImpl getGroupService() {
		groupService = GroupChatMessageDaoImpl.instance;
		return (GroupChatMessageDaoImpl) groupService;

	}

	/**
	 * onRetry receives the updated count, from 1 to 4, and retry always passes 0 to onGiveUp.
	 */
	private interface RetryListener {
		void onRetry(int current);

		void onGiveUp(int reason);
	}

	/**
	 * Lets a subclass chain phases inside one task instead of queuing new ones, and only the user
	 * branch of requestToken and uploadPicture call it.
	 */
	public interface ResendCallback {
		// 获取uptoken成功。开始进行图片上传
		void onTokenReady(ImPostMsgReq msg, MessageSendListener listener, File picture, FileUploadResult result);

		// 没有需要上传到七牛的图片（或已上传完成），直接发送
		void onNoToken();
	}

	/**
	 * Picks the store by the message's runtime type, and swallows any exception from the store so
	 * that the listener step below still runs.
	 */
	public void recordFailure() {
		try {
			long result = 0;
			if (getMessage() instanceof IMUserChatMessage) {
				result = getUserService().insertFailed((IMUserChatMessage) getMessage());
			} else {
				result = getGroupService().markSendFailure((IMGroupChatMessage) getMessage());
			}
			AppLogger.info("BaseTask", "\u91cd\u8bd5\u4e4b\u540e\u8fd8\u662f\u5931\u8d25, \u66f4\u65b0\u5230\u6570\u636e\u5e93\u3002\u53d1\u9001\u5931\u8d25:" + getMessage() + "  result:" + result);
		} catch (Exception ignore) {
		}
		// The listener is told only when checkIfCallback approves this message, and it is told
		// through onMessageSent.
		if (listener != null && MessageAutoResender.getInstance().checkIfCallback(getMessage())) {
			listener.onMessageSent(getMessage());
		}
	}

	/**
	 * Uploads the picture with the token through PictureUploader. On success it clears the retry
	 * count and passes control to callback.onNoToken, or queues a MessageResendTask when there is
	 * no callback. On error it either fails the message at once or calls itself again with the
	 * same arguments.
	 */
	public void uploadPicture(final IMBaseChatMessage message, final File picture, final FileUploadResult token,
			final ResendCallback callback) {
		if (stopped) {
			AppLogger.info("BaseTask", "uploadPicture\u68c0\u6d4b\u5230\u7ebf\u7a0b\u505c\u6b62.\u4e0d\u5728\u505a\u540e\u7eed\u6b65\u9aa4");
			return;
		}
		PictureUploader.getInstance().bindPicMsgUpLoadWithCallback(message, picture, token, new Callback() {
			@Override
			public <T> void deliver(CallbackInfo<T> info) {
				if (info.error) {
					// ErrorCodes.getModule is applied to info.total here, and module 9 ends the
					// message without any retry.
					int module = ErrorCodes.getModule(info.total);
					if (module == 9) {
						AppLogger.info("BaseTask", "uploadPicture \u8fd4\u56de\u5f53\u524d\u6a21\u5757\u9519\u8bef\u7801:" + info.total + " \u53d6\u6d88\u91cd\u53d1\u903b\u8f91\u76f4\u63a5\u5931\u8d25\u3002");
						recordFailure();
						removePersistence();
						MessageAutoResender.getInstance().clearCurrent();
					} else {
						// Any other error goes through retry: failures one to four upload again,
						// and the fifth failure runs onGiveUp.
						retry(message.id, new RetryListener() {
							@Override
							public void onRetry(int current) {
								AppLogger.info("BaseTask", "uploadPicture \u5931\u8d25\u3002\u9519\u8bef\u7801:" + info.errorCode + "  \u5f00\u59cb\u91cd\u8bd5:" + current);
								uploadPicture(message, picture, token, callback);
							}

							@Override
							public void onGiveUp(int reason) {
								// The network state string is compared with the no_net resource.
								// Without a network only the counter and current task are cleared
								// and the resend record is kept, and otherwise the message is
								// recorded as failed and its record is removed.
								String netState = ActivityUtils.getNetworkState(MoaApplication.getInstance2());
								if (MoaApplication.getInstance2().getString(R.string.no_net).equals(netState)) {
									// 无网络时不判定为失败，保留持久化数据等待下次重发
									AppLogger.info("BaseTask", "\u6709\u7f51\u7edc\u60c5\u51b5\u4e0b,qiniu \u4e94\u6b21\u5931\u8d25.");
									retryCounts.remove(Integer.valueOf(message.id));
									MessageAutoResender.getInstance().clearCurrent();
								} else {
									AppLogger.info("BaseTask", "qiniu\u4e0a\u4f20\u56fe\u7247\u5931\u8d25,\u5e76\u4e14\u91cd\u8bd5\u4e94\u6b21\u4e4b\u540e\u76f4\u63a5\u5931\u8d25\u4e0d\u5728\u91cd\u53d1.");
									recordFailure();
									removePersistence();
									MessageAutoResender.getInstance().clearCurrent();
								}
							}
						});
					}
				} else {
					AppLogger.info("BaseTask", " uploadpicture \u6210\u529f\u3002\u5f00\u59cb\u53d1\u9001\u6d88\u606f.");
					// 图片上传七牛成功。直接发送.
					retryCounts.remove(Integer.valueOf(message.id));
					// The callback is present when a subclass chains the phases, and without it
					// the send phase is queued as its own task.
					if (callback != null) {
						callback.onNoToken();
					} else {
						MessageAutoResender.getInstance().execute(
								new MessageResendTask(BaseResendTask.this.message, listener));
					}
				}
			}
		});
	}

	/**
	 * Deletes the saved resend record for the message. The record key under RESEND_MESSAGE is the
	 * type and the id joined by a dash, with type 1 for user and 2 for group messages, so group
	 * message 42 is looked up as "2-42".
	 */
	public void removePersistence() {
		IMBaseChatMessage msg = getMessage();
		if (msg != null) {
			// The upload progress entry for the message is dropped as well, before the record
			// lookup.
			PictureUploader.getInstance().getProgressMap().remove(msg);
			ResendPersistence persistence = new ResendPersistence();
			persistence.msgId = msg.id;
			if (msg instanceof IMUserChatMessage) {
				persistence.msgType = 1;
			} else {
				persistence.msgType = 2;
			}
			PersonalConfigure query = PersonalConfigureService.queryConfigure(ConfigureModule.RESEND_MESSAGE,
					persistence.msgType + "-" + persistence.msgId);
			// Stays 0 when no record exists, and it is only logged.
			int result = 0;
			if (query != null) {
				result = PersonalConfigureService.removeConfigure(query);
			}
			// Runs whether or not a record was found, although nothing in this method runs when
			// getMessage returns null.
			MessageAutoResender.getInstance().clearCurrent();
			AppLogger.info("BaseTask", " \u5220\u9664\u6301\u4e45\u5316\u6570\u636e result:" + result);
		}
	}

	/**
	 * User messages go through the user store, group messages through ChatMessageSender. Module 4
	 * errors fail at once; other errors retry via retry(), re-entering with the same outer
	 * callback while the counter keeps growing.
	 */
	public void sendWithRetry(final Callback callback) {
		// A stopped task returns without calling callback, so nothing waiting on it receives a
		// result.
		if (stopped) {
			AppLogger.info("BaseTask", "sendMessageWithRetry\u68c0\u6d4b\u5230\u7ebf\u7a0b\u505c\u6b62.\u4e0d\u5728\u505a\u540e\u7eed\u6b65\u9aa4");
			return;
		}
		AppLogger.info("BaseTask", "\u53d1\u9001\u6d88\u606f \u5f53\u524d\u7ebf\u7a0b:" + Thread.currentThread());
		if (message instanceof ImPostUserMsgReq) {
			final ImPostUserMsgReq userMsg = (ImPostUserMsgReq) message;
			try {
				Callback listenerCallback = new Callback() {
					@Override
					public <T> void deliver(CallbackInfo<T> info) {
						if (info.error) {
							// A module 4 error ends the message here and never calls the outer
							// callback, because the task finishes through clearCurrent instead.
							if (ErrorCodes.getModule(info.errorCode) == 4) {
								AppLogger.info("BaseTask", "sendMessageWithRetry \u8fd4\u56de\u5f53\u524d\u6a21\u5757\u9519\u8bef\u7801:" + info.errorCode
										+ " \u53d6\u6d88\u91cd\u53d1\u903b\u8f91\u76f4\u63a5\u5931\u8d25\u3002");
								recordFailure();
								removePersistence();
								MessageAutoResender.getInstance().clearCurrent();
							} else {
								// The count is keyed on the message id, so each re-entry adds to
								// it. After the fifth failure onGiveUp hands the outer callback a
								// fresh CallbackInfo that carries only error = true.
								retry(userMsg.msg.id, new RetryListener() {
									@Override
									public void onRetry(int current) {
										AppLogger.info("BaseTask",
												"sendMessageWithRetry \u5931\u8d25\u3002\u9519\u8bef\u7801:" + info.errorCode + " \u5f00\u59cb\u91cd\u8bd5:" + current);
										sendWithRetry(callback);
									}

									@Override
									public void onGiveUp(int reason) {
										Callback.CallbackInfo<Object> failed = new Callback.CallbackInfo<>();
										failed.error = true;
										callback.deliver(failed);
									}
								});
							}
						} else {
							AppLogger.info("BaseTask", "sendMessageWithRetry \u53d1\u9001\u6210\u529f msg:" + userMsg.msg);
							// The resend record is removed before the original info is passed on,
							// so the callback already sees it gone.
							removePersistence();
							callback.deliver(info);
						}
					}
				};
				// The outer callback is reached only through this wrapper or through the
				// IOException branch below.
				getUserService().sendMessageAndStore(userMsg, listenerCallback);
			} catch (IOException e) {
				AppLogger.info("BaseTask", "sendMessageWithRetry \u53d1\u751f\u5f02\u5e38." + Log.getStackTraceString(e));
				// A synchronous IOException skips retry, so the count is unchanged and the failure
				// goes straight to the outer callback.
				CallbackUtils.errorCallback(callback);
			}
		} else {
			// Group requests get the same handling, but they are sent with a new ChatMessageSender
			// on each attempt.
			final ImPostGroupMsgReq data = (ImPostGroupMsgReq) message;
			try {
				Callback listenerCallback = new Callback() {
					@Override
					public <T> void deliver(CallbackInfo<T> info) {
						if (info.error) {
							if (ErrorCodes.getModule(info.errorCode) == 4) {
								AppLogger.info("BaseTask", "sendMessageWithRetry \u8fd4\u56de\u5f53\u524d\u6a21\u5757\u9519\u8bef\u7801:" + info.errorCode
										+ " \u53d6\u6d88\u91cd\u53d1\u903b\u8f91\u76f4\u63a5\u5931\u8d25\u3002");
								recordFailure();
								removePersistence();
								MessageAutoResender.getInstance().clearCurrent();
							} else {
								retry(data.msg.id, new RetryListener() {
									@Override
									public void onRetry(int current) {
										AppLogger.info("BaseTask",
												"sendMessageWithRetry \u5931\u8d25\u3002\u9519\u8bef\u7801:" + info.errorCode + " \u5f00\u59cb\u91cd\u8bd5:" + current);
										sendWithRetry(callback);
									}

									@Override
									public void onGiveUp(int reason) {
										Callback.CallbackInfo<Object> failed = new Callback.CallbackInfo<>();
										failed.error = true;
										callback.deliver(failed);
									}
								});
							}
						} else {
							AppLogger.info("BaseTask", "sendMessageWithRetry \u53d1\u9001\u6210\u529f msg:" + data.msg);
							removePersistence();
							callback.deliver(info);
						}
					}
				};
				ChatMessageSender sender = new ChatMessageSender();
				sender.sendChatMessageOnline(data, listenerCallback);
			} catch (IOException e) {
				AppLogger.info("BaseTask", "sendMessageWithRetry \u53d1\u751f\u5f02\u5e38." + Log.getStackTraceString(e));
				CallbackUtils.errorCallback(callback);
			}
		}
	}

	/**
	 * Hands the request to the matching token sender, then asks for a token through the user store
	 * for user messages or through ChatMessageSender.sendGroupPicture for group messages. Null
	 * result data means only the message needs sending, and a FileUploadResult means the picture
	 * must be uploaded first.
	 */
	public void requestToken(final ResendCallback callback) {
		if (stopped) {
			AppLogger.info("BaseTask", "requestToken\u68c0\u6d4b\u5230\u7ebf\u7a0b\u505c\u6b62.\u4e0d\u5728\u505a\u540e\u7eed\u6b65\u9aa4");
			return;
		}
		if (message instanceof ImPostUserMsgReq) {
			final ImPostUserMsgReq data = (ImPostUserMsgReq) message;
			// Runs before the token request and does not depend on its result.
			messageTokenSender.send(data, (MessageSendCallback) listener);
			Callback callback0 = new Callback() {
				@Override
				public <T> void deliver(CallbackInfo<T> info) {
					if (info.error) {
						// 如果获取token的时候模块报错。就不必重发。
						if (ErrorCodes.getModule(info.errorCode) == 9) {
							AppLogger.info("BaseTask", "requestToken \u8fd4\u56de\u5f53\u524d\u6a21\u5757\u9519\u8bef\u7801:" + info.errorCode
									+ " \u53d6\u6d88\u91cd\u53d1\u903b\u8f91\u76f4\u63a5\u5931\u8d25\u3002");
							// Module 9 records the failure and removes the record, which also
							// clears the current task, and neither the callback nor a retry
							// follows.
							recordFailure();
							removePersistence();
							return;
						} else {
							// Counts the same way as retry but inline: failures one to four
							// re-request with this same Callback, so the next result comes back
							// into this handler. The fifth failure drops the counter and clears
							// the current task without recording a failure or deleting the saved
							// record.
							RetryCount rc = retryCounts.get(Integer.valueOf(data.msg.id));
							if (rc == null) {
								rc = new RetryCount();
								rc.count++;
								retryCounts.put(Integer.valueOf(data.msg.id), rc);
								AppLogger.info("BaseTask",
										"requestToken \u5931\u8d25\u3002\u9519\u8bef\u7801:" + info.errorCode + "  \u5f00\u59cb\u91cd\u8bd5:" + rc.count + " msg:" + data.msg);
								getUserService().uploadPicture(data, this);
							} else {
								rc.count++;
								if (rc.isBelow(5)) {
									AppLogger.info("BaseTask", "requestToken \u5931\u8d25\u3002\u9519\u8bef\u7801:" + info.errorCode + "  \u5f00\u59cb\u91cd\u8bd5:"
											+ rc.count + " msg:" + data.msg);
									getUserService().uploadPicture(data, this);
								} else {
									retryCounts.remove(Integer.valueOf(data.msg.id));
									MessageAutoResender.getInstance().clearCurrent();
								}
							}
						}
						return;
					} else {
						if (info.data == null) {
							AppLogger.info("BaseTask", "requestToken \u6210\u529f\u3002token\u4e3a\u7a7a \u5f00\u59cb\u76f4\u63a5\u8fdb\u5165\u6d88\u606f\u91cd\u53d1\u3002msg:"
									+ ((ImPostUserMsgReq) message).msg);
							// 如果读取到的token为空。那么就表明只发送消息
							if (callback != null) {
								callback.onNoToken();
							} else {
								MessageAutoResender.getInstance().execute(
										new MessageResendTask(BaseResendTask.this.message, listener));
							}
						} else {
							AppLogger.info("BaseTask", "requestToken \u6210\u529f\u3002token\u4e3a" + info.data.toString() + " \u5f00\u59cb\u8fdb\u5165\u56fe\u7247\u4e0a\u4f20\u3002");
							// 如果读取到的token不为空。那么开启上传图片的任务。
							String picturePaht = data.msg.contents.get(0).originalPicturePath;
							FileUploadResult token = (FileUploadResult) info.data;
							File picture = new File(picturePaht);
							if (callback != null) {
								// The callback decides how the upload runs, and without a callback
								// an UploadTask is queued.
								callback.onTokenReady(BaseResendTask.this.message, listener, picture, token);
							} else {
								MessageAutoResender.getInstance().execute(
										new UploadTask(BaseResendTask.this.message, listener, picture, token));
							}
						}
					}
				}
			};
			getUserService().uploadPicture(data, callback0);
		} else {
			// Same token flow for group messages, with retries going through a new
			// ChatMessageSender.
			final ImPostGroupMsgReq data = (ImPostGroupMsgReq) message;
			chatTokenSender.send(data, (MessageSendCallback) listener);
			Callback callback0 = new Callback() {
				@Override
				public <T> void deliver(CallbackInfo<T> info) {
					if (info.error) {
						// 如果获取token的时候模块报错。就不必重发。
						if (ErrorCodes.getModule(info.errorCode) == 9) {
							AppLogger.info("BaseTask", "requestToken \u8fd4\u56de\u5f53\u524d\u6a21\u5757\u9519\u8bef\u7801:" + info.errorCode
									+ " \u53d6\u6d88\u91cd\u53d1\u903b\u8f91\u76f4\u63a5\u5931\u8d25\u3002");
							recordFailure();
							removePersistence();
							return;
						} else {
							RetryCount rc = retryCounts.get(Integer.valueOf(data.msg.id));
							if (rc == null) {
								rc = new RetryCount();
								rc.count++;
								retryCounts.put(Integer.valueOf(data.msg.id), rc);
								AppLogger.info("BaseTask",
										"requestToken \u5931\u8d25\u3002\u9519\u8bef\u7801:" + info.errorCode + "  \u5f00\u59cb\u91cd\u8bd5:" + rc.count + " msg:" + data.msg);
								new ChatMessageSender().sendGroupPicture(data, this);
							} else {
								rc.count++;
								if (rc.isBelow(5)) {
									AppLogger.info("BaseTask", "requestToken \u5931\u8d25\u3002\u9519\u8bef\u7801:" + info.errorCode + "  \u5f00\u59cb\u91cd\u8bd5:"
											+ rc.count + " msg:" + data.msg);
									new ChatMessageSender().sendGroupPicture(data, this);
								} else {
									retryCounts.remove(Integer.valueOf(data.msg.id));
									MessageAutoResender.getInstance().clearCurrent();
								}
							}
						}
						return;
					} else {
						// Unlike the user branch, this branch never uses callback on success and
						// always queues a new MessageResendTask or UploadTask.
						if (info.data == null) {
							AppLogger.info("BaseTask", "requestToken \u6210\u529f\u3002token\u4e3a\u7a7a \u5f00\u59cb\u76f4\u63a5\u8fdb\u5165\u6d88\u606f\u91cd\u53d1\u3002msg:"
									+ ((ImPostGroupMsgReq) message).msg);
							// 如果读取到的token为空。那么就表明只发送消息
							MessageAutoResender.getInstance().execute(
									new MessageResendTask(BaseResendTask.this.message, listener));
						} else {
							AppLogger.info("BaseTask", "requestToken \u6210\u529f\u3002token\u4e3a" + info.data.toString() + " \u5f00\u59cb\u8fdb\u5165\u56fe\u7247\u4e0a\u4f20\u3002");
							// 如果读取到的token不为空。那么开启上传图片的任务。
							String picturePaht = data.msg.contents.get(0).originalPicturePath;
							FileUploadResult token = (FileUploadResult) info.data;
							File picture = new File(picturePaht);
							MessageAutoResender.getInstance().execute(
									new UploadTask(BaseResendTask.this.message, listener, picture, token));
						}
					}
				}

			};
			ChatMessageSender sender = new ChatMessageSender();
			sender.sendGroupPicture(data, callback0);
		}
	}

	/**
	 * Trace for one id: successive failures give onRetry(1), onRetry(2), onRetry(3) and
	 * onRetry(4). The fifth failure removes the entry and calls onGiveUp(0), so a message gets
	 * four retries after its first attempt.
	 */
	public void retry(int id, RetryListener listener) {
		RetryCount rc = retryCounts.get(Integer.valueOf(id));
		if (rc == null) {
			rc = new RetryCount();
			rc.count++;
			retryCounts.put(Integer.valueOf(id), rc);
			listener.onRetry(rc.count);
		} else {
			rc.count++;
			if (rc.isBelow(5)) {
				listener.onRetry(rc.count);
			} else {
				retryCounts.remove(Integer.valueOf(id));
				listener.onGiveUp(0);
			}
		}
	}

	/**
	 * Tasks of any subclass are equal when their messages are equal, so a LinkResendTask and a
	 * MessageResendTask for one message match, and any other object falls back to identity.
	 */
	@Override
	public boolean equals(Object o) {
		if(o instanceof BaseResendTask){
			BaseResendTask task = (BaseResendTask) o;
			return task.getMessage().equals(getMessage());
		}
		return super.equals(o);
	}

	
}
