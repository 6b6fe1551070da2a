package com.garsadex.pocket.workflow.activity.approval;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garsadex.pocket.IM.ChatNavigator;
import com.garsadex.pocket.IM.handler.ImGroupMessageService;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.loader.HttpAsyncThread;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.service.GroupService2;
import com.garsadex.procuratorate.R;

public class WorkflowApprovalHelper {

	/**
	 * Opens the workflow discussion chat. It uses the group from jobRelatedId when that id parses
	 * and the group is found. Otherwise it falls back to the process instance id.
	 */
	public static void openWorkflowChat(final NewWorkFlowApprovalActivity activity) {
		activity.isBubbleShown = true;
		String info = null;
		if (!TextUtils.isEmpty(activity.formKey) && !TextUtils.isEmpty(activity.taskName)) {
			// The chat info is only set when both formKey and taskName are non-empty. Otherwise it
			// stays null.
			info = activity.formKey + activity.getString(R.string.de) + activity.taskName;
		}

		if (activity.workflowEntity == null) {
			new ChatNavigator().openGroupChatWithOptions(activity, null, activity.processInstanceId, false, true, ChatNavigator.ChatSourceType.WORKFLOW, info);
		} else {
			if (!TextUtils.isEmpty(activity.workflowEntity.jobRelatedId)) {
				try {
					long gid = Long.parseLong(activity.workflowEntity.jobRelatedId);
					GroupService2 groupService = new GroupService2();
					Group group = groupService.getGroup(gid);
					if (group != null) {
						new ChatNavigator().openGroupChatWithOptions(activity, group, null, false, true, ChatNavigator.ChatSourceType.WORKFLOW, info);
					} else {
						new ChatNavigator().openGroupChatWithOptions(activity, null, activity.workflowEntity.processInstanceId, false, true, ChatNavigator.ChatSourceType.WORKFLOW, info);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					new ChatNavigator().openGroupChatWithOptions(activity, null, activity.workflowEntity.processInstanceId, false, true, ChatNavigator.ChatSourceType.WORKFLOW, info);
				}
			} else {
				new ChatNavigator().openGroupChatWithOptions(activity, null, activity.workflowEntity.processInstanceId, false, true, ChatNavigator.ChatSourceType.WORKFLOW, info);
			}
		}
	}

	public static void updateActionButtons(final NewWorkFlowApprovalActivity activity) {
		// 更新title上的讨论按钮
		if (activity.workflowEntity != null && "garsadex".equals(activity.workflowEntity.taskOrigin)) {
			activity.titleBar.setRightButtonVisibility(View.VISIBLE);
		} else if ("garsadex".equals(activity.taskOrigin)) {
			activity.titleBar.setRightButtonVisibility(View.VISIBLE);
		}

		// Before initialization, the unread count is requested for the related group.
		// Long.parseLong here is not guarded, so a non-numeric jobRelatedId throws to the caller.
		if (activity.isInitialized) {
			activity.titleBar.setRightButtonVisibility(View.VISIBLE);
		} else {
			if (activity.workflowEntity != null && activity.workflowEntity.jobRelatedId != null) {
				long gid = Long.parseLong(activity.workflowEntity.jobRelatedId);
				ImGroupMessageService imService = new ImGroupMessageService();
				Callback cb = new Callback() {
					@Override
					public <T> void deliver(CallbackInfo<T> cbInfo) {
						// The callback may arrive after the activity ended or with an error. In
						// either case the title is left unchanged.
						if (activity.isFinishing() || activity.isActivityDestroyed() || cbInfo.error) {
							return;
						}
						final Long count = (Long) cbInfo.data;
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								View rightTitleView = activity.titleBar.getRightView(0);
								// The right title view serves as its own tag key to find its text
								// view.
								TextView tv = (TextView) rightTitleView.findViewWithTag(rightTitleView);
								if (count != null && count > 0) {// 表示有未读消息
									if (tv != null) {
										// The unread count is added to the label only when it is
										// above 0. With a null or zero count, the plain label is
										// restored.
										tv.setText(activity.getString(R.string.work_discuss) + " " + String.valueOf(count));
									}
								} else {
									// 表示没有未读消息
									if (tv != null) {
										tv.setText(activity.getString(R.string.work_discuss));
									}
								}
							}
						});
					}
				};
				imService.requestLastMsgId(gid, cb);
			}
		}
	}

	/**
	 * Sends a GET request and finishes the activity if the server answers success:true. Otherwise
	 * it shows the server message, or a generic failure toast when the body is empty or cannot be
	 * parsed.
	 */
	public static void requestGetAndFinish(final NewWorkFlowApprovalActivity activity, String url) {
		HttpAsyncThread.Builder builder = new HttpAsyncThread.Builder();

		builder.setUrl(url);
		builder.setMethod(HttpAsyncThread.HttpMethod.GET);
		builder.setCallback(new HttpAsyncThread.HttpCallback() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish(final String res) {

				if (activity.isFinishing() || activity.isActivityDestroyed()) {
					return;
				}

				// The callback thread is not assumed to be the main thread. All UI work is posted
				// with runOnUiThread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						activity.onRefresh();
						if (!TextUtils.isEmpty(res)) {
							try {
								JsonObject json = new JsonParser().parse(res).getAsJsonObject();
								boolean isSuccess = json.get("success").getAsBoolean();
								if (isSuccess) {
									activity.finish();
								} else {
									String msg = json.get("msg").getAsString();
									activity.showCenterToast(msg);
								}
							} catch (Exception e) {
								activity.showCenterToastById(R.string.action_fail);
								AppLogger.info(NewWorkFlowApprovalActivity.TAG, Log.getStackTraceString(e));
							}
						} else {
							activity.showCenterToastById(R.string.action_fail);
						}
					}
				});
			}
		});

		builder.start();
	}

    /**
     * 根据url和json转成的string启动一个httpThread
     */
    public static void postJsonAndContinue(final NewWorkFlowApprovalActivity activity, String url, JsonObject json) {
        HttpAsyncThread.Builder builder = new HttpAsyncThread.Builder();
        builder.setUrl(url);
        builder.setPostBody(json.toString());
        builder.setMethod(HttpAsyncThread.HttpMethod.JSON);
        builder.setCallback(new HttpAsyncThread.HttpCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(String res) {
                if (activity.isFinishing() || activity.isActivityDestroyed()) {
                    return;
                }

                activity.onRefresh();

                if (!TextUtils.isEmpty(res)) {
                    try {
                        JsonObject json = new JsonParser().parse(res).getAsJsonObject();
                        boolean isSuccess = json.get("success").getAsBoolean();
                        if (isSuccess) {
                            String processInstanceId = null;
                            JsonObject value = json.get("data").getAsJsonObject();
                            if (value.has("processInstID")) {
                                processInstanceId = value.get("processInstID").getAsString();
                            }

                            // 更新taskInstanceId
                            if (value.has("taskInstID")) {
                                String tid = value.get("taskInstID").getAsString();
                                activity.taskInstanceId = tid;
                            }
                            // 更新工作流消息为已读
                            WorkflowRejectToListActivity.markTasksRead(processInstanceId);

                            activity.onSubmitSuccess();

                        } else {
                            String msg = json.get("msg").getAsString();
                            activity.showCenterToast(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        activity.showCenterToastById(R.string.action_fail);
                    }
                } else {
                    activity.showCenterToastById(R.string.action_fail);
                }
            }
        });
        builder.start();
    }

    /**
     * 根据url和json启动一个httpThread,errorCode=-600时在主线程执行retry
     */
    public static void postJsonWithRetry(final NewWorkFlowApprovalActivity activity, String url, JsonObject json, final Runnable retry) {
        HttpAsyncThread.Builder builder = new HttpAsyncThread.Builder();
        builder.setUrl(url);
        builder.setPostBody(json.toString());
        builder.setMethod(HttpAsyncThread.HttpMethod.JSON);
        builder.setCallback(new HttpAsyncThread.HttpCallback() {
            @Override
            public void onFinish(String s) {
                if (activity.isFinishing()
                        || activity.isActivityDestroyed())
                    return;
                activity.onRefresh();
                if (TextUtils.isEmpty(s) == false) {
                    try {
                        JsonObject json = new JsonParser().parse(s).getAsJsonObject();
                        boolean isSuccess = json.get("success").getAsBoolean();
                        int errorCode = 0;
                        if (json.has("errorCode")) {
                            errorCode = json.get("errorCode").getAsInt();
                        }
                        if (isSuccess) {
                            String processInstanceId = null;
                            String taskInstanceId = null;
                            JsonObject value = json.get("data").getAsJsonObject();
                            if (value.has("processInstID")) {
                                processInstanceId = value.get("processInstID").getAsString();
                            }
                            if (value.has("taskInstID")) {
                                taskInstanceId = value.get("taskInstID").getAsString();
                                activity.taskInstanceId = taskInstanceId;
                            }
                            // Read marking here goes through ApprovalChooseApprovalerActivity,
                            // unlike the other submit path.
                            ApprovalChooseApprovalerActivity.markTasksRead(processInstanceId);// 更新工作流消息为已读
                            activity.onSubmitSuccess();
                            return;
                        }
                        if (errorCode == -600) {
                            if (retry != null) {
                                activity.runOnUiThread(retry);
                            }
                            return;
                        } else {
                            String msg = json.get("msg").getAsString();
                            activity.showCenterToast(msg);
                            return;
                        }
                    } catch (Exception e) {
                        AppLogger.info(NewWorkFlowApprovalActivity.TAG, Log.getStackTraceString(e));
                    }
                }
                // Reached only when the body is empty or parsing threw. Every other branch returns
                // before this line.
                activity.showCenterToastById(R.string.action_fail);
            }

            @Override
            public void onStart() {
            }
        });
        builder.start();
    }
}
