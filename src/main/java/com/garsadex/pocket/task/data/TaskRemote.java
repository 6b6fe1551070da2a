/*
 * Sends task-related protobuf requests to the server and turns the replies into callback data.
 * Each operation is an anonymous subclass of ProtoRequest2 or ProtoRequest3: buildRequest fills a
 * request message from the captured final arguments, send transmits it with (short) 52 and a
 * ProtocolCodes value, and parseResponse decodes the reply with Wire before calling
 * callback.deliver or a CallbackUtils error path. Several handlers write server-assigned values
 * back into the caller's Task before delivering that same object. The Async variants run a
 * blocking call on a BackgroundTask, and the two handle methods process filter and sync responses
 * that are already decoded.
 */
package com.garsadex.pocket.task.data;

import android.text.TextUtils;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.common.vo.ChangeType;
import com.garsadex.pocket.common.vo.IdVersion;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_BathGetTaskReq;
import com.garsadex.pocket.protobuf.PB_BathGetTaskRsp;
import com.garsadex.pocket.protobuf.PB_CreateTaskReq;
import com.garsadex.pocket.protobuf.PB_CreateTaskRsp;
import com.garsadex.pocket.protobuf.PB_DeleteTaskReq;
import com.garsadex.pocket.protobuf.PB_DeleteTaskRsp;
import com.garsadex.pocket.protobuf.PB_ExitTaskReq;
import com.garsadex.pocket.protobuf.PB_ExitTaskRsp;
import com.garsadex.pocket.protobuf.PB_FilterTaskReq;
import com.garsadex.pocket.protobuf.PB_FilterTaskRsp;
import com.garsadex.pocket.protobuf.PB_GetCouponsReq;
import com.garsadex.pocket.protobuf.PB_GetCouponsRsp;
import com.garsadex.pocket.protobuf.PB_GetTaskReq;
import com.garsadex.pocket.protobuf.PB_GetTaskRsp;
import com.garsadex.pocket.protobuf.PB_ModifyTaskReq;
import com.garsadex.pocket.protobuf.PB_ModifyTaskRsp;
import com.garsadex.pocket.protobuf.PB_SearchTasksReq;
import com.garsadex.pocket.protobuf.PB_SearchTasksRsp;
import com.garsadex.pocket.protobuf.PB_SetAcquiredReq;
import com.garsadex.pocket.protobuf.PB_SetAcquiredRsp;
import com.garsadex.pocket.protobuf.PB_SetCompletedReq;
import com.garsadex.pocket.protobuf.PB_SetCompletedRsp;
import com.garsadex.pocket.protobuf.PB_Task;
import com.garsadex.pocket.protobuf.PB_TaskChangeHeadReq;
import com.garsadex.pocket.protobuf.PB_TaskChangeHeadRsp;
import com.garsadex.pocket.protobuf.PB_TaskChangeMembersReq;
import com.garsadex.pocket.protobuf.PB_TaskChangeMembersRsp;
import com.garsadex.pocket.protobuf.PB_TaskCreateGroupReq;
import com.garsadex.pocket.protobuf.PB_TaskCreateGroupRsp;
import com.garsadex.pocket.protobuf.PB_TaskCtrl;
import com.garsadex.pocket.protobuf.PB_TaskFilter;
import com.garsadex.pocket.protobuf.PB_TaskFinishReq;
import com.garsadex.pocket.protobuf.PB_TaskFinishRsp;
import com.garsadex.pocket.protobuf.PB_TaskGetOptListReq;
import com.garsadex.pocket.protobuf.PB_TaskGetOptListRsp;
import com.garsadex.pocket.protobuf.PB_TaskMngGetFinishRuleReq;
import com.garsadex.pocket.protobuf.PB_TaskMngGetFinishRuleRsp;
import com.garsadex.pocket.protobuf.PB_TaskMngSetFinishRuleReq;
import com.garsadex.pocket.protobuf.PB_TaskMngSetFinishRuleRsp;
import com.garsadex.pocket.protobuf.PB_TaskOptRecord;
import com.garsadex.pocket.protobuf.PB_TaskPerson;
import com.garsadex.pocket.protobuf.PB_TaskSyncRsp;
import com.garsadex.pocket.protobuf.PB_TaskUnFinishReq;
import com.garsadex.pocket.protobuf.PB_TaskUnFinishRsp;
import com.garsadex.pocket.task.pojo.SimpleContact;
import com.garsadex.pocket.task.pojo.Task;
import com.garsadex.pocket.task.pojo.TaskRule;
import com.garsadex.pocket.utils.BackgroundTask;
import com.garsadex.pocket.utils.net.request.ProtoRequest2;
import com.garsadex.pocket.utils.net.request.ProtoRequest3;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 简单协议处理类.
 */
