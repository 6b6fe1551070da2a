/*
 * Keeps tasks in step between the server (TaskRemote), the local database (TaskDaoImpl) and the
 * screens that show them. Most operations start a BackgroundTask or Thread, call the server, and
 * only on success write the answer locally. They then refresh the untreated-event count through
 * TaskUntreatedEvents.getStoredCount() and pass a CallbackInfo on to the caller. Contact labels
 * and names are copied onto tasks from the local contact store before the tasks are saved or
 * shown. Finished tasks are also recorded in, or removed from, CompleteEventStore.
 * SingleTaskLoader and MainListLoader read the database first; MainListLoader then chains into
 * queryTasksDefault and handleSyncResult for the network refresh.
 */
package com.garsadex.pocket.task.service;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.IM.activity.untreatevent.CompleteEventStore;
import com.garsadex.pocket.IM.dao.GroupChatMessageDaoImpl;
import com.garsadex.pocket.IM.handler.MessageCacheService;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.CompletionCallback;
import com.garsadex.pocket.common.callback.SendingCallback;
import com.garsadex.pocket.common.callback.SendingListener.SendingChannel;
import com.garsadex.pocket.common.callback.SendingListener.SendingInfo;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.common.interfaces.RequestSingleCallbackImpl;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.common.pojo.PersonalConfigure;
import com.garsadex.pocket.common.service.AttachmentService;
import com.garsadex.pocket.common.service.PersonalConfigureService;
import com.garsadex.pocket.common.vo.ChangeType;
import com.garsadex.pocket.common.vo.IdVersion;
import com.garsadex.pocket.datarefresh.timing.DataRefreshService;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_TaskFilter;
import com.garsadex.pocket.roster.dao.ContactDaoImpl;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.pojo.GroupType;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.task.callback.TaskRetryCallback;
import com.garsadex.pocket.task.dao.TaskDaoImpl;
import com.garsadex.pocket.task.data.ContactInfo;
import com.garsadex.pocket.task.data.TaskBundle;
import com.garsadex.pocket.task.data.TaskListGroup;
import com.garsadex.pocket.task.data.TaskRemote;
import com.garsadex.pocket.task.data.TaskStatusInfo;
import com.garsadex.pocket.task.data.TaskWithSubTasks;
import com.garsadex.pocket.task.pojo.SimpleContact;
import com.garsadex.pocket.task.pojo.Task;
import com.garsadex.pocket.task.pojo.TaskRule;
import com.garsadex.pocket.task.vo.MissionListVo;
import com.garsadex.pocket.task.vo.MissionPage;
import com.garsadex.pocket.task.vo.TaskVo;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.filenet.service.FileNetService;
import com.garsadex.pocket.utils.filenet.service.NotifyStatus;
import com.garsadex.pocket.utils.filenet.service.ObjectKey;
import com.garsadex.pocket.utils.filenet.service.NotifyListener.NotifyPayload;
import com.garsadex.pocket.utils.filenet.upload.UploadInfo;
import com.garsadex.pocket.utils.task.TaskCallback;
import com.garsadex.pocket.utils.BackgroundTask;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Every method here is static and keeps no state between calls; only the nested loaders hold
 * fields, and those last for a single run.
 */
public class TaskService {

	/**
	 * 上传附件
	 */
	public static void uploadPictures(final Task task, final Callback callback) {
		// A null task is ignored and no callback is delivered. The status is set to TS_HANDING on
		// the caller's own object before the thread starts, so anything reading this Task sees it
		// as handling straight away.
		if (task != null) {

			task.taskStatue = Task.TaskStatue.TS_HANDING;

			new Thread(new Runnable() {

				@Override
				public void run() {
					// The same key is used to register and to unregister the listener, so both
					// must be built from the task's local id and the TASK type.
					ObjectKey key = new ObjectKey();
					key.id = task.getId();
					key.type = ObjectKey.ObjectType.TASK;

					// LinkedHashSet keeps the attachments in list order and drops duplicate
					// UploadInfo entries, as judged by UploadInfo.equals.
					Set<UploadInfo> files = new LinkedHashSet<UploadInfo>();

					if (task.pictureAttachments != null) {
						for (Attachment attach : task.pictureAttachments) {
							if (attach.attachInfo != null) {
								// Only attachments whose attachInfo text equals "picture" are
								// uploaded. Attachments without attachInfo, or whose toUploadInfo
								// result is null, are skipped.
								if (new String(attach.attachInfo).equals("picture")) {
									UploadInfo uploadInfo = new AttachmentService().toUploadInfo(attach.attachValue);
									if (uploadInfo != null) {
										files.add(uploadInfo);
									}
								}
							}
						}
					}

					TaskCallback cb = new TaskCallback() {
						@Override
						public void onResult(Object data) {
							// The listener unregisters itself on its first notification, so it
							// fires once per upload, whatever status that notification carries.
							FileNetService.getInstance().unregister(key, this);
							// Only a NotifyPayload with status SUCCESS or FAILED leads to a
							// delivery; any other data or status reaches the callback as nothing.
							if (data instanceof NotifyPayload) {
								NotifyPayload payload = (NotifyPayload) data;
								NotifyStatus status = payload.status;
								if (status == NotifyStatus.SUCCESS) {
									CallbackInfo<Task> info = new CallbackInfo<Task>();
									if (payload.data != null) {
										// On success the payload carries the uploaded Task. A
										// missing payload is turned into a plain error, so the
										// caller never gets a success with null data.
										info.data = (Task) payload.data;
										callback.deliver(info);
									} else {
										CallbackUtils.errorCallback(callback);
									}
								} else if (status == NotifyStatus.FAILED) {
									if (payload.data != null) {
										// On failure the payload, if present, is an Integer error
										// code that is forwarded; otherwise the generic error
										// callback is used.
										CallbackUtils.errorCallback(callback, (Integer) payload.data);
									} else {
										CallbackUtils.errorCallback(callback);
									}
								}
							}
							return;
						}
					};
					// Registration comes before uploadFiles, so a notification raised while the
					// upload is starting still reaches the listener.
					FileNetService.getInstance().register(key, cb);
					FileNetService.getInstance().uploadFiles(files, task);
				}
			}).start();
		}
	}

