/*
 * Submits locally prepared records (notes, notifications, field visits, reports, tasks,
 * communication records, workflows, moments, replies, images, attachments and several CRM and
 * planning objects) once an earlier file-upload step has finished, whose outcome arrives as a
 * boolean. Senders that start a named worker thread prepare a Looper on it and build an ObjectKey
 * from a record id and a type tag. They then either report failure at once when the upload failed,
 * or hand the record to a service and translate its callback into onSuccess or onFailure with a
 * NotifyPayload of status and data. Upload failures mostly go through one shared helper that picks
 * an error code from network reachability. The purchase, homepage, clock, order, product and
 * contract senders run on the caller's thread and only delegate.
 */
package com.garsadex.pocket.utils.filenet.service;

import com.garsadex.pocket.common.vo.CommonUploadVo;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.garsadex.pocket.IM.activity.ImMessageBuilder;
import com.garsadex.pocket.IM.activity.MessageSender;
import com.garsadex.pocket.IM.interfaces.SendCallback;
import com.garsadex.pocket.IM.model.ImPostUserMsgReq;
import com.garsadex.pocket.IM.pojo.IMContentType;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.common.service.AttachmentService;
import com.garsadex.pocket.common.vo.AttachmentBundle;
import com.garsadex.pocket.crm_contract.pojo.CrmContract;
import com.garsadex.pocket.crm_contract.service.ContractListDataHelper;
import com.garsadex.pocket.crm_order.service.CrmOrderDataProvider;
import com.garsadex.pocket.crm_product.req.CrmProductRequest;
import com.garsadex.pocket.crm_product.service.CrmProductLineCache;
import com.garsadex.pocket.expenses.pojo.Purchase;
import com.garsadex.pocket.expenses.service.PurchaseService;
import com.garsadex.pocket.file.net.FileProtobuf;
import com.garsadex.pocket.legwork.permission.LegWorkDao;
import com.garsadex.pocket.legwork.permission2.ComRecordFetcher;
import com.garsadex.pocket.legwork.permission2.LegWorkRepository;
import com.garsadex.pocket.legwork.pojo.ComRecord;
import com.garsadex.pocket.legwork.pojo.LegWork;
import com.garsadex.pocket.loader.HttpAsyncThread;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.main.activity.LogUploader;
import com.garsadex.pocket.mine.data.HomepageRepository;
import com.garsadex.pocket.mine.vo.HomepageVo;
import com.garsadex.pocket.moment.service.MomentService;
import com.garsadex.pocket.moment.pojo.Moment;
import com.garsadex.pocket.notepad.storage.NoteStorage;
import com.garsadex.pocket.notepad.pojo.Note;
import com.garsadex.pocket.notify.pojo.Notification;
import com.garsadex.pocket.notify.reply.FavoriteManager;
import com.garsadex.pocket.planwork.service.PlanWorkAutoSwitch;
import com.garsadex.pocket.protobuf.PB_PwClock;
import com.garsadex.pocket.protobuf.order.PB_Order;
import com.garsadex.pocket.protobuf.product.PB_Product;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.reply.callback2.ReplyService;
import com.garsadex.pocket.reply.data.ReplyIdPair;
import com.garsadex.pocket.reply.pojo.Reply;
import com.garsadex.pocket.roster.activity.AiInputPersonActivity;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.statistics.net.OprtManRequests;
import com.garsadex.pocket.store.service.StoreService3;
import com.garsadex.pocket.task.pojo.Task;
import com.garsadex.pocket.task.service.TaskService;
import com.garsadex.pocket.utils.filenet.service.FileNetService.NotifyCallback;
import com.garsadex.pocket.utils.filenet.service.NotifyListener.NotifyPayload;
import com.garsadex.pocket.workflow.entity.request.WorkflowFormData;
import com.garsadex.pocket.workflow.entity.response.StartProcessResp;
import com.garsadex.pocket.workflow.http.WorkflowHttpSender;
import com.garsadex.pocket.workreport.c.WrkReportDao;
import com.garsadex.pocket.workreport.pojo.WrkReport;
import com.garsadex.pocket.workreport.service.WrkReportService;
import com.garsadex.procuratorate.R;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class DataSender {
	static final String TAG = DataSender.class.getSimpleName();

	/**
	 * Saves a note through NoteStorage once its images are uploaded. The listener gets a null
	 * payload on both paths, so NOTE results carry no server data. When the upload failed, the
	 * note is first marked FAILURE and updated in storage, so the failed state is persisted before
	 * the listener hears of it.
	 */
	public static void sendNote(final Note note, final boolean hasPhoto, final NotifyListener listener) {
		new Thread("SendData.sendNote") {

			public void run() {

				super.run();
				// Gives this worker thread a Looper so that callees needing one on the current
				// thread, such as code that creates a Handler, do not throw here; each sender
				// thread does this once at its start.
				Looper.prepare();

				final NoteStorage noteStorage = new NoteStorage();
				final ObjectKey key = new ObjectKey();
				key.id = note.getId();
				key.type = ObjectKey.ObjectType.NOTE;

				if (hasPhoto == false) {
					// 有图片上传失败

					note.sendStatus = SendStatus.FAILURE;
					noteStorage.updateNote(note, note.getId());

					reportNetworkFailure(key, listener);

				} else {
					// 保存笔记
					final NotifyListener listenerCopy = listener;
					// The callback may be delivered later, which is why key and the listener are
					// captured as finals.
					noteStorage.saveNote(note, new Callback() {
						@Override
						public <T> void deliver(Callback.CallbackInfo<T> cinfo) {
							if (!cinfo.error) {
								listenerCopy.onSuccess(key, null);
							} else {
								listenerCopy.onFailure(key, null);
							}
						}
					});
				}
			}
		}.start();

	}

	/**
	 * Edits a notification when its serverId is positive and creates it when the serverId is zero
	 * or less. Both paths report cinfo.data on success and cinfo.errorCode on failure. The key id
	 * is fixed at 0, so listeners cannot tell two notifications apart by key id.
	 */
	public static void sendNotification(final Notification notification, final boolean hasPhoto,
			final NotifyListener listener) {
		new Thread("send Notification") {

			public void run() {

				super.run();
				Looper.prepare();

				final ObjectKey key = new ObjectKey();
				key.id = 0;
				key.type = ObjectKey.ObjectType.NOTIFICATION;

				if (hasPhoto == false) {
					// 有图片上传失败
					reportNetworkFailure(key, listener);

				} else {
					final NotifyListener listenerCopy = listener;
					if (notification.getServerId() > 0) {
						AppLogger.debug("send notification", "begin edit: " + notification.getContent());
						FavoriteManager.updateNotification(notification, new Callback() {
							@Override
							public <T> void deliver(Callback.CallbackInfo<T> cinfo) {
								// This is the translation most service callbacks here use: SUCCESS
								// with the service's data, or FAILED with its numeric error code,
								// so a listener interprets payload.data according to status.
								NotifyPayload payload = new NotifyPayload();
								if (!cinfo.error) {
									payload.status = NotifyStatus.SUCCESS;
									payload.data = cinfo.data;
									listenerCopy.onSuccess(key, payload);
								} else {
									payload.status = NotifyStatus.FAILED;
									payload.data = cinfo.errorCode;
									listenerCopy.onFailure(key, payload);
								}
							}
						});
					} else {
						AppLogger.debug("send notification", "begin new: " + notification.getContent());
						FavoriteManager.createNotification(notification, new Callback() {
							@Override
							public <T> void deliver(Callback.CallbackInfo<T> cinfo) {
								NotifyPayload payload = new NotifyPayload();
								if (!cinfo.error) {
									payload.status = NotifyStatus.SUCCESS;
									payload.data = cinfo.data;
									listenerCopy.onSuccess(key, payload);
								} else {
									payload.status = NotifyStatus.FAILED;
									payload.data = cinfo.errorCode;
									listenerCopy.onFailure(key, payload);
								}
							}
						});
					}

				}
			}
		}.start();
	}

	/**
	 * Creates or modifies a field visit, treating serverId <= 0 as not yet on the server. The key
	 * type records which case applies, e.g. serverId 0 gives LEGWORK_CREATE and serverId 42 gives
	 * LEGWORK_MODIFY, while the key id stays the local id, so listeners can tell the two results
	 * apart.
	 */
	public static void sendLegWork(final LegWork receveLegWork, final boolean hasPhoto, final NotifyListener listener) {
		new Thread("send LegWork") {

			public void run() {

				super.run();
				Looper.prepare();

				final LegWork legWork = receveLegWork;

				final ObjectKey key = new ObjectKey();
				key.id = legWork.getId();
				if (legWork.serverId <= 0) {// 新建外勤
					key.type = ObjectKey.ObjectType.LEGWORK_CREATE;
				} else {
					key.type = ObjectKey.ObjectType.LEGWORK_MODIFY;
				}
				AppLogger.info("[sendLegWork]开始调用，key=" + key);

				if (hasPhoto == false) {

					AppLogger.info("[sendLegWork]有图片发送失败，重置发送状态为失败并保存到db");

					// On upload failure the record is reset to a NORMAL work type and FAILURE
					// status and saved under its own id; a database error is only logged, and the
					// listener is still told of the failure.
					legWork.dataType = LegWork.WorkType.NORMAL;
					legWork.sendStatus = SendStatus.FAILURE;
					// 有图片上传失败
					try {
						LegWorkDao.INSTANCE.saveObjectWithId(legWork, legWork.id);
					} catch (SQLException e) {
						AppLogger.error("[sendLegWork]异常", e);
					}

					reportNetworkFailure(key, listener);

				} else {

					final NotifyListener listenerCopy = listener;
					// This is the same serverId test as the key type above, so the call made
					// always matches LEGWORK_CREATE or LEGWORK_MODIFY.
					if (legWork.serverId <= 0) {// 创建外勤
						AppLogger.debug(TAG, "[sendLegWork]进入创建客户调用: " + new Date(legWork.lwtime).toLocaleString());
						LegWorkRepository.createLegWork(legWork, new Callback() {

							@Override
							public <T> void deliver(Callback.CallbackInfo<T> cinfo) {
								NotifyPayload payload = new NotifyPayload();
								if (!cinfo.error) {
									payload.status = NotifyStatus.SUCCESS;
									payload.data = cinfo.data;
									AppLogger.info("[sendLegWork]开始成功回调");
									listenerCopy.onSuccess(key, payload);
								} else {
									payload.status = NotifyStatus.FAILED;
									payload.data = cinfo.errorCode;
									AppLogger.info("[sendLegWork]开始失败回调");
									listenerCopy.onFailure(key, payload);
								}
							}
						});

					} else {
						AppLogger.debug(TAG, "[sendLegWork]进入编辑客户调用: " + new Date(legWork.lwtime).toLocaleString());
						LegWorkRepository.updateLegWork(legWork, new Callback() {

							@Override
							public <T> void deliver(CallbackInfo<T> cinfo) {
								NotifyPayload payload = new NotifyPayload();
								if (!cinfo.error) {
									payload.status = NotifyStatus.SUCCESS;
									payload.data = cinfo.data;
									AppLogger.info("[sendLegWork]开始成功回调");
									listenerCopy.onSuccess(key, payload);
								} else {
									payload.status = NotifyStatus.FAILED;
									payload.data = cinfo.errorCode;
									AppLogger.info("[sendLegWork]开始失败回调");
									listenerCopy.onFailure(key, payload);
								}
							}
						});
					}
				}
			}
		}.start();
	}

	/**
	 * Submits a work report and reports either result with a null payload. The boolean is named
	 * isSuccess but plays the same role as hasPhoto in the other senders: false means the earlier
	 * upload failed.
	 */
	public static void sendWrkReport(final WrkReport report, final boolean isSuccess, final NotifyListener listener) {

		new Thread("sendWrkReport") {
			@Override
			public void run() {
				super.run();
				Looper.prepare();

				final WrkReport legWork = report;

				final ObjectKey key = new ObjectKey();
				key.id = legWork.getId();
				key.type = ObjectKey.ObjectType.WRK_REPORT;

				if (isSuccess == false) {

					// 有图片上传失败
					report.sendStatus = SendStatus.FAILURE;
					// Even if the local update throws, the failure is still reported below.
					try {
						WrkReportDao.getInstance().updateLocal(report, report.id);
					} catch (SQLException e) {

					}

					reportNetworkFailure(key, listener);

				} else {

					final NotifyListener listenerCopy = listener;
					AppLogger.debug("sendWrkReport", "serverId :" + report.serverId);
					// Both branches make the same WrkReportService.submit call, so serverId only
					// affects the log line above.
					if (report.serverId > 0) {// 编辑
						WrkReportService.submit(report, new Callback() {
							@Override
							public <T> void deliver(Callback.CallbackInfo<T> cinfo) {
								if (!cinfo.error) {
									listenerCopy.onSuccess(key, null);
								} else {
									listenerCopy.onFailure(key, null);
								}
							}

						});
					} else {// 创建
						WrkReportService.submit(report, new Callback() {
							@Override
							public <T> void deliver(Callback.CallbackInfo<T> cinfo) {
								if (!cinfo.error) {
									listenerCopy.onSuccess(key, null);
								} else {
									listenerCopy.onFailure(key, null);
								}
							}

						});
					}
				}

			}
		}.start();

	}

	/**
	 * Adds a task when serverId <= 0 and updates it otherwise. It reports SUCCESS with the service
	 * data or FAILED with the error code, under the task's local id.
	 */
	public static void sendTask(final Task task, final boolean hasPhoto, final NotifyListener listener) {
		new Thread("SendData.sendTask") {

			public void run() {
				super.run();
				Looper.prepare();

				final ObjectKey key = new ObjectKey();
				key.id = task.getId();
				key.type = ObjectKey.ObjectType.TASK;

				if (hasPhoto == false) {
					// 有图片上传失败

					reportNetworkFailure(key, listener);

				} else {
					final NotifyListener listenerCopy = listener;
					if (task.serverId <= 0) {
						TaskService.addTask(task, new Callback() {
							@Override
							public <T> void deliver(Callback.CallbackInfo<T> cinfo) {
								NotifyPayload payload = new NotifyPayload();
								if (!cinfo.error) {
									payload.status = NotifyStatus.SUCCESS;
									payload.data = cinfo.data;
									listenerCopy.onSuccess(key, payload);
								} else {
									payload.status = NotifyStatus.FAILED;
									payload.data = cinfo.errorCode;
									listenerCopy.onFailure(key, payload);
								}
							}
						});
					} else {
						TaskService.updateTask(task, new Callback() {
							@Override
							public <T> void deliver(Callback.CallbackInfo<T> cinfo) {
								NotifyPayload payload = new NotifyPayload();
								if (!cinfo.error) {
									payload.status = NotifyStatus.SUCCESS;
									payload.data = cinfo.data;
									listenerCopy.onSuccess(key, payload);
								} else {
									payload.status = NotifyStatus.FAILED;
									payload.data = cinfo.errorCode;
									listenerCopy.onFailure(key, payload);
								}
							}
						});
					}

				}
			}
		}.start();
	}

	/**
	 * Creates or modifies a communication record depending on serverId, with the key id fixed at
	 * 0. On success the listener gets a null payload; on failure it gets FAILED with the error
	 * code.
	 */
	public static void sendComRecord(final ComRecord comRecord, final boolean hasPhoto, final NotifyListener listener) {
		new Thread("SendData.sendComRecord") {
			public void run() {
				super.run();
				Looper.prepare();

				final ObjectKey key = new ObjectKey();
				key.id = 0;
				key.type = ObjectKey.ObjectType.COM_RECORD;

				if (hasPhoto == false) {
					// 有图片上传失败
					reportNetworkFailure(key, listener);
				} else {
					final NotifyListener listenerCopy = listener;
					if (comRecord.getServerId() <= 0) {
						Log.i("jdoe", "send data comRecord:" + comRecord);
						ComRecordFetcher.createComRecord(comRecord, new Callback() {

							@Override
							public <T> void deliver(Callback.CallbackInfo<T> cinfo) {
								NotifyPayload payload = new NotifyPayload();
								if (!cinfo.error) {
									Log.i("jdoe", "send data comRecord callback success:" + comRecord);
									payload.status = NotifyStatus.SUCCESS;
									listenerCopy.onSuccess(key, null);
								} else {
									Log.i("jdoe", "send data comRecord callback fail:" + comRecord);
									payload.data = cinfo.errorCode;
									payload.status = NotifyStatus.FAILED;
									listenerCopy.onFailure(key, payload);
								}

							}
						});
					} else {
						Log.i("jdoe", "send modify comRecord:" + comRecord);
						ComRecordFetcher.modifyComRecord(comRecord, new Callback() {

							@Override
							public <T> void deliver(Callback.CallbackInfo<T> cinfo) {
								NotifyPayload payload = new NotifyPayload();
								if (!cinfo.error) {
									Log.i("jdoe", "send modify comRecord callback success:" + comRecord);
									payload.status = NotifyStatus.SUCCESS;
									listenerCopy.onSuccess(key, null);
								} else {
									Log.i("jdoe", "send modify comRecord callback fail:" + comRecord);
									payload.data = cinfo.errorCode;
									payload.status = NotifyStatus.FAILED;
									listenerCopy.onFailure(key, payload);
								}
							}
						});
					}
				}

			}
		}.start();
	}

	/**
	 * Shared failure path for senders whose upload step failed. It builds a payload whose data is
	 * an error code chosen from current connectivity, then calls onFailure on the caller's thread.
	 * Only data is set here; status keeps whatever NotifyPayload starts with.
	 */
	private static void reportNetworkFailure(ObjectKey key, NotifyListener listener) {
		NotifyPayload payload = new NotifyPayload();
		// error code depends on whether the network is reachable
		if (NetChangeReciver.isNetworkAvailable()) {
			payload.data = 17;
		} else {
			payload.data = 9;
		}
		listener.onFailure(key, payload);
	}

	/**
	 * Starts a workflow process from form data. Every outcome carries a StartProcessResp as
	 * payload data, and this method never sets payload.status, so listeners read resp.success and
	 * resp.msg instead. The key id is the request's type, not a record id.
	 */
	public static void sendWorkflow(final WorkflowFormData request, final boolean hasPhoto,
			final NotifyListener listener) {
		new Thread("SendData.sendWorkflow") {
			public void run() {
				super.run();
				Looper.prepare();

				final ObjectKey key = new ObjectKey();
				key.id = request.type;
				key.type = ObjectKey.ObjectType.WORKFLOW;

				if (hasPhoto == false) {
					// 有图片上传失败
					NotifyPayload payload = new NotifyPayload();
					// An upload failure becomes a synthetic unsuccessful response with a localized
					// image-upload error message, so the listener sees the same shape as a server
					// reply.
					StartProcessResp resp = new StartProcessResp();
					resp.success = false;
					resp.msg = MoaApplication.getInstance2().getResources().getString(R.string.image_upload_error);
					payload.data = resp;

					listener.onFailure(key, payload);
				} else {
					final NotifyListener listenerCopy = listener;
					// The response body arrives as a raw string in onFinish, and onStart is empty,
					// so nothing is reported when the request begins.
					WorkflowHttpSender.getInstance().sendRequest(request.formData, request.extras,
							new HttpAsyncThread.HttpCallback() {

								@Override
								public void onStart() {

								}

								@Override
								public void onFinish(String result) {
									AppLogger.debug("tag_data_api", "start process, StartProcessResp:\n " + result);
									// Four outcomes follow. A parsed response with success true
									// goes to onSuccess, and one with success false goes unchanged
									// to onFailure. An empty body, a null parse result or a parse
									// exception each become a synthetic failure with the localized
									// action_fail message.
									if (!TextUtils.isEmpty(result)) {
										try {
											StartProcessResp resp = new Gson().fromJson(result, StartProcessResp.class);
											if (resp != null && resp.success) {
												NotifyPayload payload = new NotifyPayload();
												payload.data = resp;

												listener.onSuccess(key, payload);
											} else if (resp != null && !resp.success) {
												NotifyPayload payload = new NotifyPayload();
												payload.data = resp;

												listener.onFailure(key, payload);
											} else {
												NotifyPayload payload = new NotifyPayload();
												StartProcessResp resp_error = new StartProcessResp();
												resp_error.success = false;
												resp_error.msg = MoaApplication.getInstance2().getResources()
														.getString(R.string.action_fail);
												payload.data = resp_error;

												listener.onFailure(key, payload);
											}
										} catch (Exception e) {
											e.printStackTrace();
											AppLogger.debug("tag_data_api", "start process, result Exception:\n "
													+ e.toString());

											NotifyPayload payload = new NotifyPayload();
											StartProcessResp resp_error = new StartProcessResp();
											resp_error.success = false;
											resp_error.msg = MoaApplication.getInstance2().getResources()
													.getString(R.string.action_fail);
											payload.data = resp_error;

											listener.onFailure(key, payload);
										}
									} else {
										NotifyPayload payload = new NotifyPayload();
										StartProcessResp resp_error = new StartProcessResp();
										resp_error.success = false;
										resp_error.msg = MoaApplication.getInstance2().getResources()
												.getString(R.string.action_fail);
										payload.data = resp_error;

										listener.onFailure(key, payload);
									}
								}
							}, false);
				}
			}
		}.start();
	}

	/**
	 * Uploads the batch-input pictures itself, on the caller's thread, under a key whose id is the
	 * request's requestId. The success, failure and not-uploaded cases put the request itself in
	 * payload data, so a listener can recover which request finished. If uploadPic is false
	 * nothing is sent and FAILED is reported at once.
	 */
	public static void sendBatchInput(final AiInputPersonActivity.BatchInputRequest request, final boolean uploadPic,
			final NotifyCallback callback) {
		final ObjectKey key = new ObjectKey();
		key.id = request.requestId;
		key.type = ObjectKey.ObjectType.BATCH_INPUT;

		// One final payload is shared, so the later callback only fills in the status on the
		// object that already holds the request.
		final NotifyPayload payload = new NotifyPayload();
		payload.data = request;

		if (uploadPic) {
			try {
				AppLogger.debug(TAG, "start request oprtManUploadPhoto;");
				OprtManRequests.uploadPictures(request.files, new Callback() {
					@Override
					public <T> void deliver(CallbackInfo<T> cinfo) {
						AppLogger.debug(TAG, "request oprtManUploadPhoto callback:" + cinfo.error + "  errorcode:"
								+ cinfo.errorCode);
						if (cinfo.error) {
							payload.status = NotifyStatus.FAILED;
							callback.onFailure(key, payload);
						} else {
							payload.status = NotifyStatus.SUCCESS;
							callback.onSuccess(key, payload);
						}
					}
				});
			} catch (IOException e) {
				e.printStackTrace();
				AppLogger.debug(TAG, "requestOprtManUploadPhoto occure a IOException");
				// An IOException while starting the upload goes through reportNetworkFailure,
				// whose payload data is a network error code rather than the request. The
				// NotifyCallback can be passed where a NotifyListener is expected because it is
				// assignable to that type.
				reportNetworkFailure(key, callback);
			}
		} else {
			payload.status = NotifyStatus.FAILED;
			callback.onFailure(key, payload);
		}

	}

	/**
	 * Turns an uploaded log file into an IM message. It first requests the download URL for
	 * info.fileHash in the background, then sends that URL as a text message from the current user
	 * to info.contact, flagged isDelete YES. An error or an empty URL ends the flow with at most a
	 * log line, and the send result is ignored.
	 */
	public static void sendLogUpload(final LogUploader.UploadInfo info, boolean hasPhoto, NotifyCallback callback) {
		final String fileUrl = info.fileHash;
		final Contact contact = info.contact;
		final long toDid = info.timestamp;
		FileProtobuf.requestDownloadUrlInBackground(fileUrl, new Callback() {
			@Override
			public <T> void deliver(CallbackInfo<T> cinfo) {
				if (!cinfo.error) {
					String url = (String) cinfo.data;
					if (!TextUtils.isEmpty(url)) {
						ImPostUserMsgReq req = ImMessageBuilder.buildUserMessageFromMe(url, contact, IMContentType.TXT,
								null);
						// info.timestamp becomes the message's toDid only when a contact is
						// present and the value is positive; e.g. a timestamp of 0 keeps whatever
						// the builder set.
						if (contact != null && toDid > 0) {
							req.msg.toDid = toDid;
						}
						if (req.msg != null) {
							req.msg.isDelete = IsDelete.YES;
						}
						new MessageSender().sendMessage(req, new SendCallback() {
							@Override
							public void onResult(long msgId, int errorCode) {

							}
						});
					} else {
						AppLogger.info("url is empty");
					}
				}
			}
		});
	}

	/**
	 * Sends nothing itself; it only turns the upload outcome into a FILE-keyed report with key id
	 * 0. The failure branch picks its error code from connectivity like reportNetworkFailure but
	 * also sets FAILED, and success reports data 0.
	 */
	public static void sendFile(boolean hasPhoto, NotifyCallback callback) {
		ObjectKey key = new ObjectKey();
		key.id = 0;
		key.type = ObjectKey.ObjectType.FILE;

		if (!hasPhoto) {
			NotifyPayload payload = new NotifyPayload();
			payload.status = NotifyStatus.FAILED;
			// error code depends on whether the network is reachable
			if (NetChangeReciver.isNetworkAvailable()) {
				payload.data = 17;
			} else {
				payload.data = 9;
			}
			callback.onFailure(key, payload);
		} else {
			NotifyPayload payload = new NotifyPayload();
			payload.status = NotifyStatus.SUCCESS;
			payload.data = 0;
			callback.onSuccess(key, payload);
		}
	}

	/**
	 * A common record has no send step of its own once its files are uploaded, so this only
	 * reports the upload outcome the way sendFile does.
	 */
	public static void sendCommonVo(final CommonUploadVo vo, final boolean hasPhoto, final NotifyCallback callback) {
		sendFile(hasPhoto, callback);
	}

	/**
	 * Adds a new moment through MomentService when it has no server id yet (serverId <= 0). It
	 * reports SUCCESS with the service data or FAILED with the error code, under the moment's
	 * local id.
	 */
	public static void sendMoment(final Moment moment, final boolean hasPhoto, final NotifyCallback callback) {
		new Thread("SendData.sendMoment") {

			public void run() {
				super.run();
				Looper.prepare();

				final ObjectKey key = new ObjectKey();
				key.id = moment.id;
				key.type = ObjectKey.ObjectType.MOMENT;

				if (hasPhoto == false) {
					// 有图片上传失败

					reportNetworkFailure(key, callback);

				} else {
					if (moment.serverId <= 0) {
						MomentService.addMoment(moment, new Callback() {
							@Override
							public <T> void deliver(Callback.CallbackInfo<T> cinfo) {
								NotifyPayload payload = new NotifyPayload();
								if (!cinfo.error) {
									payload.status = NotifyStatus.SUCCESS;
									payload.data = cinfo.data;
									callback.onSuccess(key, payload);
								} else {
									payload.data = cinfo.errorCode;
									payload.status = NotifyStatus.FAILED;
									callback.onFailure(key, payload);
								}
							}
						});
					}
				}
			}

		}.start();
	}

	/**
	 * Submits a reply. On success the listener gets the ReplyIdPair the service delivered; on
	 * failure the payload carries FAILED and no data.
	 */
	public static void sendReply(final Reply reply, final boolean hasPhoto, final NotifyListener listener) {

		new Thread("SendData.sendReply") {

			public void run() {

				super.run();
				Looper.prepare();

				NoteStorage noteStorage = new NoteStorage();
				final ObjectKey key = new ObjectKey();
				key.id = reply.getId();
				key.type = ObjectKey.ObjectType.REPLY;

				if (hasPhoto == false) {
					reportNetworkFailure(key, listener);
				} else {
					final NotifyListener listenerCopy = listener;
					ReplyService.submitReply(reply, new Callback() {
						@Override
						public <T> void deliver(Callback.CallbackInfo<T> cinfo) {
							NotifyPayload payload = new NotifyPayload();
							if (!cinfo.error) {
								ReplyIdPair replyIdPair = (ReplyIdPair) cinfo.data;
								payload.status = NotifyStatus.SUCCESS;
								payload.data = replyIdPair;
								listenerCopy.onSuccess(key, payload);
							} else {
								payload.status = NotifyStatus.FAILED;
								listenerCopy.onFailure(key, payload);
							}
						}

					});
				}
			}
		}.start();
	}

	/**
	 * Uploads an attachment bundle through StoreService3 for the START_IMAGE key. The whole
	 * CallbackInfo becomes payload data on both paths, so listeners read error, data and errorCode
	 * from it themselves. The key id is never assigned and keeps ObjectKey's default.
	 */
	public static void sendStartImage(final AttachmentBundle bundle, final boolean hasPhoto, final NotifyCallback callback) {
		new Thread("SendData.sendStartImage") {
			@Override
			public void run() {
				super.run();
				Looper.prepare();

				final ObjectKey key = new ObjectKey();
				key.type = ObjectKey.ObjectType.START_IMAGE;

				if (!hasPhoto) {
					reportNetworkFailure(key, callback);
				}else {
					final NotifyListener listenerCopy = callback;
					StoreService3.uploadBundle(bundle, new Callback() {
						@Override
						public <T> void deliver(CallbackInfo<T> cinfo) {
							NotifyPayload payload = new NotifyPayload();
							if (!cinfo.error) {
								payload.status = NotifyStatus.SUCCESS;
								payload.data = cinfo;
								listenerCopy.onSuccess(key, payload);
							} else {
								payload.data = cinfo;
								payload.status = NotifyStatus.FAILED;
								listenerCopy.onFailure(key, payload);
							}
						}
					});
				}
			}
		}.start();
	}

	/**
	 * This sender and the ones up to sendContract run on the caller's thread and only forward the
	 * record with the upload outcome to its module; no listener is passed.
	 */
	public static void sendPurchase(final Purchase purchase, final boolean hasPhoto) {
		PurchaseService.createOrModifyPurchaseByFileNet(purchase, hasPhoto);
	}

	public static void sendHomepage(final HomepageVo homepage, final boolean hasPhoto) {
		HomepageRepository.syncHomepage(homepage, hasPhoto);
	}
    
    public static void sendClock(final PB_PwClock clock,final boolean hasPhoto) {
        PlanWorkAutoSwitch.apply(clock, hasPhoto);
    }
	
	public static void sendOrder(final PB_Order order,final boolean hasPhoto){
		CrmOrderDataProvider.syncOrder(order,hasPhoto);
	}
    
	public static void sendProduct(final PB_Product product,final boolean hasPhoto){
		CrmProductLineCache.syncProduct(product,hasPhoto);
	}
	
	public static void sendProductRequest(final CrmProductRequest request,final boolean hasPhoto){
		CrmProductLineCache.syncProductRequest(request,hasPhoto);
	}

    /**
     * This follows the same serverId rule as the other senders: a positive serverId updates and
     * zero or less creates, e.g. serverId 0 goes to createContract.
     */
    public static void sendContract(final CrmContract contract,final boolean hasPhoto){
        if (contract.serverId > 0){
            ContractListDataHelper.updateContract(contract, hasPhoto);
        } else {
            ContractListDataHelper.createContract(contract, hasPhoto);
        }
    }
    
    /**
     * Creates an attachment record from createParam after its files are uploaded, with the key id
     * fixed at 0. Success reports the attachment list delivered with the result, and failure
     * reports the numeric error code.
     */
    public static void sendAttachment(final AttachmentService.CreateParam createParam, final boolean hasPhoto, final NotifyCallback notifyCallback) {
    	
    	new Thread("SendData.sendAttachment") {
			@Override
			public void run() {
				super.run();
				Looper.prepare();
				
				final ObjectKey key = new ObjectKey();
				key.id = 0;
				key.type = ObjectKey.ObjectType.ATTACHMENT;
				
				if (!hasPhoto) {
					reportNetworkFailure(key, notifyCallback);
				} else {
					AttachmentService.createAttachmentByFileNetService(createParam, new ResultCallback<Attachment>() {
						@Override
						public void onSuccess(Attachment result, List<Attachment> list) {
							NotifyPayload payload = new NotifyPayload();
							payload.status = NotifyStatus.SUCCESS;
							// The list, not the single result, becomes the payload, so listeners
							// must treat data as a List of Attachment.
							payload.data = list;
							notifyCallback.onSuccess(key, payload);
						}
						@Override
						public void onError(int errCode) {
							NotifyPayload payload = new NotifyPayload();
							payload.data = errCode;
							payload.status = NotifyStatus.FAILED;
							notifyCallback.onFailure(key, payload);
						}
					});
				}
			}
		}.start();
    }
}