public class TaskRemote {
	/**
	 * Log tag built from the simple class name; in this class only modifyTask logs with it.
	 */
	private static final String TAG = TaskRemote.class.getSimpleName();

	/**
	 * 创建任务
	 * 
	 * @param task
	 * @param callback
	 */
	public static void createTask(final Task task, final Callback callback) {
		// Returns without sending and without any callback when either argument is null. The task
		// is converted whole by TaskConverter.toPb, and the same Task object is later updated in
		// place and delivered.
		if (callback == null || task == null)
			return;

		new ProtoRequest2() {
			@Override
			public Message buildRequest() {
				PB_CreateTaskReq req = new PB_CreateTaskReq();
				req.task = TaskConverter.toPb(task);

				return req;
			}

			@Override
			public void parseResponse(ByteArrayInputStream buffer, Callback callback) throws IOException {
				PB_CreateTaskRsp rsp = new Wire().parseFrom(buffer, PB_CreateTaskRsp.class);
				Integer result = rsp.result;
				// A missing result counts as success. Most handlers here use this null-or-zero
				// rule; the finish-rule and batch handlers instead fail only on negative codes,
				// and searchTasks checks no code.
				if (result == null || result == 0) {
					CallbackInfo<Task> info = new CallbackInfo<Task>();
					info.data = task;
					// Server creation time and id are copied only when present, while the version
					// is set to 1 whatever the caller had.
					if (rsp.create_time != null) {
						task.createdTime = rsp.create_time;
					}
					if (rsp.tid != null) {
						task.serverId = rsp.tid;
					}

					task.version = 1;
					callback.deliver(info);
				} else {
					CallbackUtils.errorCallback(callback, result);
				}
			}
		}.send((short) 52, ProtocolCodes.CREATE_TASK, callback);
	}

	/**
	 * 获取任务详情
	 * 
	 * @param taskId
	 * @param version
	 * @throws IOException
	 */
	public static void getTask(final long taskId, final int version, final Callback callback) throws IOException {
		// Ids of zero or below are rejected silently. finishTask and the other id checks below
		// reject only negatives.
		if (callback == null || taskId <= 0)
			return;

		new ProtoRequest2() {
			@Override
			public Message buildRequest() {
				PB_GetTaskReq req = new PB_GetTaskReq();
				req.tid = taskId;
				req.version = version;

				return req;
			}

			@Override
			public void parseResponse(ByteArrayInputStream buffer, Callback callback) throws IOException {
				PB_GetTaskRsp rsp = new Wire().parseFrom(buffer, PB_GetTaskRsp.class);
				Integer result = rsp.result;
				if (result == null || result == 0) {
					CallbackInfo<TaskWithSubTasks> result2 = new CallbackInfo<TaskWithSubTasks>();
					TaskWithSubTasks wrapper = new TaskWithSubTasks();
					// The response mixes a task and its children. An entry with a positive
					// parentServerId is collected as a sub-task, and any other entry becomes the
					// main task, so with two top-level entries the later one wins. For example,
					// entries with parentServerId 0, 7, 7 give one main task and two sub-tasks.
					List<PB_Task> list = rsp.tasks;
					if (list != null) {
						for (PB_Task task : list) {
							Task tt = TaskConverter.fromPb(task);
							if (tt.parentServerId > 0) {
								// subTasks is created lazily, so it stays null when the response
								// holds no sub-tasks.
								if (wrapper.subTasks == null) {
									wrapper.subTasks = new ArrayList<Task>();
								}
								wrapper.subTasks.add(tt);
							} else {
								wrapper.task = tt;
							}
						}
					}
					result2.data = wrapper;
					callback.deliver(result2);
				} else {
					CallbackUtils.errorCallback(callback, result);
				}
			}
		}.send((short) 52, ProtocolCodes.GET_TASK, callback);
	}

	/**
	 * 在后台线程中筛选任务
	 * 
	 * @param req
	 * @param finishdCount
	 * @param startId
	 * @param tasks
	 * @param callback
	 */
	public static void filterTasksAsync(final PB_TaskFilter req, final int finishdCount, final long startId,
			final List<Task> tasks, final Callback callback) {
		// Runs the blocking filterTasks off the calling thread. Any exception thrown while it runs
		// is reported through exceptionCallback instead of propagating.
		new BackgroundTask() {
			@Override
			public void run() {
				try {
					filterTasks(req, finishdCount, startId, tasks, callback);
				} catch (Exception e) {
					CallbackUtils.exceptionCallback(callback);
				}
			}

		}.execute();
	}

