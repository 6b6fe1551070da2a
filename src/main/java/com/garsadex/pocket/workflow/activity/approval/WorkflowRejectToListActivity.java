package com.garsadex.pocket.workflow.activity.approval;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.garsadex.pocket.loader.HttpAsyncThread;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.workflow.activity.apply.WorkflowApplyStepListActivity;
import com.garsadex.pocket.workflow.cache.WorkflowCache;
import com.garsadex.pocket.workflow.common.TaskType;
import com.garsadex.pocket.workflow.entity.request.UploadSignImageReq;
import com.garsadex.pocket.workflow.event.UploadSignImageEvent;
import com.garsadex.pocket.workflow.pojo.WorkflowEntity;
import com.garsadex.pocket.workflow.service.WorkflowHttpService;
import com.garsadex.procuratorate.R;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * h5的工作流驳回时打开的页面
 */
public class WorkflowRejectToListActivity extends WorkflowApplyStepListActivity {

	/**
	 * Set only when the intent carries extra_signature_param; it decides whether onRightClick
	 * uploads first and whether upload events are handled.
	 */
	private UploadSignImageReq signatureParam = null;

	// 驳回参数
	protected JsonObject paramJson;
	// 当前选中的位置
	protected int selectedIndex = 0;

    public static void markTasksRead(final String processInstanceId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    WorkflowCache workflowCache = WorkflowCache.getInstance();
                    List<WorkflowEntity> dataList = workflowCache.queryByProcessIdAndType(processInstanceId, TaskType.todo);
                    if (dataList != null) {
                        for (WorkflowEntity dataitem : dataList) {
                            dataitem.readState = "1";
                            AppLogger.info("WorkflowRejectToListActivity", "updateDB:" + dataitem);
                            workflowCache.save(dataitem);
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pairs with the unregister in onDestroy; while registered, upload results reach
		// onEventMainThread.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void readIntentExtras() {
		try {
			Intent intent = getIntent();
			// A missing key or wrong JSON shape below throws, is printed by the outer catch and
			// leaves steps unchanged, since the list is only added to at the end.
			if (intent != null && intent.hasExtra("extra_param")) {
				String extraParam = intent.getStringExtra("extra_param");
				if (!TextUtils.isEmpty(extraParam)) {
					paramJson = new JsonParser().parse(extraParam).getAsJsonObject();

					stepTitle = paramJson.get("pageCfg").getAsJsonObject().get("title").getAsString();

					JsonArray stepArray = paramJson.get("pageCfg").getAsJsonObject().get("list").getAsJsonArray();
					Type listType = new TypeToken<List<HashMap<String, Object>>>() {
					}.getType();
					Gson gson = new Gson();
					// Gson reads each step into a plain map, so JSON numbers come back as Double,
					// which bindItem relies on for seqNo.
					List<HashMap<String, Object>> tasks = gson.fromJson(stepArray.toString(), listType);

					if (CollectionUtils.isNotEmpty(tasks)) {
						Iterator<HashMap<String, Object>> it = tasks.iterator();
						while (it.hasNext()) {
							HashMap<String, Object> task = it.next();
							// Only an explicit Boolean false removes a step; a missing or
							// non-Boolean canReject keeps it, and removal goes through the
							// iterator so the list can shrink while walked.
							Object o = task.get("canReject");
							if (o != null && o instanceof Boolean) {
								if (!(Boolean) o) {
									it.remove();
								}
							}
						}
					}

					if (tasks != null) {
						steps.addAll(tasks);
					}
				}
			}

			// This sits in the same try after the step parsing, so a parse failure above skips it
			// and leaves signatureParam null.
			if (intent != null && intent.hasExtra("extra_signature_param")) {
				signatureParam = (UploadSignImageReq) intent.getSerializableExtra("extra_signature_param");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		titleBar.setRightButtonVisibility(View.VISIBLE);
		titleBar.setRightItemResource(0, R.string.finish);
	}

	@Override
	protected void onRightClick(View v) {

		// With a signature, the progress dialog is shown and the upload started; submission then
		// waits for the UploadSignImageEvent.
		if (signatureParam == null) {
			submitRejectRequest();
		} else {
			showProgress(R.string.workflow_submiting_msg);
			WorkflowHttpService service = new WorkflowHttpService();
			service.uploadAttachments(signatureParam);
		}
	}

	private void submitRejectRequest() {
		HttpAsyncThread.Builder builder = new HttpAsyncThread.Builder();
		try {
			if (paramJson != null) {
				JsonElement ustr = paramJson.get("url");
				JsonElement jstr = paramJson.get("jsonData");
				// The chosen step's cid is added to the caller-supplied jsonData; selectedIndex
				// starts at 0, so the first step is used if the user never taps one.
				Map<String, Object> task = steps.get(selectedIndex);
				// A missing url, jsonData or step ends the call with no request and no message.
				if (ustr == null || jstr == null || task == null) {
					return;
				}
				String url = ustr.getAsString();
				JsonObject json = jstr.getAsJsonObject();
				json.addProperty("cid", String.valueOf(task.get("cid")));

				builder.setUrl(url);
				builder.setMethod(HttpAsyncThread.HttpMethod.JSON);
				builder.setCallback(submitCallback);
				builder.addHeader("Accept", "application/json");
				builder.addHeader("Content-type", "application/x-www-form-urlencoded");
				builder.setPostBody(json.toString());
				builder.start();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	@Subscribe
	public void onEventMainThread(UploadSignImageEvent event) {
		AppLogger.info("WorkflowRejectToListActivity", "======WorkflowRejectToListActivity==>onEventMainThread======event=" + event);
		// Events are ignored when no signature was set, because only the upload path started from
		// onRightClick waits for one.
		if (event == null || signatureParam == null) {
			return;
		}

		// A failed upload sends no rejection; the user sees an error toast and can press finish
		// again.
		if (event.uploadFileStatus) {
			submitRejectRequest();
		} else {
			onRefresh();
			showCenterToastById(R.string.image_upload_error);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	protected HttpAsyncThread.HttpCallback submitCallback = new HttpAsyncThread.HttpCallback() {

		@Override
		public void onStart() {
			showProgress(R.string.commiting);
		}

		@Override
		public void onFinish(String res) {
			// The reply can arrive after the screen has closed; returning here avoids UI work on a
			// finished activity.
			if (isFinishing() || isActivityDestroyed()) {
				return;
			}

			onRefresh();

			if (!TextUtils.isEmpty(res)) {
				try {

					JsonObject json = new JsonParser().parse(res).getAsJsonObject();
					boolean isSuccess = json.get("success").getAsBoolean();
					// Expected reply: {"success":true,"data":{"processInstID":..,"taskInstID":..}}
					// or {"success":false,"msg":..}; a missing success or data key throws and
					// shows the generic failure toast.
					if (isSuccess) {
						String processInstanceId = null;
						String taskInstanceId = null;
						JsonObject value = json.get("data").getAsJsonObject();
						if (value.has("processInstID")) {
							processInstanceId = value.get("processInstID").getAsString();
						}
						if (value.has("taskInstID")) {
							taskInstanceId = value.get("taskInstID").getAsString();
						}

						// The task id is null when data has no taskInstID, and is still put in the
						// result.
						Intent mIntent = new Intent();
						mIntent.putExtra("extra_workflow_task_id", taskInstanceId);
						setResult(RESULT_OK, mIntent);
						finish();

						// 更新工作流消息为已读
						WorkflowRejectToListActivity.markTasksRead(processInstanceId);
					} else {
						String msg = json.get("msg").getAsString();
						showCenterToast(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					showCenterToastById(R.string.action_fail);
				}
			} else {
				showCenterToastById(R.string.action_fail);
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the index changes; notifyDataSetChanged redraws every row so the old tick hides and
		// the new one shows.
		selectedIndex = position;
		adapter.notifyDataSetChanged();
	}

	@Override
	public View getItemView(int position, View view, ViewGroup parent) {
		StepViewHolder holder;
		// A new row gets its holder from bindViews; a recycled row reads it back from its tag.
		if (view == null) {
			holder = new StepViewHolder();
			view = inflater.inflate(R.layout.item_workflow_step_list, null);
			bindViews(holder, view);
		} else {
			holder = (StepViewHolder) view.getTag();
		}

		bindItem(position, holder);

		return view;
	}

	@Override
	public void bindItem(int position, StepViewHolder holder) {
		Map<String, Object> task = steps.get(position);
		if (task != null) {
			String name = task.get("taskName") == null ? "" : String.valueOf(task.get("taskName"));
			String person = String.valueOf(task.get("realName") == null ? "" : task.get("realName"));
			// A non-empty logs list replaces the step's realName with every log entry's realName:
			// entries A and B build "A、B、", and the substring drops the trailing separator to give
			// "A、B".
			Object logs = task.get("logs");
			if (logs != null && logs instanceof List) {
				List<Map<String, Object>> list = (List<Map<String, Object>>) logs;
				if (list.size() > 0) {
					person = "";
					for (Map<String, Object> m : list) {
						person += m.get("realName") + "、";
					}
					if (!TextUtils.isEmpty(person)) {
						person = person.substring(0, person.length() - 1);
					}
				}
			}

			// The span starts at name.length(), so for "Review(A、B)" only the part from "(" to the
			// end is drawn gray.
			String contentStr = name + "(" + person + ")";
			SpannableString span = new SpannableString(contentStr);
			span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_color_gray_info)), name.length(), contentStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			holder.stepName.setText(span);

			if (selectedIndex == position) {
				holder.selectedIcon.setVisibility(View.VISIBLE);
			} else {
				holder.selectedIcon.setVisibility(View.INVISIBLE);
			}

			// 编号排序
			if (task.get("seqNo") instanceof Double) {
				// Gson parses a seqNo of 3 as 3.0; the int cast shows "3". Any other type, null
				// included, goes through String.valueOf.
				double d = (Double) task.get("seqNo");
				holder.stepNumber.setText(String.valueOf((int) d));
			} else {
				holder.stepNumber.setText(String.valueOf(task.get("seqNo")));
			}

			// The lines draw the step timeline: the last row uses the long line, the first hides
			// its top line, the last hides its bottom line. A single row matches position 0 first,
			// so its top line is hidden and bottom line shown.
			if (position == steps.size() - 1) {
				holder.shortLine.setVisibility(View.GONE);
				holder.longLine.setVisibility(View.VISIBLE);
			} else {
				holder.shortLine.setVisibility(View.VISIBLE);
				holder.longLine.setVisibility(View.GONE);
			}

			if (position == 0) {
				holder.topLine.setVisibility(View.GONE);
				holder.bottomLine.setVisibility(View.VISIBLE);
			} else if (position == steps.size() - 1) {
				holder.topLine.setVisibility(View.VISIBLE);
				holder.bottomLine.setVisibility(View.GONE);
			} else {
				holder.topLine.setVisibility(View.VISIBLE);
				holder.bottomLine.setVisibility(View.VISIBLE);
			}
		}
	}
}