	/**
	 * 添加任务
	 *
	 */
	public static void addTask(final Task task, final Callback callback) {
		// Creates the task on the server from a background thread. On error only the error code is
		// forwarded. On success the server's info is always delivered, after a best-effort local
		// save.
		new BackgroundTask() {
			@Override
			public void run() {
				TaskRemote.createTask(task, new Callback() {

					@Override
					public <T> void deliver(CallbackInfo<T> info) {
						if (info.error) {
							CallbackUtils.errorCallback(callback, info.errorCode);
						} else {
							Task resp_task = (Task) info.data;
							if (resp_task != null) {
								try {
									// 如果parentServerId>0，则为子任务
									if (resp_task.parentServerId > 0) {
										// 需要找到父任务，先入库父类
										Task parentTask = TaskDaoImpl.INSTANCE.queryByServerId(resp_task.parentServerId);
										// A sub-task is not stored as its own row. Instead its
										// server id is appended to the parent's subTaskIds and the
										// parent is saved; for example, a parent holding [11, 12]
										// becomes [11, 12, 13]. If the parent is not stored
										// locally, nothing is saved.
										if (parentTask != null) {
											if (parentTask.subTaskIds == null) {
												parentTask.subTaskIds = new ArrayList<Long>();
											}
											parentTask.subTaskIds.add(resp_task.serverId);
											TaskDaoImpl.INSTANCE.save(parentTask, parentTask.getId());
										}
									} else {
										// 大任务
										TaskDaoImpl.INSTANCE.save(resp_task, resp_task.getId());
										// 更新header
										new TaskUntreatedEvents().getStoredCount();
									}

									// 当前用户是负责人或参与者时通知任务变化
									if (containsMember(resp_task, ApplicationUtils.getServerId())) {
										// Listeners are told about the change only when the
										// current user's server id is among the heads or members,
										// as checked by containsMember.
										TaskDaoImpl.INSTANCE.notifyTaskChanged();
									}
								} catch (Exception e) {
									// Database failures are only printed; the caller still
									// receives the server's success info on the next line.
									e.printStackTrace();
								}

							}
							callback.deliver(info);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * 获取业务实体
	 */
	public static TaskVo getTaskVo(long taskId) {
		// The argument is looked up as a server id, not as a local row id.
		TaskDaoImpl taskDao = new TaskDaoImpl();
		Task task = taskDao.queryByServerId(taskId);
		return TaskVo.TaskVoFactory.fromTask(task);
	}

	/**
	 * 获取一个任务的数据实体
	 */
	public static Task getTask(long taskId) {
		TaskDaoImpl taskDao = new TaskDaoImpl();
		return taskDao.queryByServerId(taskId);
	}

	/**
	 * 从本地数据库加载一个任务
	 *
	 * @param callback
	 */
	public static SingleTaskLoader loadTask(long taskId, Callback callback, boolean byServerId) {
		// byServerId chooses between a server-id lookup and a local-id lookup. The result reaches
		// the callback from onPostExecute, and the loader is returned so the caller holds the
		// running task.
		SingleTaskLoader loader = new SingleTaskLoader(callback, byServerId);
		loader.execute(taskId);
		return loader;
	}

	/**
	 * 从网络刷新任务及其子任务
	 *
	 * @param callback
	 */
	public static void refreshTask(final long taskId, final Callback callback, boolean async) {

		// One Runnable serves both modes, so the async and the calling-thread paths behave the
		// same and differ only in which thread runs them.
		final Runnable forward = new Runnable() {
			@Override
			public void run() {
				// 查询现在的版本号
				TaskDaoImpl dao = new TaskDaoImpl();
				// The stored version is sent with the request; a task missing locally is sent as
				// version 0.
				final Task sourceTask = dao.queryByServerId(taskId);
				try {
					// 从网络获取
					TaskRemote.getTask(taskId, sourceTask != null ? sourceTask.version : 0, new Callback() {

						@Override
						public <T> void deliver(CallbackInfo<T> info) {
							if (info.error) {
								CallbackUtils.errorCallback(callback, info.errorCode);
							} else {
								CallbackInfo<TaskVo> headInfo = new CallbackInfo<TaskVo>();
								TaskWithSubTasks child = (TaskWithSubTasks) info.data;
								List<TaskVo> vos = null;
								// vos stays null when the response has no main task, even if it
								// has sub-tasks. In that case no contacts are filled in and the
								// caller receives a null dataList.
								if (child.task != null) {
									// 返回mission的列表 主任务和子任务列表
									vos = new LinkedList<TaskVo>();
									TaskVo vo = TaskVo.TaskVoFactory.fromTask(child.task);
									vos.add(vo);
									if (child.subTasks != null) {
										vos.addAll(TaskVo.TaskVoFactory.fromTaskList(child.subTasks));
									}

								}
								long time = System.nanoTime();
								if (vos != null) {
									// All persons of all returned tasks are loaded in one database
									// query by collectContacts and then matched in memory by
									// findContact, instead of one query per person.
									List<Contact> contacts = collectContacts(vos);
									for (TaskVo tvo : vos) {
										// Only persons whose label is null or empty are filled in;
										// persons that already have a label keep the server's
										// values. The contact's name and isDelete flag are copied
										// together with the label.
										if (tvo.creator != null && (tvo.creator.lable == null || tvo.creator.lable.equals(""))) {
											// 获取创建者头像
											try {
												Contact con = findContact(contacts, tvo.creator.serverId);
												if (con != null) {
													tvo.creator.lable = con.thumbLabel;
													tvo.creator.name = con.name;
													tvo.creator.isDelete = con.isDelete;
												}
											} catch (Exception e) {
												AppLogger.info("MissionService", "getTaskFromNet" + e.toString());
												e.printStackTrace();
											}
										}

										// 根据serverId在联系人列表中查找
										if (tvo.headPersons != null && tvo.headPersons.size() > 0) {
											for (SimpleContact head : tvo.headPersons) {
												if (head.lable == null || head.lable.equals("")) {
													try {
														Contact con = findContact(contacts, head.serverId);
														if (con != null) {
															head.lable = con.thumbLabel;
															head.name = con.name;
															head.isDelete = con.isDelete;
														}
													} catch (Exception e) {
														e.printStackTrace();
													}

												}
											}
										}

										if (tvo.memberPersons != null && tvo.memberPersons.size() > 0) {
											for (SimpleContact head : tvo.memberPersons) {
												if (head.lable == null || head.lable.equals("")) {
													try {
														Contact con = findContact(contacts, head.serverId);
														if (con != null) {
															head.lable = con.thumbLabel;
															head.name = con.name;
															head.isDelete = con.isDelete;
														}
													} catch (Exception e) {
														e.printStackTrace();
													}

												}
											}
										}
									}
								}


								AppLogger.info("MissionService", "total time :" + (System.nanoTime() - time));
								// Only the main task is written to the database; sub-tasks are
								// returned to the caller but not saved here.
								if (child.task != null) {
									try {
										// 对该任务进行入库插入操作
										TaskDaoImpl.INSTANCE.save(child.task, child.task.serverId);
										new TaskUntreatedEvents().getStoredCount();
									} catch (SQLException e) {
										e.printStackTrace();
									}
								}

								// The list holds the main task first, followed by its sub-tasks in
								// server order.
								headInfo.dataList = vos;
								callback.deliver(headInfo);
							}
						}
					});
				} catch (IOException e1) {
					// If the request cannot be sent, the failure is only printed and the callback
					// is not invoked.
					e1.printStackTrace();
				}
			}
		};
		if (async) {
			new BackgroundTask() {
				@Override
				public void run() {
					forward.run();
				}
			}.start();
		} else {
			forward.run();
		}

	}

	public static void setTaskContacts(final long taskId, final List<SimpleContact> contacts) {

		// A null or empty list does nothing.
		if (contacts != null && contacts.size() > 0) {
			new BackgroundTask() {
				@Override
				public void run() {
					try {
						TaskDaoImpl dao = new TaskDaoImpl();
						Task task = dao.queryByServerId(taskId);
						if (task != null) {
							// The first contact becomes the only head and the rest become members.
							// For example, [A, B, C] gives head [A] and members [B, C], while [A]
							// gives an empty member list. Both are subList views of the caller's
							// list.
							task.headPersons = contacts.subList(0, 1);
							task.memberPersons = contacts.subList(1, contacts.size());

							TaskDaoImpl.INSTANCE.save(task, task.getId());
							new TaskUntreatedEvents().getStoredCount();
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}

				}
			}.start();
		}
	}

	/**
	 * 上传任务的图片附件
	 *
	 * @param task
	 */
	public static void uploadPictureIds(final Task task, final Callback callback) {
		// Works like uploadPictures, except that it has no null check, does not change the task
		// status, and delivers the success payload as a Long.
		new Thread(new Runnable() {

			@Override
			public void run() {
				ObjectKey key = new ObjectKey();
				key.id = task.getId();
				key.type = ObjectKey.ObjectType.TASK;

				Set<UploadInfo> files = new LinkedHashSet<UploadInfo>();

				if (task.pictureAttachments != null) {
					for (Attachment attach : task.pictureAttachments) {
						if (attach.attachInfo != null) {
							if (new String(attach.attachInfo).equals("picture")) {
								UploadInfo uploadInfo = new AttachmentService().toUploadInfo(attach.attachValue);
								if (uploadInfo != null) {
									files.add(uploadInfo);
								}
							}
						}
					}
				}

				TaskCallback cb = new TaskCallback() {
					@Override
					public void onResult(Object data) {
						FileNetService.getInstance().unregister(key, this);
						if (data instanceof NotifyPayload) {
							NotifyPayload payload = (NotifyPayload) data;
							NotifyStatus status = payload.status;
							if (status == NotifyStatus.SUCCESS) {
								CallbackInfo<Long> info = new CallbackInfo<Long>();
								if (payload.data != null) {
									// A successful notification here carries a Long, which the
									// caller receives as info.data.
									info.data = (Long) payload.data;
									callback.deliver(info);
								} else {
									CallbackUtils.errorCallback(callback);
								}
							} else if (status == NotifyStatus.FAILED) {
								if (payload.data != null) {
									CallbackUtils.errorCallback(callback, (Integer) payload.data);
								} else {
									CallbackUtils.errorCallback(callback);
								}
							}
						}
						return;
					}
				};
				FileNetService.getInstance().register(key, cb);
				FileNetService.getInstance().uploadFiles(files, task);
			}
		}).start();
	}

	/**
	 * 更新任务
	 *
	 */
	public static void updateTask(final Task task, final Callback callback) {
		// Sends the change set to the server. Local data is updated only for main tasks that came
		// back with a new version, but the server's info is delivered in every non-error case.
		new BackgroundTask() {
			@Override
			public void run() {
				TaskRemote.modifyTask(task, new Callback() {
					@Override
					public <T> void deliver(CallbackInfo<T> info) {
						if (info.error) {
							CallbackUtils.errorCallback(callback, info.errorCode);
						} else {
							// The success data is the task's new version as a Long. Without it,
							// nothing is written locally.
							if (info.data != null) {
								// 如果有数据返回，不是子任务
								if (task.parentServerId <= 0) {
									Long version = (Long) info.data;

									// 版本号更新
									task.version = version.intValue();

									// 更新本地数据库
									try {
										// 查询此时的数据内容
										TaskDaoImpl dao = new TaskDaoImpl();
										Task localTask = dao.queryByServerId(task.serverId);
										if (localTask != null) {
											// 进行差异赋值
											if (task.ctrl.contains(Task.TaskSection.ATTR.name())) {
												localTask.pictureAttachments = task.pictureAttachments;
											}

											if (task.ctrl.contains(Task.TaskSection.CONTENT.name())) {
												localTask.taskContent = task.taskContent;
											}

											if (task.ctrl.contains(Task.TaskSection.DEADLINE.name())) {
												localTask.deadTime = task.deadTime;
											}

											if (task.ctrl.contains(Task.TaskSection.HEAD.name())) {
												localTask.headPersons = task.headPersons;
											}

											if (task.ctrl.contains(Task.TaskSection.MEMBER.name())) {
												localTask.memberPersons = task.memberPersons;
											}

											if (task.ctrl.contains(Task.TaskSection.MEMBER.name())) {
												localTask.memberPersons = task.memberPersons;
											}

											if (task.ctrl.contains(Task.TaskSection.PRIORITY.name())) {
												localTask.priority = task.priority;
											}

											// The version is copied in every case, whatever
											// sections ctrl names.
											localTask.version = task.version;

											// 更新本地数据
											TaskDaoImpl.INSTANCE.save(localTask, localTask.serverId);
											new TaskUntreatedEvents().getStoredCount();
										}

									} catch (SQLException e) {
										e.printStackTrace();
									}
								}

							}
							callback.deliver(info);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * 删除任务
	 */
	public static void deleteTask(final long taskId, final Callback callback) {
		// The single id is wrapped in a list because the server call deletes in batches; the same
		// list is reused for the local delete.
		new BackgroundTask() {
			@Override
			public void run() {
				final ArrayList<Long> ids = new ArrayList<Long>();
				ids.add(taskId);
				TaskRemote.deleteTasks(ids, new Callback() {
					@Override
					public <T> void deliver(CallbackInfo<T> info) {
						// The local row is removed only when there is no error and the response
						// has no dataList; otherwise the info is passed on and the database is
						// left as it is.
						if (!info.error && info.dataList == null) {
							try {
								TaskDaoImpl.INSTANCE.delMainTask(ids);
							} catch (SQLException e) {
								e.printStackTrace();
								// The return stops the server's info from being delivered after
								// the SQL error has already been reported.
								CallbackUtils.sqlExceptionErrorCallback(callback);
								return;
							}
						}
						callback.deliver(info);
					}
				});
			}
		}.start();
	}

	/**
	 * 完成任务
	 */
	public static void finishTask(final long taskId, final Callback callback) {
		// Marks the task finished on the server. An error info is forwarded unchanged, rather than
		// rebuilt through CallbackUtils.
		new BackgroundTask() {
			@Override
			public void run() {
				TaskRemote.finishTask(taskId, new Callback() {
					@Override
					public <T> void deliver(CallbackInfo<T> info) {
						if (info.error) {
							callback.deliver(info);
						} else {
							if (info.data != null) {
								TaskStatusInfo statusInfo = (TaskStatusInfo) info.data;
								TaskDaoImpl dao = new TaskDaoImpl();

								// 查询这个任务
								Task task = dao.queryByServerId(taskId);
								if (task != null) {
									task.finishId = statusInfo.parentId;
									task.taskStatue = statusInfo.status;
									task.finishTime = statusInfo.taskId;
									try {
										TaskDaoImpl.INSTANCE.save(task, task.id);
										new TaskUntreatedEvents().getStoredCount();
									} catch (SQLException e) {
										e.printStackTrace();
									}
									// The completion event is recorded from the updated task even
									// when the save above threw.
									CompleteEventStore.recordMissionEvent(MoaApplication.getInstance2(), task.serverId, task.taskContent, task.finishTime,
											task.finishId, task.version);
								}
							}
							callback.deliver(info);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * 提交完成任务请求，失败时由重试回调记录
	 *
	 * @param taskId
	 */
	public static void startTask(final long taskId) {
		// Fire-and-forget: there is no caller callback. The TaskRetryCallback carries the task's
		// server id and the FINISH_TASK protocol code, so a failed request can be tied to its task
		// and its kind.
		final TaskRetryCallback callback = new TaskRetryCallback();
		callback.taskSid = taskId;
		callback.failedType = ProtocolCodes.FINISH_TASK;
		new BackgroundTask() {
			public void run() {
				TaskRemote.finishTask(taskId, callback);
			}

			;
		}.start();
	}

	/**
	 * 修改任务状态
	 *
	 * @param callback
	 */
	public static void updateTaskStatus(final long taskId, final Callback callback) {
		// The reverse of finishTask: it calls unfinishTask, stores only the new status, and
		// removes the task's completion event.
		new BackgroundTask() {
			@Override
			public void run() {
				TaskRemote.unfinishTask(taskId, new Callback() {
					@Override
					public <T> void deliver(CallbackInfo<T> info) {
						if (info.error) {
							callback.deliver(info);
						} else {
							if (info.data != null) {
								TaskStatusInfo statusInfo = (TaskStatusInfo) info.data;
								TaskDaoImpl dao = new TaskDaoImpl();

								// 查询这个任务
								Task task = dao.queryByServerId(taskId);
								if (task != null) {
									task.taskStatue = statusInfo.status;
									try {
										TaskDaoImpl.INSTANCE.save(task, task.getId());
										new TaskUntreatedEvents().getStoredCount();
									} catch (SQLException e) {
										e.printStackTrace();
									}
									// The event is removed even if the save failed, and the count
									// is refreshed again afterwards so it reflects the removal.
									CompleteEventStore.removeMissionEvent(MoaApplication.getInstance2(), task.serverId);
									new TaskUntreatedEvents().getStoredCount();
								}
							}
							callback.deliver(info);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * 提交取消完成任务请求，失败时由重试回调记录
	 *
	 * @param taskid
	 */
	public static void cancelTask(final long taskid) {

		// Mirrors startTask but sends unfinishTask, tagged with the UNFINISH_TASK protocol code.
		final TaskRetryCallback callback = new TaskRetryCallback();
		callback.taskSid = taskid;
		callback.failedType = ProtocolCodes.UNFINISH_TASK;
		new BackgroundTask() {
			public void run() {
				TaskRemote.unfinishTask(taskid, callback);
			}

			;
		}.start();
	}

	/**
	 * 删除子任务
	 *
	 */
	public static void deleteSubTask(final long taskId, final long parentTaskId, final Callback callback) {
		new BackgroundTask() {
			@Override
			public void run() {
				// Leaves the sub-task on the server, passing both ids. On success the sub-task's
				// own row is removed through delMainTask, and the server's info is forwarded.
				TaskRemote.exitTask(taskId, parentTaskId, new Callback() {
					public <T> void deliver(CallbackInfo<T> info) {
						if (!info.error) {
							try {
								final List<Long> ids = new ArrayList<Long>();
								ids.add(taskId);
								TaskDaoImpl.INSTANCE.delMainTask(ids);
							} catch (SQLException e) {
								e.printStackTrace();
								CallbackUtils.sqlExceptionErrorCallback(callback);
							}
						}
						callback.deliver(info);
					}
				});
			}
		}.start();
	}

	/**
	 * 添加任务参与人
	 *
	 */
	public static void addTaskMembers(final long taskSid, final List<Contact> contacts, final ChangeType changeType,
	                                  final Callback callback) {
		// The Contacts are converted to SimpleContacts. The caller's callback goes straight to the
		// server call, so no local data is changed here.
		new BackgroundTask() {

			@Override
			public void run() {
				TaskRemote.changeTaskMembers(taskSid, SimpleContact.SimpleContactConverter.fromContactList(contacts), changeType, callback);
			}
		}.start();
	}

	/**
	 * 添加任务参与人
	 *
	 */
	public static void addTaskMember(final long taskSid, final Contact contact, final ChangeType changeType, final Callback callback) {
		new BackgroundTask() {

			@Override
			public void run() {
				// Sends the single contact through changeTaskHead with the given change type, with
				// no local update.
				TaskRemote.changeTaskHead(taskSid, new SimpleContact(contact), changeType, callback);
			}
		}.start();
	}

	/**
	 * 添加任务参与人
	 *
	 */
	public static int addTaskMemberSync(final long taskSid, final Contact contact, final ChangeType changeType) {
		// The one-element array lets the anonymous callback write a result that this method can
		// return. The value stays 0 unless the callback has run by the time changeTaskHead
		// returns.
		final int[] code = new int[1];
		TaskRemote.changeTaskHead(taskSid, new SimpleContact(contact), changeType, new Callback() {
			public <T> void deliver(CallbackInfo<T> info) {
				code[0] = info.errorCode;
			}
		});
		return code[0];
	}

	/**
	 * 通过任务serverid获取任务相关群组id
	 *
	 * @param taskSid
	 * @return
	 */
	public static long getTaskGroupId(long taskSid) {
		// Returns 0 when fetchTaskGroupId reports an error or no data, or when its callback has
		// not run before the call returns.
		final long[] taskGroupId = new long[1];
		fetchTaskGroupId(taskSid, new Callback() {
			@SuppressWarnings("unchecked")
			@Override
			public <T> void deliver(CallbackInfo<T> info) {
				if (!info.error) {
					if (info.data != null) {
						Long groupId = (Long) info.data;
						taskGroupId[0] = groupId;
					}
				}
			}
		});
		return taskGroupId[0];
	}

	/**
	 * 直接通过网络创建群，并返回群id
	 *
	 * @param taskSid
	 * @param callback
	 */
	public static void fetchTaskGroupId(long taskSid, final Callback callback) {
		// The task must be stored locally. If it is not, TASK_NOT_EXIST is reported without any
		// network call.
		TaskDaoImpl taskDao = new TaskDaoImpl();
		final Task task = taskDao.queryByServerId(taskSid);
		if (task == null) {
			CallbackUtils.errorCallback(callback, ErrorCodes.TASK_NOT_EXIST);
		} else {
			try {
				TaskRemote.createTaskGroup(task, new Callback() {
					@SuppressWarnings("unchecked")
					@Override
					public <T> void deliver(CallbackInfo<T> info) {
						if (info.error) {
							CallbackUtils.errorCallback(callback, info.errorCode);
						} else {
							if (info.data != null) {
								// The server returns the whole task with its group set. It is
								// saved first and then its groupId is delivered. A success without
								// data delivers nothing.
								Task task = (Task) info.data;
								try {
									TaskDaoImpl.INSTANCE.save(task, task.id);
									new TaskUntreatedEvents().getStoredCount();
								} catch (SQLException e) {
									e.printStackTrace();
								}

								CallbackInfo<Long> callbackInfo = new CallbackInfo<Long>();
								callbackInfo.data = task.groupId;
								callback.deliver(callbackInfo);
							}
						}
					}
				});
			} catch (IOException e) {
				e.printStackTrace();
				// A failure to send the request is reported through the SQL-exception error
				// callback.
				CallbackUtils.sqlExceptionErrorCallback(callback);
			}
		}
	}

	/**
	 * 加载主列表
	 *
	 * @param filterType
	 * @param callback
	 */
	public static MainListLoader loadMainList(long filterLocalId, int filterType, SendingCallback callback) {
		// The filter id is passed to doInBackground as params[0], where 0 selects the main page
		// with the unfinished-task section.
		MainListLoader loader = new MainListLoader(filterType, callback);
		loader.execute(filterLocalId);
		return loader;
	}

	/**
	 * 异步查询任务
	 *
	 * @param allTasks
	 * @param filterTaskId
	 * @param callback
	 */
	public static void queryTasks(List<Task> allTasks, long filterTaskId, int filterCount, PB_TaskFilter filter, final Callback callback) {
		// Filters tasks on the server, sending the known local tasks along, and lets
		// handleSyncResult apply and shape the answer.
		TaskRemote.filterTasksAsync(filter, filterCount, filterTaskId, allTasks, new Callback() {
			// 网络返回有数据返回 更新本地数据
			@SuppressWarnings("unchecked")
			@Override
			public <T> void deliver(CallbackInfo<T> info) {
				// The cast through the raw CallbackInfo type turns the generic info into the
				// TaskListGroup form that handleSyncResult expects.
				handleSyncResult((CallbackInfo<TaskListGroup>) (CallbackInfo) info, callback);
			}
		});
	}

	/**
	 * Applies a TaskListGroup to the database. The listed ids are deleted, finished otherTasks are
	 * recorded as completion events, and otherTasks are batch-saved. Any exception is swallowed,
	 * and the callback always receives otherTasks as dataList.
	 */
	public static void saveTaskList(CallbackInfo<TaskListGroup> info, Callback callback) {
		if (info.error) {
			CallbackUtils.errorCallback(callback, info.errorCode);
		} else {
			CallbackInfo<Task> callbackInfo = new CallbackInfo<Task>();
			TaskListGroup group = info.data;
			List<Task> allTask = new ArrayList<Task>();
			try {
				if (group.ids != null && group.ids.size() > 0) {
					TaskDaoImpl taskDao = new TaskDaoImpl();
					taskDao.delMainTask(group.ids);
				}
				if (group.otherTasks != null && group.otherTasks.size() > 0) {
					allTask.addAll(group.otherTasks);
					for (Task task : group.otherTasks) {
						if (task != null && task.taskStatue == Task.TaskStatue.TS_FINISHED) {
							CompleteEventStore.recordMissionEvent(MoaApplication.getInstance2(), task.serverId, task.taskContent, task.finishTime,
									task.finishId, task.version);
						}
					}
				}
				TaskDaoImpl dao = new TaskDaoImpl();
				dao.batchInsertOrUpdate(true, allTask);
			} catch (Exception e) {
			}
			callbackInfo.dataList = allTask;
			callback.deliver(callbackInfo);
		}
	}

	/**
	 * 处理回调结果
	 *
	 * @param info
	 * @param tcb
	 */
	public static void handleSyncResult(CallbackInfo<TaskListGroup> info, Callback tcb) {
		// If either argument is null, the method returns at once. Otherwise group.otherTasks and
		// group.tasks must be non-null below, while group.ids may be null.
		if (tcb == null || info == null) return;
		if (info.error) {
			// An error also calls resetHcNext on a new DataRefreshService before it is reported.
			new DataRefreshService().resetHcNext();
			CallbackUtils.errorCallback(tcb, info.errorCode);
		} else {
			TaskListGroup group = info.data;

			List<Long> ids = group.ids;
			List<Task> otherTasks = group.otherTasks;
			List<Task> tasks = group.tasks;

			// Creator ids from both lists are gathered into a set, so each contact is refreshed
			// once. Tasks without a creator are logged and skipped.
			Set<Long> personIds = new HashSet<Long>();
			for (Task tk : otherTasks) {
				if (tk != null) {
					if (tk.creator == null) {
						Log.e("MissionService", "task=" + tk + " create person is null");
						continue;
					} else {
						personIds.add(tk.creator.serverId);
					}
				}
			}

			for (Task tk : tasks) {
				if (tk != null) {
					if (tk.creator == null) {
						Log.e("MissionService", "task=" + tk + " create person is null");
						continue;
					} else {
						personIds.add(tk.creator.serverId);
					}
				}
			}

			Log.i("MissionService", "sync contact:" + personIds);
			// The refresh runs before the getContact lookups below, so the labels and names copied
			// onto creators come after it.
			ContactService.refreshContacts(personIds);
			for (Task tk : tasks) {
				if (tk != null) {
					if (tk.creator == null) {
						Log.e("MissionService", "task=" + tk + " create person is null");
						continue;
					}
					Contact contact = ContactService.getContact(tk.creator.serverId);

					if (contact != null) {
						tk.creator.lable = contact.thumbLabel;
						tk.creator.name = contact.name;
					}
				}
			}
			for (Task tk : otherTasks) {
				if (tk != null) {
					if (tk.creator == null) {
						Log.e("MissionService", "task=" + tk + " create person is null");
						continue;
					}
					Contact contact = ContactService.getContact(tk.creator.serverId);

					if (contact != null) {
						tk.creator.lable = contact.thumbLabel;
						tk.creator.name = contact.name;
					}
				}
			}
			// Deletions come first, then otherTasks are saved with hasUnreach false and tasks with
			// true. A task id that is both deleted and returned therefore ends up stored.
			deleteTasksByIds(ids);
			saveTasks(false, otherTasks);
			if (CollectionUtils.isNotEmpty(tasks)) {
				saveTasks(true, tasks);
			}
			// The untreated count is refreshed only when the tasks list is non-empty.
			if (tasks.size() > 0) new TaskUntreatedEvents().getStoredCount();
			MissionPage resp = new MissionPage();
			resp.otherMissions = new ArrayList<MissionListVo>();
			resp.otherMissions.addAll(MissionListVo.fromTaskList(otherTasks));
			resp.missions = new ArrayList<MissionListVo>();
			resp.missions.addAll(MissionListVo.fromTaskList(tasks));
			resp.ids = new ArrayList<Long>();
			// The response echoes the deleted ids so the screen can drop them; null becomes an
			// empty list.
			if (ids != null) resp.ids.addAll(ids);

			CallbackInfo<MissionPage> rinfo = new CallbackInfo<MissionPage>();
			rinfo.error = false;
			rinfo.data = resp;
			tcb.deliver(rinfo);
		}
	}

	public static void queryTasksDefault(List<Task> allTasks, long filterTaskId, int filterCount, Callback callback) {
		// Uses fixed list_type and sort_type values; filterCount and filterTaskId are passed
		// through unchanged.
		PB_TaskFilter filter = new PB_TaskFilter();
		filter.list_type = 0;
		filter.sort_type = 1;
		queryTasks(allTasks, filterTaskId, filterCount, filter, callback);
	}

	public static void queryTasksWithFilter(List<Task> allTasks, long filterTaskId, PB_TaskFilter filter, int filterCount, Callback callback) {
		// The same as queryTasks, with the arguments in a different order.
		queryTasks(allTasks, filterTaskId, filterCount, filter, callback);
	}

	/**
	 * 获取任务操作记录列表，并补全操作人信息
	 *
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static void queryTaskGroups(long taskSid, long filterRealtionId, final int filterCount, final Callback callback) {
		// Loads the task's operation records. Each operator contact is refreshed once, its label
		// and name are filled in, and the stored Contact is attached as rosterContact, which may
		// be null.
		TaskRemote.getTaskOptListAsync(taskSid, filterRealtionId, filterCount, new Callback() {
			@Override
			public <T> void deliver(CallbackInfo<T> info) {
				if (info.error) {
					callback.deliver(info);
				} else {
					// The raw double cast reinterprets the server's list as ContactInfo entries;
					// null entries and entries without a contact are skipped below.
					List<ContactInfo> list = (List<ContactInfo>) (List) info.dataList;
					Set<Long> ids = new HashSet<Long>();
					for (ContactInfo ci : list) {
						if (ci != null && ci.contact != null) {
							ids.add(ci.contact.serverId);
						}
					}
					ContactService.refreshContacts(ids);
					for (ContactInfo ci : list) {
						if (ci != null && ci.contact != null) {
							Contact contact = ContactService.getContact(ci.contact.serverId);
							if (contact != null) {
								ci.contact.lable = contact.thumbLabel;
								ci.contact.name = contact.name;
							}
							ci.rosterContact = contact;
						}
					}
					CallbackInfo<ContactInfo> headerInfo = new CallbackInfo<ContactInfo>();
					headerInfo.dataList = list;
					callback.deliver(headerInfo);
				}
			}
		});
	}

	public static void deleteTasksByIds(List<Long> ids) {
		// A null list is treated as empty. Ids are deleted one by one, and a failing id is only
		// printed, so the remaining ids are still deleted.
		if (ids == null) {
			ids = new ArrayList<Long>();
		}
		for (Long id : ids) {
			if (id != null) {
				Log.i("MissionService", "delete task sid [" + id + "]");
				try {
					new TaskDaoImpl().deleteByServerId(Task.class, id);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void saveTasks(boolean hasUnreach, List<Task> tasks) {
		if (tasks == null) {
			tasks = new ArrayList<Task>();
		}
		// Null entries are removed from the caller's own list through its iterator, so the caller
		// sees the list without them afterwards.
		for (Iterator<Task> iter = tasks.iterator(); iter.hasNext(); ) {
			Task task = iter.next();
			if (task == null) {
				iter.remove();
			}
		}

		try {
			TaskDaoImpl dao = new TaskDaoImpl();
			dao.batchInsertOrUpdate(hasUnreach, tasks);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 同步指定id的任务，可在后台执行
	 *
	 * @param ids      任务serverId列表
	 * @param callback 网络同步回调
	 * @param async    是否异步
	 */
	public static void deleteTasksAsync(final List<Long> ids, final Callback callback, boolean async) {
		// Runs syncTasks, either on a BackgroundTask or on the calling thread.
		final Runnable runnable = new Runnable() {
			public void run() {
				syncTasks(ids, callback);
			}
		};
		if (async) {
			new BackgroundTask() {
				public void run() {
					runnable.run();
				}
			}.start();
		} else {
			runnable.run();
		}
	}

	/**
	 * 同步指定id的任务
	 *
	 */
	public static void syncTasks(final List<Long> ids, final Callback callback) {
		// A null or empty id list delivers an empty CallbackInfo straight away, with no database
		// or network access.
		if (ids != null && ids.size() > 0) {
			List<Task> tasks = new ArrayList<Task>();
			try {
				TaskDaoImpl dao = new TaskDaoImpl();
				List<Task> localTasks = dao.queryByServerIdList(ids);
				if (localTasks != null) {
					tasks.addAll(localTasks);
				}
			} catch (SQLException e) {
				CallbackUtils.sqlExceptionErrorCallback(callback);
				AppLogger.info("MissionService", Log.getStackTraceString(e));
				return;
			}

			// Each id is sent with its local version, or with 0 when it is not stored. For
			// example, ids [5, 7, 9] with 5 stored at v3 and 9 at v1 give [5:3, 9:1, 7:0], with
			// stored tasks listed first.
			List<Long> unkonwnIds = new LinkedList<Long>(ids);
			List<IdVersion> list = new ArrayList<IdVersion>();
			if (tasks != null) {
				for (Task task : tasks) {
					IdVersion idVersion = new IdVersion();
					idVersion.serverId = task.serverId;
					idVersion.version = task.version;
					// The call is kept only for its side effect: it removes the stored id, so only
					// unknown ids remain for the version-0 loop.
					if (unkonwnIds.remove(task.serverId)) {
					}
					list.add(idVersion);
				}
			}
			for (Long taskId : unkonwnIds) {
				IdVersion idVersion = new IdVersion();
				idVersion.serverId = taskId;
				idVersion.version = 0;
				list.add(idVersion);
			}

			TaskRemote.batchGetTasks(list, new Callback() {
				@Override
				public <T> void deliver(CallbackInfo<T> info) {
					if (info.error) {
						CallbackUtils.errorCallback(callback, info.errorCode);
					} else {
						TaskBundle bundle = (TaskBundle) info.data;
						// Ids the server lists in taskIds are logically deleted rather than
						// removed.
						if (bundle.taskIds != null && bundle.taskIds.size() > 0) {
							// 批量删除主任务 逻辑删除
							try {
								TaskDaoImpl.INSTANCE.logicDeleteTasks(bundle.taskIds);
							} catch (SQLException e) {
								// A failure here is reported, but the method goes on, so the
								// callback may later also receive the final list.
								CallbackUtils.sqlExceptionErrorCallback(callback);
								AppLogger.info("MissionService", Log.getStackTraceString(e));
							}
						}
						if (bundle.tasks != null) {
							// 在本地插入或者更新数据库
							try {
								TaskDaoImpl.INSTANCE.batchInsertOrUpdate(true, bundle.tasks);
							} catch (SQLException e) {
								CallbackUtils.sqlExceptionErrorCallback(callback);
								AppLogger.info("MissionService", Log.getStackTraceString(e));
							}
						}
						// 回调所有需要查询的id的
						List<Task> ts = null;
						try {
							// The ids are read back after the writes, so the callback sees the
							// database state after the merge and not the raw response.
							ts = TaskDaoImpl.INSTANCE.queryByServerIdList(ids);
						} catch (SQLException e) {
							CallbackUtils.sqlExceptionErrorCallback(callback);
							AppLogger.info("MissionService", Log.getStackTraceString(e));
							return;
						}
						CallbackInfo<Task> rinfo = new CallbackInfo<Task>();
						rinfo.dataList = ts;
						callback.deliver(rinfo);
					}
				}
			});
		} else {
			callback.deliver(new CallbackInfo<Object>());
		}
	}
	
	/**
	 * 推送的版本号和本地数据库中的版本号不一致时，从网络刷新任务并广播变化
	 * 
	 * @param version
	 * @param taskId
	 * @param callback
	 */
	public static void refreshTaskIfChanged(final int version, final long taskId, final Callback callback){
		// A null callback or a non-positive id returns without doing anything.
		if(callback==null || taskId<=0) return;
		final Task local = new TaskDaoImpl().queryByServerId(taskId);
		
		// The network is used only when the task is missing locally or the versions differ. With
		// equal versions nothing happens and the callback is not invoked.
		if(local == null || local.version != version){ // 此记录不在本地或者刷新的版本和本地的版本不一致
			int oldVersion = local==null ? 0: local.version;
			try {
				TaskRemote.getTask(taskId, oldVersion, new Callback() {
					@Override
					public <T> void deliver(CallbackInfo<T> info) {
						if(info.error){
							// Only "not exist" and "no permission" trigger local cleanup: the chat
							// messages of the task's group, the group cache, the task row and its
							// completion event are removed, the count is refreshed and a change
							// broadcast is sent. Other errors are only forwarded.
							if(info.errorCode == ErrorCodes.TASK_NOT_EXIST || info.errorCode == ErrorCodes.TASK_NO_PERMISSION){
								int delCount = 0;
								if(local != null) {
									Set<Long> ids = new HashSet<Long>();
									ids.add(local.groupId);
									// 删除此任务相关的聊天信息
									try {
										delCount = new GroupChatMessageDaoImpl().deleteByIds(ids);
									} catch (SQLException e) {
										e.printStackTrace();
										delCount = 0;
									}
								}
								
								// delCount can be positive only when local is non-null, so
								// local.groupId is safe to read here.
								if(delCount > 0){
									Group group = new Group();
									group.serverId = local.groupId;
									group.type = GroupType.JOB_RELATED;
									MessageCacheService mcs = new MessageCacheService();
									mcs.deleteGroupCache(group);
								}
								List<Long> taskIds = new ArrayList<Long>();
								taskIds.add(taskId);
								try {
									// 删除本地此条记录
									new TaskDaoImpl().delMainTask(taskIds);
								} catch (Exception e) {
									e.printStackTrace();
								}
								CompleteEventStore.removeMissionEvent(MoaApplication.getInstance2(), taskId);
								new TaskUntreatedEvents().getStoredCount();
								// 发送广播
								MoaApplication.mainHandler.post(new Runnable() {
									@Override
									public void run() {
										Intent intent = new Intent(BroadcastActions.UNFINISH_TASK_CHANGE);
										intent.putExtra(BroadcastActions.EXTRA_TASK_SID, taskId);
										MoaApplication.getInstance2().sendBroadcast(intent);
									}
								});
							}
							
							// The error is still delivered after the cleanup, so the caller learns
							// the task is gone.
							CallbackUtils.errorCallback(callback, info.errorCode);
						}else{
							CallbackInfo<Task> headInfo = new CallbackInfo<Task>();
							TaskWithSubTasks child = (TaskWithSubTasks) info.data;
							List<Task> results = new ArrayList<Task>();
							List<Task> brResults = new ArrayList<Task>();
							new ContactDaoImpl();
							try {
								if(child.task!= null) {
									// The completion event follows the server status. A finished
									// task is recorded, and a task back in TS_HANDING that was
									// finished locally has its event removed.
									if (child.task.taskStatue==Task.TaskStatue.TS_FINISHED) {
										CompleteEventStore.recordMissionEvent(MoaApplication.getInstance2(),
												child.task.serverId, child.task.taskContent, child.task.finishTime,
												child.task.finishId, child.task.version);
									}else if(child.task.taskStatue==Task.TaskStatue.TS_HANDING && local!=null ){
										if(local.taskStatue==Task.TaskStatue.TS_FINISHED){
											CompleteEventStore.removeMissionEvent(MoaApplication.getInstance2(), child.task.serverId);
										}
									}
									
									// results holds only the main task, for saving and for the
									// callback; brResults also carries the sub-tasks, for the
									// broadcast.
									results.add(child.task);
									brResults.add(child.task);
									
									if (child.task.creator != null) {
										List<SimpleContact> cts = new ArrayList<SimpleContact>();
										cts.add(child.task.creator);
										fillContactLabels(cts);
									}
									fillContactLabels(child.task.headPersons);
									fillContactLabels(child.task.memberPersons);
								}
								if (child.subTasks != null && child.subTasks.size() > 0) {
									brResults.addAll(child.subTasks);
									for (Task tk : child.subTasks) {
										if (tk != null) {											
											List<SimpleContact> cts = new ArrayList<SimpleContact>();
											// A sub-task's creator is wrapped even when it is
											// null; fillContactLabels skips null entries.
											cts.add(tk.creator);
											fillContactLabels(cts);
											fillContactLabels(tk.headPersons);
											fillContactLabels(tk.memberPersons);
										}
									}
								}
							} catch (Exception e) { 
							}
							
							saveTasks(true, results);
							headInfo.dataList = results;
							callback.deliver(headInfo);
							new TaskUntreatedEvents().getStoredCount();
							
							// The broadcast carries the main task and the sub-tasks as TaskVo
							// parcelables, together with the task's server id.
							final List<TaskVo> tmpVos = TaskVo.TaskVoFactory.fromTaskList(brResults);
							final ArrayList<TaskVo> finalTasks = (ArrayList<TaskVo>) tmpVos;
							MoaApplication.mainHandler.post(new Runnable() {
								@Override
								public void run() {
									Intent intent = new Intent(BroadcastActions.UNFINISH_TASK_CHANGE);
									intent.putExtra(BroadcastActions.EXTRA_TASK_SID, taskId);
									intent.putParcelableArrayListExtra(BroadcastActions.EXTRA_TASK_VO, finalTasks);
									MoaApplication.getInstance2().sendBroadcast(intent);
								}
							});
						}
					}
				});
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			new BackgroundTask() {
				@Override
				public void run() {
				}
			}.start();
		}
	}
	
	/*
	 * 补名字标签
	 */
	private static void fillContactLabels(List<SimpleContact> contacts){
		// Each contact is looked up in the database on its own, and only thumbLabel and name are
		// copied. Any exception silently stops the labelling of the remaining contacts.
		ContactDaoImpl contactDao;
		try {
			contactDao = new ContactDaoImpl();
			if (contacts != null && contacts.size()>0) {
				for (SimpleContact contact : contacts) {
					if (contact != null) {
						Contact headContact = contactDao.getContact(contact.serverId);
						if (headContact != null) {
							contact.lable = headContact.thumbLabel;
							contact.name = headContact.name;
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Gathers the creator, head and member ids of every vo, removes duplicates and loads them all
	 * in one listByServerIds call. Null or empty input, or any exception, gives an empty list.
	 */
	private static List<Contact> collectContacts(List<TaskVo> vos) {
		List<Contact> conResults = null;
		if (!CollectionUtils.isNotEmpty(vos)) {
			conResults = new ArrayList<Contact>();
		} else {
			try {
				ContactDaoImpl dao = new ContactDaoImpl();
				List<Long> ids = new ArrayList<Long>();
				for (TaskVo vo : vos) {
					if (vo != null) {
						// 创建者信息补全
						if (vo.creator != null) {
							ids.add(vo.creator.serverId);
						}
						// 任务负责人
						if (CollectionUtils.isNotEmpty(vo.headPersons)) {
							for (SimpleContact sc : vo.headPersons) {
								if (sc != null) {
									ids.add(sc.serverId);
								}
							}
						}
						// 任务成员
						if (CollectionUtils.isNotEmpty(vo.memberPersons)) {
							for (SimpleContact sc : vo.memberPersons) {
								if (sc != null) {
									ids.add(sc.serverId);
								}
							}
						}
					}
				}
				// 剔除重复的
				Set<Long> idSet = new HashSet<Long>(ids);
				conResults = dao.listByServerIds(idSet);
			} catch (Exception e) {
				conResults = new ArrayList<Contact>();
			}
		}
		return conResults;
	}

	/**
	 * 根据serverId在联系人列表中查找
	 **/
	private static Contact findContact(List<Contact> contacts, long serverId) {
		// The probe Contact carries only the serverId, so the match relies on Contact.equals.
		// isValidIndex rejects the -1 that indexOf returns when nothing matches.
		Contact result = null;
		if (CollectionUtils.isNotEmpty(contacts)) {
			Contact cTmp = new Contact();
			cTmp.serverId = serverId;
			int idx = contacts.indexOf(cTmp);
			if (CollectionUtils.isValidIndex(idx, contacts)) {
				result = contacts.get(idx);
			}
		}
		return result;
	}

	/**
	 * 加载任务规则配置
	 *
	 * @param completionCallback
	 */
	public static void loadTaskRule(final CompletionCallback completionCallback) {
		// Without a callback, nothing is loaded.
		if (completionCallback == null) return;

		new BackgroundTask() {
			@Override
			public void run() {
				ConfigureModule keyModule = ConfigureModule.TASK_RULE;
				String sub = "";
				PersonalConfigure configure = PersonalConfigureService.queryConfigure(keyModule, sub);
				// A cached rule, stored as JSON in the personal configuration, is delivered
				// without any network call.
				if (configure != null && !TextUtils.isEmpty(configure.configureJson)) {
					String rule = configure.configureJson;
					Gson gson = new Gson();
					TaskRule taskRule = gson.fromJson(rule, TaskRule.class);
					CallbackInfo<TaskRule> headerInfo = new CallbackInfo<TaskRule>();
					headerInfo.data = taskRule;
					completionCallback.deliver(headerInfo);
				} else {
					// With no cached rule, onComplete is signalled first and the rule is fetched
					// from the server, so deliver may come later or carry an error.
					completionCallback.onComplete();
					TaskRemote.getFinishRule(new Callback() {
						@Override
						public <T> void deliver(CallbackInfo<T> info) {
							if (!info.error) {
								TaskRule rule = new TaskRule();
								// The server returns the rule as an Integer. It is wrapped in a
								// TaskRule and cached as JSON, so the next call is answered from
								// the cache. A failed cache write is ignored.
								rule.taskRule = (Integer) info.data;
								Gson gson = new Gson();
								try {
									PersonalConfigureService.saveConfigureJson(ConfigureModule.TASK_RULE, gson.toJson(rule));
								} catch (Exception e) {
								}

								CallbackInfo<TaskRule> headerInfo = new CallbackInfo<TaskRule>();
								headerInfo.data = rule;
								completionCallback.deliver(headerInfo);
							} else {
								completionCallback.deliver(info);
							}
						}
					});
				}
			}
		}.start();
	}

	public static void saveTaskRule(final TaskRule rule, final Callback callback) {
		// A null rule or a null callback returns without any request.
		if (rule == null || callback == null) return;
		new BackgroundTask() {
			@Override
			public void run() {
				TaskRemote.setFinishRule(rule, new Callback() {
					@Override
					public <T> void deliver(CallbackInfo<T> info) {
						// The rule is cached only after the server accepts it, so the cache never
						// holds a rule the server refused.
						if (!info.error) {
							Gson gson = new Gson();
							try {
								PersonalConfigureService.saveConfigureJson(ConfigureModule.TASK_RULE, gson.toJson(rule));
							} catch (Exception e) {
							}
						}
						callback.deliver(info);
					}
				});
			}
		}.start();
	}

	// 判断是否是任务负责人或者参与者
	public static boolean containsMember(Task task, long crmId) {
		// Checks heads first and then members, comparing serverId. A null task, or null person
		// lists, give false.
		if (task == null) return false;

		if (task.headPersons != null) {
			Iterator<SimpleContact> i = task.headPersons.iterator();
			while (i.hasNext()) {
				if (i.next().serverId == crmId) {
					return true;
				}
			}
		}
		if (task.memberPersons != null) {
			Iterator<SimpleContact> i = task.memberPersons.iterator();
			while (i.hasNext()) {
				if (i.next().serverId == crmId) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Loads one task from the database on a background thread and hands it to the callback as a
	 * MissionListVo, or as null when it is not found.
	 */
	public static class SingleTaskLoader extends BackgroundTask2<Long, Void, MissionListVo> {
		private long startTime;
		private Callback callback;
		private boolean byServerId;

		SingleTaskLoader(Callback callback, boolean byServerId) {
			this.callback = callback;
			this.byServerId = byServerId;
		}

		@Override
		protected MissionListVo doInBackground(Long... params) {
			MissionListVo headerInfo = null;
			startTime = System.currentTimeMillis();
			System.out.println("MissionLocalLoader-->start:" + startTime);

			// With no parameter, the result is null and the callback still runs.
			if (params.length != 0) {
				Task task = null;
				if (byServerId) {
					TaskDaoImpl taskDao = new TaskDaoImpl();
					task = taskDao.queryByServerId(params[0]);
				} else {
					// For the local-id path, the Long is parsed as an int, so ids outside the int
					// range throw NumberFormatException.
					task = new TaskDaoImpl().queryById(Integer.parseInt(params[0].toString()));
				}
				if (task != null) {
					headerInfo = MissionListVo.fromTask(task);
				}
			}
			return headerInfo;
		}

		@Override
		protected void onPostExecute(MissionListVo headerInfo) {
			System.out.println("MissionLocalLoader-->end:" + (System.currentTimeMillis() - startTime));

			if (callback != null) {
				CallbackInfo<MissionListVo> cbi = new CallbackInfo<MissionListVo>();
				cbi.data = headerInfo;
				// A missing task is delivered as a success with data null, not as an error.
				callback.deliver(cbi);
			}
		}

	}

	/**
	 * Loads the main task list in two stages: local rows first, then a network refresh through
	 * queryTasksDefault. The groupId field carries the filter id from doInBackground to
	 * onPostExecute.
	 */
	public static class MainListLoader extends BackgroundTask2<Long, List<Task>, TaskListGroup> {
		private SendingCallback callback;
		private long startTime;
		private int filterType;
		private long groupId;

		@Override
		protected void progressFromObjects(Object[] values) {
			// Progress arrives from the base class as plain objects and is cast back to task lists
			// for sendProgressList.
			sendProgressList((List<Task>[]) values);
		}

		public MainListLoader(int filterType, SendingCallback callback) {
			this.callback = callback;
			this.filterType = filterType;
		}

		@Override
		protected TaskListGroup doInBackground(Long... params) {
			startTime = System.currentTimeMillis();
			long time = startTime;
			TaskDaoImpl impl = new TaskDaoImpl();

			System.out.println("MissionMainListAsyncLoader-->start:" + time);

			// An empty list is published first, so the callback receives an empty sending-data
			// update before any query runs.
			publishProgress(impl.createEmptyTaskList());

			List<Task> ids = null;
			System.out.println("MissionMainListAsyncLoader-->end1:" + (System.currentTimeMillis() - time));

			// The unfinished main-page tasks are loaded only for filter id 0; for any other id,
			// data.tasks stays empty.
			if (params[0] == 0L) {
				long queryTime = System.currentTimeMillis();
				ids = impl.querySuccessMainPageUnFinishTask();
				int size = ids == null ? 0 : ids.size();
				System.out.println("MissionMainListAsyncLoader-->end2:" + (System.currentTimeMillis() - queryTime) + ", size=" + size);
			}

			long queryTime = System.currentTimeMillis();
			groupId = params[0];
			List<Task> allTasks = impl.querySuccessMainTasks(filterType, groupId);
			System.out.println("MissionMainListAsyncLoader-->end3:" + (System.currentTimeMillis() - queryTime));

			TaskListGroup data = new TaskListGroup();
			data.otherTasks = new ArrayList<Task>();
			if (allTasks != null) data.otherTasks.addAll(allTasks);
			data.tasks = new ArrayList<Task>();
			if (ids != null) data.tasks.addAll(ids);
			// Local loads never produce deletions, so ids is always empty here.
			data.ids = new ArrayList<Long>();
			return data;
		}

		protected void sendProgressList(List<Task>... values) {
			List<Task> tasks = values[0];
			List<MissionListVo> headerInfo = MissionListVo.fromTaskList(tasks);
			// No null check is made here, so progress assumes a non-null callback.
			callback.onSendingDataCallback(headerInfo);
		}

		@Override
		protected void onPostExecute(TaskListGroup result) {
			System.out.println("MissionMainListAsyncLoader-->end:" + (System.currentTimeMillis() - startTime));

			if (callback == null) return;
			MissionPage headerInfo = null;
			headerInfo = new MissionPage();
			headerInfo.ids = new ArrayList<Long>();
			headerInfo.missions = new ArrayList<MissionListVo>();
			headerInfo.missions.addAll(MissionListVo.fromTaskList(result.tasks));
			headerInfo.otherMissions = new ArrayList<MissionListVo>();
			headerInfo.otherMissions.addAll(MissionListVo.fromTaskList(result.otherTasks));
			// The local page is delivered only for filter id 0; other filters wait for the
			// network.
			if (groupId == 0) {
				SendingInfo<MissionPage> info = new SendingInfo<MissionPage>();
				info.channel = SendingChannel.LOCALE;
				info.data = headerInfo;
				callback.deliver(info);
			}

			List<Task> allTasks = new ArrayList<Task>();
			allTasks.addAll(result.tasks);

			final MissionPage cacheResp = headerInfo;
			// The local unfinished tasks are sent along with the network query, and the answer
			// goes back through handleSyncResult.
			TaskService.queryTasksDefault(allTasks, groupId, filterType, new RequestSingleCallbackImpl() {
				@Override
				public void onResult(CallbackInfo<?> info) {
					SendingInfo<MissionPage> si = new SendingInfo<MissionPage>();
					si.channel = SendingChannel.NET;
					// For filter id 0 an error goes out as a NET error. For other filters it is
					// downgraded: error is false, the channel is LOCALE and the cached page is
					// sent.
					if (info.error) {
						if (groupId == 0) {
							si.errorCode = info.errorCode;
							si.error = true;
						} else {
							si.errorCode = info.errorCode;
							si.error = false;
							si.channel = SendingChannel.LOCALE;
							si.data = cacheResp;
						}
					} else {
						if (groupId == 0) {
							si.data = (MissionPage) info.data;
						} else {
							// Cached entries replace equal network entries and are appended at the
							// end. For example, network [A, B] with cache [B, C] gives [A, B, C],
							// where B is the cached object.
							MissionPage resp = (MissionPage) info.data;
							resp.otherMissions.removeAll(cacheResp.otherMissions);
							resp.otherMissions.addAll(cacheResp.otherMissions);
							resp.missions.removeAll(cacheResp.missions);
							resp.missions.addAll(cacheResp.missions);
							resp.ids.addAll(cacheResp.ids);
							si.data = resp;
						}
					}
					// 网络数据必须返回
					callback.deliver(si);
				}
			});
		}
	}
}