	/**
	 * 筛选任务，本地已有的任务以 id 和版本号上报
	 * 
	 * @param req
	 * @param finishdCount
	 * @param startId
	 * @param tasks
	 * @param callback
	 */
	public static void filterTasks(final PB_TaskFilter req, final int finishdCount, final long startId, final List<Task> tasks,
			final Callback callback) {
		// This method checks no arguments. tasks is iterated while the request is built, so it
		// must not be null; an empty list reports no local tasks.
		new ProtoRequest2() {
			@Override
			public Message buildRequest() {
				PB_FilterTaskReq fr = new PB_FilterTaskReq();
				fr.finished_count = finishdCount;
				fr.cond = req;

				// Each local task is reported only by its server id and version, not in full.
				List<PB_FilterTaskReq.PB_TaskIdver> idvers = new ArrayList<PB_FilterTaskReq.PB_TaskIdver>();
				for (Task t : tasks) {
					PB_FilterTaskReq.PB_TaskIdver iver = new PB_FilterTaskReq.PB_TaskIdver();
					iver.tid = t.serverId;
					iver.version = t.version;
					idvers.add(iver);
				}

				// A startId of 0 is sent as -1; any other value, such as 42, is sent unchanged as
				// start_finished_id.
				if (startId == 0)
					fr.start_finished_id = -1l;
				else
					fr.start_finished_id = startId;

				fr.locals = idvers;
				return fr;
			}

			@Override
			public void parseResponse(ByteArrayInputStream buffer, Callback callback) throws IOException {
				PB_FilterTaskRsp rsp = new Wire().parseFrom(buffer, PB_FilterTaskRsp.class);

				handleFilterTaskRsp(rsp, callback);
			}
		}.send((short) 52, ProtocolCodes.FILTER_TASK, callback);
	}

	/**
	 * 处理任务筛选的回应
	 * 
	 * @param rsp
	 * @param callback
	 */
	public static void handleFilterTaskRsp(PB_FilterTaskRsp rsp, Callback callback) {
		// With no callback nothing happens. A null response gets invalidCallback rather than an
		// error code.
		if (callback != null) {
			if (rsp == null) {
				CallbackUtils.invalidCallback(callback);
				return;
			}
			Integer result = rsp.result;
			if (result == null || result == 0) {
				CallbackInfo<TaskListGroup> result2 = new CallbackInfo<TaskListGroup>();
				TaskListGroup group = new TaskListGroup();

				// dels fill group.ids and total_count fills group.count. Finished tasks go to
				// otherTasks and unfinished ones to tasks, each appended in the server's order.
				List<Long> dels = rsp.dels;
				if (dels != null) {
					group.ids.addAll(dels);
				}
				if (rsp.total_count != null) {
					group.count = rsp.total_count;
				}
				if (rsp.finisheds != null && rsp.finisheds.size() > 0) {
					for (PB_Task t : rsp.finisheds) {
						Task task = TaskConverter.fromPb(t);
						group.otherTasks.add(task);
					}
				}
				if (rsp.unfinisheds != null && rsp.unfinisheds.size() > 0) {
					for (PB_Task t : rsp.unfinisheds) {
						Task task = TaskConverter.fromPb(t);
						group.tasks.add(task);
					}
				}

				result2.data = group;
				callback.deliver(result2);
			} else {
				CallbackUtils.errorCallback(callback, result);
			}
		}
	}

	/**
	 * tasksync rep 处理
	 * 
	 * @param rsp
	 */
	public static void handleTaskSyncRsp(PB_TaskSyncRsp rsp, Callback callback) {
		// Unlike handleFilterTaskRsp, a null response is dropped without any callback.
		if (rsp == null || callback == null)
			return;

		Integer result = rsp.result;
		if (result == null || result == 0) {
			CallbackInfo<TaskListGroup> result2 = new CallbackInfo<TaskListGroup>();
			TaskListGroup group = new TaskListGroup();
			List<Long> dels = rsp.dels;
			if (dels != null) {
				group.ids.addAll(dels);
			}
			// Every synced task lands in otherTasks; group.tasks gets nothing from this response.
			if (rsp.tasks != null && rsp.tasks.size() > 0) {
				for (PB_Task t : rsp.tasks) {
					Task task = TaskConverter.fromPb(t);
					group.otherTasks.add(task);
				}
			}
			result2.data = group;
			callback.deliver(result2);
		} else {
			CallbackUtils.errorCallback(callback, result);
		}

	}

	/**
	 * 修改任务
	 * 
	 * @param task
	 * @param callback
	 */
	public static void modifyTask(final Task task, final Callback callback) {
		if (callback == null || task == null)
			return;
		new ProtoRequest2() {
			@Override
			public Message buildRequest() {
				PB_ModifyTaskReq req = new PB_ModifyTaskReq();
				AppLogger.debug(TAG, "ctrl:" + task.ctrl);
				// ctrl names the sections that changed, and each check is a substring match on an
				// enum constant name. So "ATTR|DEADLINE" sets attr and deadline to 1 and leaves
				// the rest unset. With a null or empty ctrl no PB_TaskCtrl is sent.
				if (!TextUtils.isEmpty(task.ctrl)) {
					PB_TaskCtrl ctrl = new PB_TaskCtrl();
					ctrl.tid = task.serverId;
					if (task.ctrl.contains(Task.TaskSection.ATTR.name())) {
						ctrl.attr = 1;
					}
					if (task.ctrl.contains(Task.TaskSection.CONTENT.name())) {
						ctrl.content = 1;
					}
					if (task.ctrl.contains(Task.TaskSection.DEADLINE.name())) {
						ctrl.deadline = 1;
					}
					if (task.ctrl.contains(Task.TaskSection.HEAD.name())) {
						ctrl.head = 1;
					}
					if (task.ctrl.contains(Task.TaskSection.MEMBER.name())) {
						ctrl.member = 1;
					}
					if (task.ctrl.contains(Task.TaskSection.FILE.name())) {
						ctrl.files = 1;
					}
					if (task.ctrl.contains(Task.TaskSection.PRIORITY.name())) {
						ctrl.priority = 1;
					}
					req.ctrl = ctrl;
				}

				// The whole task is sent whether or not ctrl flags are present.
				req.task = TaskConverter.toPb(task);

				return req;
			}

			@Override
			public void parseResponse(ByteArrayInputStream buffer, Callback callback) throws IOException {
				PB_ModifyTaskRsp rsp = new Wire().parseFrom(buffer, PB_ModifyTaskRsp.class);
				Integer result = rsp.result;
				if (result == null || result == 0) {
					CallbackInfo<Long> info = new CallbackInfo<Long>();
					// If the server sends no version, the delivered data stays null and the local
					// version is left as it was. The version goes on as a Long, as TaskService.updateTask
					// and the picture upload's callback read it.
					if (rsp.version != null) {
						info.data = rsp.version;
						task.version = rsp.version.intValue();
					}
					callback.deliver(info);
				} else {
					CallbackUtils.errorCallback(callback, result);
				}
			}
		}.send((short) 52, ProtocolCodes.MODIFY_TASK, callback);
	}

	/**
	 * 删除任务
	 * 
	 * @param ids
	 * @param callback
	 */
	public static void deleteTasks(final ArrayList<Long> ids, final Callback callback) {
		// A null callback or a null or empty id list returns without sending and without calling
		// back, so a caller waiting on the callback hears nothing.
		if (ids == null || callback == null)
			return;
		if (ids.size() == 0)
			return;

		new ProtoRequest2() {
			@Override
			public Message buildRequest() {
				PB_DeleteTaskReq req = new PB_DeleteTaskReq();
				req.tids = ids;
				return req;
			}

			@Override
			public void parseResponse(ByteArrayInputStream buffer, Callback callback) throws IOException {
				PB_DeleteTaskRsp rsp = new Wire().parseFrom(buffer, PB_DeleteTaskRsp.class);
				Integer result = rsp.result;
				if (result == null || result == 0) {
					CallbackInfo<LongRange> info = new CallbackInfo<LongRange>();
					// Success can still be partial. Each failed delete comes back as a LongRange
					// whose start holds the task id and whose end holds the server's result code
					// for it. dataList stays unset when nothing failed.
					List<PB_DeleteTaskRsp.PB_DelFail> failed = rsp.failed;
					if (failed != null && failed.size() > 0) {
						List<LongRange> data = new ArrayList<LongRange>();
						for (PB_DeleteTaskRsp.PB_DelFail f : failed) {
							LongRange lr = new LongRange();
							if (f.tid != null) {
								lr.start = f.tid;
							}
							if (f.result != null) {
								lr.end = f.result;
							}
							data.add(lr);
						}
						info.dataList = data;
					}
					callback.deliver(info);
				} else {
					CallbackUtils.errorCallback(callback, result);
				}
			}
		}.send((short) 52, ProtocolCodes.DELETE_TASK, callback);
	}

	/**
	 * 完成任务
	 * 
	 * @param taskId
	 * @param callback
	 */
	public static void finishTask(final long taskId, final Callback callback) {
		// Only negative ids are rejected, so an id of 0 is still sent.
		if (callback == null || taskId < 0)
			return;
		new ProtoRequest2() {
			@Override
			public Message buildRequest() {
				PB_TaskFinishReq req = new PB_TaskFinishReq();
				req.tid = taskId;
				return req;
			}

			@Override
			public void parseResponse(ByteArrayInputStream buffer, Callback callback) throws IOException {
				PB_TaskFinishRsp rsp = new Wire().parseFrom(buffer, PB_TaskFinishRsp.class);
				Integer result = rsp.result;
				if (result == null || result == 0) {
					CallbackInfo<TaskStatusInfo> info = new CallbackInfo<TaskStatusInfo>();
					TaskStatusInfo status = new TaskStatusInfo();
					// finish_id is stored in status.parentId and finish_time in status.taskId, so
					// consumers of this TaskStatusInfo must read them from those fields.
					if (rsp.finish_id != null) {
						status.parentId = rsp.finish_id;
					}
					if (rsp.finish_time != null) {
						status.taskId = rsp.finish_time;
					}
					// States 1, 2 and 3 map to TS_INIT, TS_HANDING and TS_FINISHED. Any other
					// value, or no state, leaves status.status unassigned here.
					if (rsp.state != null) {
						if (rsp.state == 1) {
							status.status = Task.TaskStatue.TS_INIT;
						} else if (rsp.state == 2) {
							status.status = Task.TaskStatue.TS_HANDING;
						} else if (rsp.state == 3) {
							status.status = Task.TaskStatue.TS_FINISHED;
						}
					}
					info.data = status;
					callback.deliver(info);
				} else {
					CallbackUtils.errorCallback(callback, result);
				}
			}
		}.send((short) 52, ProtocolCodes.FINISH_TASK, callback);
	}

	/**
	 * 取消完成任务
	 * 
	 * @param taskId
	 * @param callback
	 */
	public static void unfinishTask(final long taskId, final Callback callback) {
		if (callback == null || taskId < 0)
			return;
		new ProtoRequest2() {
			@Override
			public Message buildRequest() {
				PB_TaskUnFinishReq req = new PB_TaskUnFinishReq();
				req.tid = taskId;
				return req;
			}

			@Override
			public void parseResponse(ByteArrayInputStream buffer, Callback callback) throws IOException {
				PB_TaskUnFinishRsp rsp = new Wire().parseFrom(buffer, PB_TaskUnFinishRsp.class);
				Integer result = rsp.result;
				if (result == null || result == 0) {
					CallbackInfo<TaskStatusInfo> info = new CallbackInfo<TaskStatusInfo>();
					TaskStatusInfo status = new TaskStatusInfo();
					// Same state mapping as finishTask; this response fills only the state.
					if (rsp.state != null) {
						if (rsp.state == 1) {
							status.status = Task.TaskStatue.TS_INIT;
						} else if (rsp.state == 2) {
							status.status = Task.TaskStatue.TS_HANDING;
						} else if (rsp.state == 3) {
							status.status = Task.TaskStatue.TS_FINISHED;
						}
					}
					info.data = status;
					callback.deliver(info);
				} else {
					CallbackUtils.errorCallback(callback, result);
				}
			}
		}.send((short) 52, ProtocolCodes.UNFINISH_TASK, callback);
	}

	/**
	 * 退出任务
	 * 
	 * @param taskId
	 * @param personId
	 * @param callback
	 */
	public static void exitTask(final long taskId, final long personId, final Callback callback) {
		// A negative task or person id is rejected silently, with no callback.
		if (callback == null || taskId < 0 || personId < 0)
			return;
		new ProtoRequest2() {
			@Override
			public Message buildRequest() {
				PB_ExitTaskReq req = new PB_ExitTaskReq();
				req.tid = taskId;
				req.pid = personId;
				return req;
			}

			@Override
			public void parseResponse(ByteArrayInputStream buffer, Callback callback) throws IOException {
				PB_ExitTaskRsp rsp = new Wire().parseFrom(buffer, PB_ExitTaskRsp.class);
				Integer result = rsp.result;
				if (result == null || result == 0) {
					CallbackInfo<Integer> info = new CallbackInfo<Integer>();
					// no data
					info.data = 0;
					callback.deliver(info);
				} else {
					CallbackUtils.errorCallback(callback, result);
				}
			}
		}.send((short) 52, ProtocolCodes.EXIT_TASK, callback);
	}

	/**
	 * 变更任务参与人
	 * 
	 * @param taskId
	 * @param contacts
	 * @param changeType
	 * @param callback
	 */
	public static void changeTaskMembers(final long taskId, final List<SimpleContact> contacts, final ChangeType changeType,
			final Callback callback) {
		// contacts may be null or empty, in which case the request carries only the task id.
		// changeType is applied to every person through TaskConverter.toPbPersonWithType.
		if (callback == null || taskId < 0 || changeType == null)
			return;
		new ProtoRequest2() {
			@Override
			public Message buildRequest() {
				PB_TaskChangeMembersReq req = new PB_TaskChangeMembersReq();
				req.tid = taskId;

				if (contacts != null && contacts.size() > 0) {
					List<PB_TaskPerson> p = new ArrayList<PB_TaskPerson>();
					for (SimpleContact c : contacts) {
						PB_TaskPerson tp = TaskConverter.toPbPersonWithType(c, changeType);
						// Null contacts are left out of the persons list.
						if (c != null) {
							p.add(tp);
						}
					}
					req.persons = p;
				}

				return req;
			}

			@Override
			public void parseResponse(ByteArrayInputStream buffer, Callback callback) throws IOException {
				PB_TaskChangeMembersRsp rsp = new Wire().parseFrom(buffer, PB_TaskChangeMembersRsp.class);
				Integer result = rsp.result;
				if (result == null || result == 0) {
					CallbackInfo<LongRange> info = new CallbackInfo<LongRange>();
					// Per-person failures come back as in deleteTasks, with start holding the
					// person id and end the result code.
					List<PB_TaskChangeMembersRsp.PB_ChangeMemberFail> failed = rsp.failed;
					if (failed != null && failed.size() > 0) {
						List<LongRange> data = new ArrayList<LongRange>();
						for (PB_TaskChangeMembersRsp.PB_ChangeMemberFail f : failed) {
							LongRange lr = new LongRange();
							if (f.pid != null) {
								lr.start = f.pid;
							}
							if (f.result != null) {
								lr.end = f.result;
							}
							data.add(lr);
						}
						info.dataList = data;
					}
					callback.deliver(info);
				} else {
					CallbackUtils.errorCallback(callback, result);
				}
			}
		}.send((short) 52, ProtocolCodes.CHANGE_TASK_MEMBERS, callback);
	}

	/**
	 * 变更负责人
	 * 
	 * @param taskId
	 * @param contact
	 * @param changeType
	 * @param callback
	 */
	public static void changeTaskHead(final long taskId, final SimpleContact contact, final ChangeType changeType,
			final Callback callback) {
		// Unlike changeTaskMembers, this method does not check changeType; it is passed as-is to
		// the converter.
		if (callback == null || taskId < 0 || contact == null)
			return;
		new ProtoRequest2() {
			@Override
			public Message buildRequest() {
				PB_TaskChangeHeadReq req = new PB_TaskChangeHeadReq();
				req.tid = taskId;

				PB_TaskPerson tp = TaskConverter.toPbPersonWithType(contact, changeType);
				if (contact != null) {
					req.head = tp;
				}

				return req;
			}

			@Override
			public void parseResponse(ByteArrayInputStream buffer, Callback callback) throws IOException {
				PB_TaskChangeHeadRsp rsp = new Wire().parseFrom(buffer, PB_TaskChangeHeadRsp.class);
				Integer result = rsp.result;
				if (result == null || result == 0) {
					CallbackInfo<Integer> info = new CallbackInfo<Integer>();
					// no data
					info.data = 0;
					callback.deliver(info);
				} else {
					CallbackUtils.errorCallback(callback, result);
				}
			}
		}.send((short) 52, ProtocolCodes.CHANGE_TASK_HEAD, callback);
	}

	/**
	 * 创建任务组
	 * 
	 * @param task
	 * @param callback
	 * @throws IOException
	 */
	public static void createTaskGroup(final Task task, final Callback callback) throws IOException {
		// Only the task's server id goes into the request.
		if (task == null || callback == null)
			return;
		new ProtoRequest2() {
			@Override
			public Message buildRequest() {
				PB_TaskCreateGroupReq req = new PB_TaskCreateGroupReq();
				req.tid = task.serverId;

				return req;
			}

			@Override
			public void parseResponse(ByteArrayInputStream buffer, Callback callback) throws IOException {
				PB_TaskCreateGroupRsp rsp = new Wire().parseFrom(buffer, PB_TaskCreateGroupRsp.class);
				Integer result = rsp.result;
				if (result == null || result == 0) {
					CallbackInfo<Task> info = new CallbackInfo<Task>();
					// On success the caller's task is updated in place with the new version and
					// group id, and that same object is delivered.
					if (rsp.version != null) {
						task.version = rsp.version.intValue();
					}
					if (rsp.group_id != null) {
						task.groupId = rsp.group_id;
					}
					info.data = task;
					callback.deliver(info);
				} else {
					CallbackUtils.errorCallback(callback, result);
				}
			}
		}.send((short) 52, ProtocolCodes.CREATE_TASK_GROUP, callback);
	}

	/**
	 * 获取任务 任务操作记录
	 * 
	 * @param taskId
	 * @param startOptLogId
	 * @param count
	 * @param callback
	 * @throws IOException
	 */
	public static void getTaskOptList(final long taskId, final long startOptLogId, final int count, final Callback callback)
			throws IOException {
		// count must be positive, and a startOptLogId of 0 passes the check.
		if (taskId < 0 || callback == null || startOptLogId < 0 || count <= 0)
			return;
		new ProtoRequest2() {
			@Override
			public Message buildRequest() {
				PB_TaskGetOptListReq req = new PB_TaskGetOptListReq();
				req.taskid = taskId;

				req.start_optlogid = startOptLogId;
				req.count = count;

				return req;
			}

			@Override
			public void parseResponse(ByteArrayInputStream buffer, Callback callback) throws IOException {
				PB_TaskGetOptListRsp rsp = new Wire().parseFrom(buffer, PB_TaskGetOptListRsp.class);
				Integer result = rsp.result;
				if (result == null || result == 0) {
					// Operation records are carried in ContactInfo. contactId holds the log id,
					// ownerId the operation time, rosterId the operator's pid and contact the
					// converted operator.
					CallbackInfo<ContactInfo> info = new CallbackInfo<ContactInfo>();
					List<ContactInfo> dataList = new ArrayList<ContactInfo>();
					if (rsp.records != null && rsp.records.size() > 0) {
						for (PB_TaskOptRecord record : rsp.records) {
							// Null records are skipped, so dataList can be shorter than records.
							if (record == null) {
								continue;
							}
							ContactInfo ci = new ContactInfo();
							if (record.log_id != null) {
								ci.contactId = record.log_id;
							}
							if (record.opt_time != null) {
								ci.ownerId = record.opt_time;
							}
							if (record.opt_person != null) {
								ci.contact = TaskConverter.fromPbPerson(record.opt_person);
								ci.rosterId = record.opt_person.pid;
							}
							// Non-empty content strings are appended to remark in order, with no
							// separator.
							if (record.contents != null && record.contents.size() > 0) {
								for (String content : record.contents) {
									if (!TextUtils.isEmpty(content)) {
										ci.remark = ci.remark + content;
									}
								}
							}
							dataList.add(ci);
						}
					}
					// dataList is set even when empty, unlike the failure lists above.
					info.dataList = dataList;
					callback.deliver(info);
				} else {
					CallbackUtils.errorCallback(callback, result);
				}
			}
		}.send((short) 52, ProtocolCodes.GET_TASK_OPT_LIST, callback);
	}

	/**
	 * Runs getTaskOptList on a BackgroundTask. Only IOException is turned into exceptionCallback;
	 * other exceptions are not caught here.
	 */
	public static void getTaskOptListAsync(final long taskId, final long startOptLogId, final int count,
			final Callback callback) {
		new BackgroundTask() {
			@Override
			public void run() {
				try {
					getTaskOptList(taskId, startOptLogId, count, callback);
				} catch (IOException e) {
					CallbackUtils.exceptionCallback(callback);
				}
			}

		}.execute();
	}

	/**
	 * 获取规则
	 * 
	 * @param callback
	 */
	public static void getFinishRule(final Callback callback) {
		// Neither the callback nor any argument is checked before sending.
		new ProtoRequest2() {

			@Override
			public Message buildRequest() {
				return new PB_TaskMngGetFinishRuleReq();
			}

			@Override
			public void parseResponse(ByteArrayInputStream buffer, Callback callback) throws IOException {
				PB_TaskMngGetFinishRuleRsp rsp = new Wire().parseFrom(buffer, PB_TaskMngGetFinishRuleRsp.class);

				CallbackInfo<Object> info = new CallbackInfo<Object>();
				// Only a negative result counts as failure. It goes through the normal deliver
				// with error set and the code as data, not through errorCallback, and a positive
				// code is handled as success.
				if (rsp.result != null && rsp.result < 0) {
					info.data = rsp.result;
					info.error = true;
				} else {
					// finish_rule is delivered as it arrives; data stays null when the field is
					// absent.
					if (rsp.finish_rule != null) {
						info.data = rsp.finish_rule;
					}
				}
				callback.deliver(info);
			}
		}.send((short) 52, ProtocolCodes.GET_TASK_FINISH_RULE, callback);
	}

	/**
	 * 设置规则
	 * 
	 * @param rule
	 * @param callback
	 */
	public static void setFinishRule(final TaskRule rule, final Callback callback) {
		// rule is read while the request is built, so it must not be null.
		new ProtoRequest2() {

			@Override
			public Message buildRequest() {
				PB_TaskMngSetFinishRuleReq req = new PB_TaskMngSetFinishRuleReq();
				req.finish_rule = rule.taskRule;
				return req;
			}

			@Override
			public void parseResponse(ByteArrayInputStream buffer, Callback callback) throws IOException {
				PB_TaskMngSetFinishRuleRsp rsp = new Wire().parseFrom(buffer, PB_TaskMngSetFinishRuleRsp.class);

				CallbackInfo<Object> info = new CallbackInfo<Object>();
				// Negative results go to errorCallback. A zero, positive or missing result
				// delivers an empty CallbackInfo.
				if (rsp.result != null && rsp.result < 0) {
					CallbackUtils.errorCallback(callback, rsp.result);
				} else {
					callback.deliver(info);
				}
			}
		}.send((short) 52, ProtocolCodes.SET_TASK_FINISH_RULE, callback);
	}

	/**
	 * 批量获取
	 * 
	 * @param taskIds
	 *            [tid,verison]
	 * @param callback
	 */
	public static void batchGetTasks(final List<IdVersion> taskIds, final Callback callback) {
		// A null or empty id list still sends a request, with tasks left null.
		new ProtoRequest2() {
			@Override
			public Message buildRequest() {
				PB_BathGetTaskReq req = new PB_BathGetTaskReq();

				List<PB_BathGetTaskReq.PB_TaskIdver> tasks = null;

				if (taskIds != null && taskIds.size() > 0) {
					tasks = new ArrayList<PB_BathGetTaskReq.PB_TaskIdver>();
					for (IdVersion t : taskIds) {
						PB_BathGetTaskReq.PB_TaskIdver tv = new PB_BathGetTaskReq.PB_TaskIdver();
						tv.tid = t.serverId;
						tv.version = t.version;
						tasks.add(tv);
					}
				}

				req.tasks = tasks;
				return req;
			}

			@Override
			public void parseResponse(ByteArrayInputStream buffer, Callback callback) throws IOException {
				PB_BathGetTaskRsp rsp = new Wire().parseFrom(buffer, PB_BathGetTaskRsp.class);

				// A negative result fails. Otherwise tasks are converted with
				// TaskConverter.fromPbList and dels are passed through as taskIds, both inside a
				// TaskBundle.
				if (rsp.result != null && rsp.result < 0) {
					CallbackUtils.errorCallback(callback, rsp.result);
				} else {
					TaskBundle bundle = new TaskBundle();
					bundle.tasks = TaskConverter.fromPbList(rsp.tasks);
					bundle.taskIds = rsp.dels;
					CallbackInfo<Object> info = new CallbackInfo<Object>();
					info.data = bundle;
					callback.deliver(info);
				}
			}
		}.send((short) 52, ProtocolCodes.BATCH_GET_TASK, callback);

	}

	/**
	 * Uses the typed ProtoRequest2 form, whose onResponse receives the already parsed response; no
	 * result code is checked here. A negative count or a fromTask of 0 or less leaves that field
	 * unset, and the boolean flag is sent as 1 or 0.
	 */
	public static void searchTasks(final String keyword, final int count, final long fromTask, final boolean searchStatusFlag,
			final Callback callback) {
		new ProtoRequest2<PB_SearchTasksRsp>() {
			@Override
			public Message buildRequest() {
				PB_SearchTasksReq req = new PB_SearchTasksReq();
				req.keyword = keyword;
				if (count >= 0) {
					req.count = count;
				}
				if (fromTask > 0) {
					req.from_task = fromTask;
				}
				if (searchStatusFlag) {
					req.search_status_flag = 1;
				} else {
					req.search_status_flag = 0;
				}
				return req;
			}

			@Override
			public void onResponse(PB_SearchTasksRsp rsp) throws IOException {
				CallbackInfo<TaskSearchResult> info = new CallbackInfo<TaskSearchResult>();
				List<PB_Task> tasks = rsp.tasks;
				// from_task and end_flag are passed from the response into TaskSearchResult
				// together with the converted tasks.
				info.data = new TaskSearchResult(rsp.from_task, TaskConverter.fromPbList(tasks), rsp.end_flag);
				callback.deliver(info);
			}
		}.send((short) 52, ProtocolCodes.SEARCH_TASKS, callback);
	}

	/**
	 * 获取优惠券
	 * 
	 * @param req
	 * @param callback
	 */
	public static void getCoupons(PB_GetCouponsReq req, final Callback callback) {
		// ProtoRequest3 takes a request the caller has already built. The empty anonymous subclass
		// only supplies the response type argument.
		new ProtoRequest3<PB_GetCouponsRsp>(req, callback) {
		}.send((short) 52, ProtocolCodes.GET_COUPONS, callback);
	}

	/**
	 * Same pattern as getCoupons, with SET_COMPLETED and its response type.
	 */
	public static void setCompleted(PB_SetCompletedReq req, final Callback callback) {
		new ProtoRequest3<PB_SetCompletedRsp>(req, callback) {
		}.send((short) 52, ProtocolCodes.SET_COMPLETED, callback);
	}

	/**
	 * Same pattern as getCoupons, with SET_ACQUIRED and its response type.
	 */
	public static void setAcquired(PB_SetAcquiredReq req, final Callback callback) {
		new ProtoRequest3<PB_SetAcquiredRsp>(req, callback) {
		}.send((short) 52, ProtocolCodes.SET_ACQUIRED, callback);
	}
}
