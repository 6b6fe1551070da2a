/*
 * Runs a four-page wizard that creates a workflow type: name, form template, approval steps, then
 * description with visibility and copy-to people, and finally posts it to the server. Each page is
 * a fragment in one container pushed onto the back stack. The right title button validates the
 * visible page, saves it into the shared state (draft, workflowRequest and the JSON arrays) and
 * pushes the next page. Back saves the step or description page and pops, or offers to cancel on
 * the first page. Picker and sub-activity results arrive through onNewIntent and onActivityResult;
 * submitWorkflow then sends either workflowRequest or a JSON body built from the same state.
 */
package com.garsadex.pocket.workflow.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.loader.HttpAsyncThread;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.FragmentUtils;
import com.garsadex.pocket.utils.KeyboardUtils2;
import com.garsadex.pocket.workflow.ApprovalPersonPicker;
import com.garsadex.pocket.workflow.base.BaseWorkflowActivity;
import com.garsadex.pocket.workflow.common.WorkflowUrls;
import com.garsadex.pocket.workflow.common.support.ApplyRequestHelper;
import com.garsadex.pocket.workflow.entity.CatalogEntity;
import com.garsadex.pocket.workflow.entity.request.ProcessRequestBuilder;
import com.garsadex.pocket.workflow.entity.response.BaseWorkflowResp;
import com.garsadex.pocket.workflow.http.BaseWorkflowAsyncTask;
import com.garsadex.pocket.workflow.http.WorkflowPostTask;
import com.garsadex.pocket.workflow.manager.edit.EditWorkflowTypeActivity;
import com.garsadex.pocket.workflow.manager.fragment.WorkflowDescFragment;
import com.garsadex.pocket.workflow.manager.fragment.WorkflowNameFragment;
import com.garsadex.pocket.workflow.manager.fragment.WorkflowStepFragment;
import com.garsadex.pocket.workflow.manager.fragment.WorkflowTemplateFragment;
import com.garsadex.pocket.workflow.manager.param.IDName;
import com.garsadex.pocket.workflow.manager.param.WorkflowFormModel;
import com.garsadex.pocket.workflow.manager.param.WorkflowStep;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Public methods such as openUserChooser, openMoreSettings, openClassifyTag, ensureDefaultGroup
 * and the getters are entry points for other code; everything they touch lives in the fields
 * below.
 */
public class CreateWorkflowTypeActivity extends BaseWorkflowActivity {

	private static final String TAG = CreateWorkflowTypeActivity.class.getSimpleName();

	/**
	 * Holds 0 to 3 for the visible page; only the back stack listener writes it, and it
	 * round-trips through the saved instance state.
	 */
	private int titleIndex = 0;
	private StepTitleBar titleBar;

	protected FragmentManager fragmentManager;
	protected WorkflowNameFragment nameFragment;

	protected WorkflowTemplateFragment templateFragment;

	protected WorkflowStepFragment stepFragment;

	protected WorkflowDescFragment descFragment;

	private String workflowName;

	/**
	 * Its fields are what the JSON-body path of submitWorkflow sends; the WorkflowPostTask path
	 * uses workflowRequest instead.
	 */
	protected WorkflowDraft draft = new WorkflowDraft();
	/**
	 * activitiesJson is rebuilt by saveSteps, copytoJson by saveDesc and formDesignJson by
	 * saveTemplate, so buildWorkflowJson always reads whatever the last successful save produced.
	 */
	protected JsonArray activitiesJson = new JsonArray();
	protected JsonArray copytoJson = new JsonArray();
	protected JsonArray formDesignJson = new JsonArray();
	/**
	 * Its param is created in onCreate and also pre-fills the name and step pages when they are
	 * opened.
	 */
	protected ProcessRequestBuilder workflowRequest = new ProcessRequestBuilder();

	/**
	 * groups and contacts keep the chosen departments and people as objects so the chooser can
	 * reopen with them selected; permDepartmentsJson and permUsersJson are the same choices as
	 * sent in the request.
	 */
	protected List<Group> groups = new ArrayList<Group>();
	protected JsonArray permDepartmentsJson = new JsonArray();

	protected List<Contact> contacts = new ArrayList<Contact>();
	protected JsonArray permUsersJson = new JsonArray();

	/**
	 * Set from result 1000; saveTemplate uses it to turn a processTypeId of 0 into 99 when form
	 * data exists.
	 */
	private boolean customFlag = false;
	/**
	 * -1 means no catalog; result 1003 sets it, it is sent as catalogId and passed back to the tag
	 * activity.
	 */
	private long catalogId = -1;

	public String getWorkflowName() {
		return workflowName;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_workflow);
		fragmentManager = getSupportFragmentManager();
		// Registered before the first page is added, so pushing the name page already updates the
		// title bar.
		fragmentManager.addOnBackStackChangedListener(backStackListener);

		titleBar = new StepTitleBar(this);
		// The listener must be set before createView, because createView hands the stored
		// clickListener to TitleBar.create; setting it afterwards would not reach the view.
		titleBar.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.view_title_left:
						onLeftTitleBtnClick(v);
						break;
					case R.id.view_title_right:
						onRightTitleBtnClick(v);
						break;
					default:
						break;
				}
			}
		});

		titleBar.createView();

		// A fresh start pushes the name page; after recreation the fragment manager already holds
		// the pages.
		if (savedInstanceState == null) {
			addNameFragment();
		} else {
			// The fragment manager restored the pages: take back those results go to, and show the visible one's title.
			templateFragment = (WorkflowTemplateFragment) fragmentManager.findFragmentByTag(WorkflowTemplateFragment.class.getSimpleName());
			descFragment = (WorkflowDescFragment) fragmentManager.findFragmentByTag(WorkflowDescFragment.class.getSimpleName());
			// Called by hand because restoring fragments does not count as a back stack change, so
			// the title would otherwise stay at its initial text.
			backStackListener.onBackStackChanged();
		}
		// The param must exist before onRestoreInstanceState, which the framework calls after
		// onCreate and which writes the saved name into it.
		workflowRequest.param = new WorkflowFormModel();
		// These defaults are what openMoreSettings sends to the settings page the first time.
		draft.allowSkip = 1;
		draft.addApproval = 0;

	}

	/**
	 * The name page is pushed with add and onto the back stack, so a back stack count of 1 means
	 * the wizard is on its first page; handleBack relies on that.
	 */
	private void addNameFragment() {
		Bundle bundle = new Bundle();
		bundle.putString(EditWorkflowTypeActivity.EditType.EDIT_NAME.toString(), workflowRequest.param.getSubject());
		nameFragment = WorkflowNameFragment.newInstance(bundle);
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
		ft.add(R.id.fragmentContent, nameFragment, WorkflowNameFragment.class.getSimpleName());
		ft.addToBackStack(null);
		FragmentUtils.commit(ft);
	}

	private void addTemplateFragment() {
		Bundle bundle = new Bundle();
		// Passes the current form design and template id so returning to this page shows the
		// earlier choice; templateFragment is kept so result 1000 can reach it.
		bundle.putString("extra_option_setting", formDesignJson.toString());
		bundle.putString("extra_process_type_id", draft.processTypeId + "");
		templateFragment = WorkflowTemplateFragment.newInstance(bundle);
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
		ft.replace(R.id.fragmentContent, templateFragment, WorkflowTemplateFragment.class.getSimpleName());
		ft.addToBackStack(null);
		FragmentUtils.commit(ft);
	}

	private void addStepFragment() {
		Bundle bundle = new Bundle();
		// Pre-fills the page with steps saved earlier, either by saveSteps or by handleBack.
		bundle.putParcelableArrayList(EditWorkflowTypeActivity.EditType.EDIT_STEP.toString(), (ArrayList) workflowRequest.param.getSteps());
		stepFragment = WorkflowStepFragment.newInstance(bundle);
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
		ft.replace(R.id.fragmentContent, stepFragment, WorkflowStepFragment.class.getSimpleName());
		ft.addToBackStack(null);
		FragmentUtils.commit(ft);
	}

	private void addDescFragment() {
		// descFragment is kept because result 1003 and refreshPermissionText write to it directly.
		descFragment = WorkflowDescFragment.newInstance(new Bundle());
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
		ft.replace(R.id.fragmentContent, descFragment, WorkflowDescFragment.class.getSimpleName());
		ft.addToBackStack(null);
		FragmentUtils.commit(ft);
	}

	public void onLeftTitleBtnClick(View v) {
		handleBack();
	}

	@Override
	public void onBackPressed() {
		handleBack();
	}

	private void handleBack() {
		// Example: on the description page the count is 4, so its values are saved and the pop
		// leaves count 3 with the step page visible; with count 1 only the cancel dialog can end
		// the wizard.
		if (fragmentManager.getBackStackEntryCount() > 1) {

			KeyboardUtils2.hideKeyboard(this);

			// 保存当前FRAGMENT中的值
			Fragment frag = fragmentManager.findFragmentById(R.id.fragmentContent);
			// frag是否为第1步:业务名称设置
			if (frag != null && frag instanceof WorkflowNameFragment) {
				// 已在下一步时保存
			}

			// frag是否为第2步:表单设置
			else if (frag != null && frag instanceof WorkflowTemplateFragment) {
				// 已在下一步时保存
			}

			// frag是否为第3步:审批步骤
			else if (frag != null && frag instanceof WorkflowStepFragment) {
				// Name and template are saved only when moving forward, but steps and description
				// are also kept on back so going forward again shows them; a null list empties the
				// saved steps.
				List<WorkflowStep> selectedList = ((WorkflowStepFragment) frag).getSteps();
				if (selectedList != null) {
					workflowRequest.param.clearSteps();
					workflowRequest.param.addSteps(selectedList);
				} else {
					workflowRequest.param.clearSteps();
				}
			}

			// frag是否为第4步:业务描述
			else if (frag != null && frag instanceof WorkflowDescFragment) {
				// Only the request and draft are updated here; copytoJson changes only in
				// saveDesc.
				ProcessRequestBuilder des = ((WorkflowDescFragment) frag).buildRequest();
				draft.desc = des.param.getComment();
				workflowRequest.param.setComment(des.param.getComment());
				workflowRequest.param.setFormData(des.param.getFormData());
				workflowRequest.param.clearExecutors();
				workflowRequest.param.addExecutors(des.param.getExecutors());
			}

			// 出栈
			fragmentManager.popBackStackImmediate();

		} else {

			showCancelCreateDialog();
		}
	}

	/**
	 * Yes closes the dialog and finishes the activity; no only closes the dialog.
	 */
	private void showCancelCreateDialog() {
		final MoaAlertDialog dialog = new MoaAlertDialog(this);
		dialog.setMessage(getString(R.string.is_cancel_create));
		dialog.setPositiveText(getString(R.string.yes));
		dialog.setNegativeText(getString(R.string.no));
		dialog.setPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismissDialog();
				finish();
				ActivityUtils.onActivityFinish(CreateWorkflowTypeActivity.this);
			}
		});
		dialog.setNegativeListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismissDialog();
			}
		});
		dialog.showDialog();
	}

	/**
	 * Each page must pass its check and its save before the next page is pushed; a failure shows a
	 * toast and leaves the wizard where it is.
	 */
	public void onRightTitleBtnClick(View v) {

		KeyboardUtils2.hideKeyboard(this);

		Fragment frag = fragmentManager.findFragmentById(R.id.fragmentContent);

		// frag是否为第1步:业务名称设置
		if (frag != null && frag instanceof WorkflowNameFragment) {
			WorkflowNameFragment nameFrag = (WorkflowNameFragment) frag;

			// step1
			if (nameFrag.isNameValid()) {
				saveName(nameFrag);
				addTemplateFragment();
			} else {
				showCenterToastById(R.string.less_two_text);
			}

		}

		// frag是否为第2步:表单设置
		else if (frag != null && frag instanceof WorkflowTemplateFragment) {
			boolean flag = saveTemplate((WorkflowTemplateFragment) frag);
			if (flag) {
				addStepFragment();
			} else {
				showCenterToastById(R.string.action_fail);
			}
		}

		// frag是否为第3步:审批步骤
		else if (frag != null && frag instanceof WorkflowStepFragment) {
			WorkflowStepFragment stepFrag = (WorkflowStepFragment) frag;
			// A step page with no steps cannot move on, whatever the save would return.
			if (stepFrag.hasSteps()) {
				boolean flag = saveSteps(stepFrag);
				if (flag) {
					addDescFragment();
				} else {
					showCenterToastById(R.string.action_fail);
				}
			} else {
				showCenterToastById(R.string.add_step);
			}
		}
		// frag是否为第4步:业务描述
		else if (frag != null && frag instanceof WorkflowDescFragment) {
			// step4
			boolean flag = saveDesc((WorkflowDescFragment) frag);
			if (flag) {
				// The name must still be set at submit time; showProgress comes first because
				// later failures reuse the same progress dialog to show their message.
				if (draft != null && !TextUtils.isEmpty(draft.name)) {
					showProgress(R.string.im_group_creating);
					submitWorkflow();
				} else {
					showCenterToastById(R.string.input_workflow_name_hint2);
				}
			} else {
				showCenterToastById(R.string.action_fail);
			}

		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Picker results arrive here as new intents. Because the request_code 1002 branch is
		// tested first, such an intent never reaches the two branches below even if its other
		// extras match them.
		int requestCode = intent.getIntExtra("request_code", 0);
		if (1002 == requestCode) {
			int typeInt = intent.getIntExtra("has_choose_type", 0);
			if (1 == typeInt) {
				// Copies the chooser's contacts into the step page without clearing the chooser,
				// unlike the third branch.
				List<Contact> selected = new ArrayList<Contact>();
				List<Contact> contacts = MoaApplication.getInstance2().getRosterChooser().getContacts();
				selected.addAll(contacts);
				AppLogger.info("", "select:" + gson.toJson(selected));
				Fragment frag = fragmentManager.findFragmentById(R.id.fragmentContent);
				if (frag instanceof WorkflowStepFragment) {
					((WorkflowStepFragment) frag).setContacts(selected);
				}

			}
		} else if (null != intent && 13 == intent.getIntExtra("extension_tag", 0)) {
			loadChooserSelection(intent);
		} else if (null != intent && 1 == intent.getIntExtra("has_choose_type", -1)) {
			Fragment frag = fragmentManager.findFragmentById(R.id.fragmentContent);
			if (frag instanceof WorkflowStepFragment) {
				List<Contact> selectedContacts = new ArrayList<Contact>();

				// The selection is copied into a new list before the chooser is cleared, and what
				// the page receives depends on which page is visible.
				List<Contact> selected = MoaApplication.getInstance2().getRosterChooser().getContacts();
				if (selected != null) {
					selectedContacts.addAll(selected);
				}
				MoaApplication.getInstance2().getRosterChooser().clear();

				// An empty selection is passed to the step page as null rather than as an empty
				// list.
				if (selectedContacts != null && selectedContacts.size() > 0) {
					((WorkflowStepFragment) frag).setContacts(selectedContacts);
				} else {
					((WorkflowStepFragment) frag).setContacts((List<Contact>) null);
				}
			} else if (frag instanceof WorkflowDescFragment) {
				List<Contact> selectedContacts = new ArrayList<Contact>();

				List<Contact> selected = MoaApplication.getInstance2().getRosterChooser().getContacts();
				if (selected != null) {
					selectedContacts.addAll(selected);
				}
				MoaApplication.getInstance2().getRosterChooser().clear();
				if (selectedContacts != null) {
					((WorkflowDescFragment) frag).setCcContacts(selectedContacts);
				}
			}
		} else {
			AppLogger.info("tag_view", "add contact failure");
		}

	}

	public ProcessRequestBuilder getWorkflowRequest() {
		return workflowRequest;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored entirely.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 1000:// 表单设置
					try {
						// customFlag ends false when the option string is empty, does not parse,
						// or is an empty array such as "[]"; the raw string is still handed to the
						// template page in every case.
						customFlag = data.getBooleanExtra("custom_flag", false);
						String optionStr = data.getStringExtra("extra_option_setting");
						JsonArray jsonArr = null;
						try {
							if (TextUtils.isEmpty(optionStr)) {
								customFlag = false;
							} else {
								JsonParser parser = new JsonParser();
								JsonElement elem = parser.parse(optionStr);
								jsonArr = elem.getAsJsonArray();
								if (jsonArr == null || jsonArr.size() <= 0) {
									customFlag = false;
								}
							}
						} catch (Exception e1) {
							e1.printStackTrace();
							customFlag = false;
						}

						if (templateFragment != null) {
							templateFragment.setOptionSettings(optionStr);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
				case 1001:// 更多设置
					if (null != data) {
						// Missing extras fall back to 1 and 0, and both values are mirrored into
						// the request's design and status.
						draft.allowSkip = data.getIntExtra("workflow_allow_skip", 1);
						draft.addApproval = data.getIntExtra("workflow_add_sign", 0);
						workflowRequest.param.setDesign(draft.allowSkip);
						workflowRequest.param.setStatus(draft.addApproval);
					}
					break;
				case 1003://业务归档
					if (data != null) {
						long id = data.getLongExtra("classify_tag_id", -1L);
						String tag = data.getStringExtra("classify_tag_key");
						// An empty tag or the no-title string clears the catalog: catalogId and
						// revision go back to -1.
						if (TextUtils.isEmpty(tag) || tag.equals(getString(R.string.no_title))){
							descFragment.setClassifyTag("");
							catalogId = -1L;
							workflowRequest.param.setCatalog(null);
							workflowRequest.param.setRevision(-1L);
						} else {
							CatalogEntity catalog = new CatalogEntity();
							catalog.catalogName = tag;
							// The returned id is stored both as the request revision and as
							// catalogId for the JSON body.
							workflowRequest.param.setRevision(id);
							workflowRequest.param.setCatalog(catalog);
							catalogId = id;
							descFragment.setClassifyTag(tag);
						}

					}
					break;
				case 1092:// 联系人
					// The step page's contacts are replaced by a one-element list, or an empty
					// list if the contact is null.
					if (data != null && data.hasExtra("extra_result_contact")) {
						Contact contact = data.getParcelableExtra("extra_result_contact");
						AppLogger.info("", "select:" + gson.toJson(contact));
						Fragment frag = fragmentManager.findFragmentById(R.id.fragmentContent);
						if (frag instanceof WorkflowStepFragment) {
							ArrayList<Contact> tmp = new ArrayList<Contact>();
							if (contact != null) {
								tmp.add(contact);
							}
							((WorkflowStepFragment) frag).setContacts(tmp);
						}
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Wraps the current formDesignJson under "data" with an empty formId and design "1"; it is
	 * called only from buildWorkflowJson.
	 */
	public JsonObject buildFormDesign() {
		JsonObject json = new JsonObject();
		json.addProperty("formId", "");
		json.addProperty("design", "1");
		json.add("data", formDesignJson);

		return json;
	}

	/**
	 * Produces {"data": {...}}, where the arrays hold the results of the last saves and catalogId
	 * is -1 when no catalog was chosen.
	 */
	public JsonObject buildWorkflowJson() {
		// 提交的服务端数据
		JsonObject workflowJson = new JsonObject();
		workflowJson.addProperty("id", "");
		workflowJson.addProperty("name", draft.name);
		workflowJson.addProperty("desc", draft.desc);
		workflowJson.addProperty("catalogId", catalogId);
		workflowJson.addProperty("allowSkip", draft.allowSkip);
		workflowJson.addProperty("addApproval", draft.addApproval);
		workflowJson.addProperty("status", "0");
		workflowJson.addProperty("processTypeId", draft.processTypeId);
		workflowJson.add("activities", activitiesJson);
		workflowJson.add("perm-departments", permDepartmentsJson);
		workflowJson.add("perm-users", permUsersJson);
		workflowJson.add("copyto", copytoJson);
		workflowJson.add("formDesign", buildFormDesign());

		JsonObject body = new JsonObject();
		body.add("data", workflowJson);
		return body;
	}

	/**
	 * The string comparison is true only when processTypeId is 0. Example: template id 0 with
	 * customFlag false goes to WorkflowPostTask, while id 0 with customFlag and a non-empty form
	 * became 99 in saveTemplate and takes the JSON-body path. Both paths post to the same URL.
	 */
	public void submitWorkflow() {

		String requestParams = ", temp=" + draft;

		if (draft != null) {
			requestParams += ", temp.name=" + draft.name;
		}

		AppLogger.info("tag_data_api", "createWorkflow-->" + "workflowName=" + workflowName + requestParams + "\n");

		if ("0".equals("" + draft.processTypeId)) {
			workflowRequest.param.setSubject(workflowName);
			workflowRequest.param.setNote(draft.processTypeId + "");
			// The permission arrays go along with the request because workflowRequest has no field
			// for them.
			BaseWorkflowAsyncTask task = new WorkflowPostTask(WorkflowUrls.saveProcDefUrl(), workflowRequest, permDepartmentsJson, permUsersJson);
			task.setCallback(submitCallback).execute();

		} else {
			JsonObject body = buildWorkflowJson();
			postWorkflow(body.toString());
		}
	}

	/**
	 * Skips work once the activity is finishing or destroyed, and calls onRefresh first. On
	 * success it opens the list with CLEAR_TOP and SINGLE_TOP, so an existing list instance is
	 * brought forward and the activities above it close; failures put the server message or
	 * action_fail into the progress dialog.
	 */
	private BaseWorkflowAsyncTask.OnResultListener submitCallback = new BaseWorkflowAsyncTask.OnResultListener() {

		@Override
		public void onResult(Object result) {
			if (isFinishing() || isActivityDestroyed()) {
				return;
			}
			onRefresh();
			if (null != result && result instanceof BaseWorkflowResp) {
				BaseWorkflowResp resp = (BaseWorkflowResp) result;
				if (resp.success) {
					Intent intent = new Intent(CreateWorkflowTypeActivity.this, WorkflowTypeNewListActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					finish();
					ActivityUtils.onActivityFinish(CreateWorkflowTypeActivity.this);

					onRefresh();
				} else {
					if (!resp.success) {
						updateLoadingMessage(resp.msg);
						showProgressDialog();
					} else {
						onRefresh();
					}
				}
			} else {
				showLoadingResource(R.string.action_fail);
				showProgressDialog();
			}
		}
	};

	/**
	 * The HTTP callback may run off the main thread, so the response is handed to
	 * handleCreateResponse through runOnUiThread after the finishing check. An exception while
	 * building the request is only logged.
	 */
	private void postWorkflow(final String postBody) {
		try {
			AppLogger.info("tag_data_api", "create workflow type params:\n" + postBody + "\n");
			HttpAsyncThread.Builder builder = new HttpAsyncThread.Builder();
			String url = WorkflowUrls.saveProcDefUrl();
			builder.setUrl(url);
			AppLogger.info("tag_data_api", "URL:\n" + url + "\n");
			builder.setMethod(HttpAsyncThread.HttpMethod.POST);
			builder.setPostBody(postBody);
			builder.setCallback(new HttpAsyncThread.Callback() {

				@Override
				public void onStart() {
				}

				@Override
				public void onFinish(final String result) {
					if (isFinishing() || isActivityDestroyed()) {
						return;
					}
					runOnUiThread(new Runnable() {
						public void run() {
							handleCreateResponse(result);
						}
					});
				}

			});
			builder.start();
		} catch (Exception e) {
			AppLogger.info("tag_data_api", "Exception:\n" + e.getMessage() + "\n");
		}
	}

	private void handleCreateResponse(String postResult) {
		// An empty result means the request failed; an unparsable body leaves resp null, and both
		// cases show action_fail.
		if (!TextUtils.isEmpty(postResult)) {
			if (gson == null)
				gson = new Gson();
			BaseWorkflowResp resp = null;
			try {
				resp = gson.fromJson(postResult, BaseWorkflowResp.class);
			} catch (JsonParseException e) {
				AppLogger.info(TAG, Log.getStackTraceString(e));
			}
			if (null == resp) {
				showLoadingResource(R.string.action_fail);
				showProgressDialog();
			} else {
				// Success is handled as in submitCallback, except that onRefresh runs once before
				// the list is opened.
				if (null != resp && resp.success) {
					onRefresh();
					Intent intent = new Intent(CreateWorkflowTypeActivity.this, WorkflowTypeNewListActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					finish();
					ActivityUtils.onActivityFinish(CreateWorkflowTypeActivity.this);
				} else {
					if (null != resp && !resp.success) {
						updateLoadingMessage(resp.msg);
						showProgressDialog();
					} else {
						onRefresh();
					}
				}
			}
		} else {// 为空表示请求接口失败
			showLoadingResource(R.string.action_fail);
			showProgressDialog();
		}
	}

	/**
	 * Shows the dialog again only if it exists and is hidden, so an error message written into it
	 * becomes visible.
	 */
	private void showProgressDialog() {
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	/**
	 * 保存业务名称
	 *
	 * @param nameFrag
	 */
	private void saveName(WorkflowNameFragment nameFrag) {
		// Name goes into both the request subject and the draft, since the two submit paths read
		// different ones.
		workflowName = nameFrag.getNameText();
		workflowRequest.param.setSubject(workflowName);
		draft.name = workflowName;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the name and the title index are written here; other fields start again from their
		// initializers after recreation.
		outState.putCharSequence("workflowName", workflowName);
		outState.putInt("titleIndex", titleIndex);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Depends on onCreate having created workflowRequest.param first.
		workflowName = savedInstanceState.getString("workflowName");
		workflowRequest.param.setSubject(workflowName);
		draft.name = workflowName;
		titleIndex = savedInstanceState.getInt("titleIndex");
	}

	protected FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {

		@Override
		public void onBackStackChanged() {
			// 业务名称
			Fragment frag = fragmentManager.findFragmentById(R.id.fragmentContent);

			if (frag != null) {
				if (frag instanceof WorkflowNameFragment) {
					titleBar.updateForStep(0);
					titleIndex = 0;
				}

				// 业务表单设置
				else if (frag instanceof WorkflowTemplateFragment) {
					titleBar.updateForStep(1);
					titleIndex = 1;
				}

				// 添加审批 - 选定审批人
				else if (frag instanceof WorkflowStepFragment) {
					titleBar.updateForStep(2);
					titleIndex = 2;
				}

				// 业务描述
				else if (frag instanceof WorkflowDescFragment) {
					titleBar.updateForStep(3);
					titleIndex = 3;
				}

			}
		}
	};

	/**
	 * Wraps the shared title bar and switches its three texts as the pages change: cancel on the
	 * first page, previous step after it, and finish instead of next step on the last page.
	 */
	static class StepTitleBar {

		private com.garsadex.pocket.ui.common.TitleBar titleView;
		private View.OnClickListener clickListener;
		private CreateWorkflowTypeActivity activity;

		public StepTitleBar(CreateWorkflowTypeActivity activity) {
			this.activity = activity;
		}

		public void createView() {
			titleView = com.garsadex.pocket.ui.common.TitleBar.create(activity, activity, activity, activity, true, 4,
					R.id.title_container, R.string.fill_workflow_name, clickListener, TextView.class, R.string.cancel, com.garsadex.pocket.ui.common.TitleBar.LEFT_MARKER, TextView.class, R.string.next_step);
		}

		public void setClickListener(View.OnClickListener clickListener) {
			this.clickListener = clickListener;

		}

		/**
		 * Values other than 0 to 3 leave the title bar as it is.
		 */
		public void updateForStep(int stepFlag) {

			if (stepFlag == 0) {
				titleView.setLeftItemResource(0, R.string.cancel);
				titleView.setCenterItemResource(R.string.fill_workflow_name);
				titleView.setRightItemResource(0, R.string.next_step);
				titleView.setStep(0);

			} else if (stepFlag == 1) {
				titleView.setLeftItemResource(0, R.string.pre_step);
				titleView.setCenterItemResource(R.string.select_workflow_template);
				titleView.setRightItemResource(0, R.string.next_step);
				titleView.setStep(1);

			} else if (stepFlag == 2) {
				titleView.setLeftItemResource(0, R.string.pre_step);
				titleView.setCenterItemResource(R.string.create_approval_step);
				titleView.setRightItemResource(0, R.string.next_step);
				titleView.setStep(2);
			}

			else if (stepFlag == 3) {
				titleView.setLeftItemResource(0, R.string.pre_step);
				titleView.setCenterItemResource(R.string.add_workflow_desc);
				titleView.setRightItemResource(0, R.string.finish);
				titleView.setStep(3);
			}
		}
	}

	/*------------------------------------------------业务草稿starts------------------------------------------------*/
	static class WorkflowDraft {

		String name = "";// 业务名称
		String desc = "";// 业务描述
		int allowSkip = 1;//是否允许跳过
		int addApproval = 0;// 是否允许加签
		/**
		 * Stays 0 until saveTemplate runs, and 0 selects the WorkflowPostTask path in
		 * submitWorkflow.
		 */
		int processTypeId;// 表单模板ID
	}

	/*------------------------------------------------业务草稿ends------------------------------------------------*/

	public void loadChooserSelection(Intent data) {
		// Only has_choose_type 1 changes anything. With the all-members flag set, departments
		// become the single {"id":"1","name":"/"} entry and the user list is emptied; otherwise
		// both lists are rebuilt from the picker's pending groups and contacts.
		int chooseType = data.getIntExtra("has_choose_type", 0);
		StringBuffer strBuffer = new StringBuffer();
		if (1 == chooseType) {

			if (MoaApplication.getInstance2().isAllMembersChosen()) {
				JsonObject json = new JsonObject();
				json.addProperty("id", "1");
				json.addProperty("name", "/");
				ApplyRequestHelper.clearArray(permDepartmentsJson);
				permDepartmentsJson.add(json);

				refreshPermissionText();

				// The flag is reset once consumed so the next picker result starts unset.
				MoaApplication.getInstance2().setAllMembersChosen(false);
				groups.clear();
				Group obj = new Group();
				obj.setServerId(1l);
				obj.setName("/");
				groups.add(obj);

				ApplyRequestHelper.clearArray(permUsersJson);
				contacts.clear();

			} else {

				// 部门选择
				List<Group> selectedGroups = MoaApplication.getInstance2().getPendingGroups();
				if (selectedGroups != null) {
					groups.clear();
					groups.addAll(selectedGroups);
				} else {
					groups.clear();
				}

				ApplyRequestHelper.clearArray(permDepartmentsJson);
				if (selectedGroups != null) {
					for (Group group : selectedGroups) {
						if (group != null) {
							JsonObject json = new JsonObject();
							json.addProperty("id", group.serverId + "");
							json.addProperty("name", group.name);
							permDepartmentsJson.add(json);
							strBuffer.append(group.name + ",");
						}
					}
				}
				String groupNames = strBuffer.toString().trim();
				if (!TextUtils.isEmpty(groupNames)) {
					// Removes the trailing comma, for example "A,B," becomes "A,B".
					groupNames = groupNames.substring(0, groupNames.length() - 1);
				}

				// 人员选择
				List<Contact> selected = MoaApplication.getInstance2().getRosterChooser().getContacts();
				System.out.println("getSingleTon().getContacts():" + selected);

				if (selected != null) {
					contacts.clear();
					contacts.addAll(selected);
				} else {
					contacts.clear();
				}

				ApplyRequestHelper.clearArray(permUsersJson);
				if (selected != null) {
					for (Contact contact : selected) {
						if (contact != null) {
							JsonObject json = new JsonObject();
							json.addProperty("id", contact.serverId + "");
							json.addProperty("name", contact.name);
							permUsersJson.add(json);
							strBuffer.append(contact.name + ",");
						}
					}
				}

				String chosenNames = strBuffer.toString().trim();
				if (!TextUtils.isEmpty(chosenNames)) {
					chosenNames = chosenNames.substring(0, chosenNames.length() - 1);
				}

				refreshPermissionText();
				if (selected != null) {
					// Clears the application-held lists after copying; groups and contacts were
					// filled with addAll, so they keep the entries.
					selected.clear();
				}
				if (selectedGroups != null) {
					selectedGroups.clear();
				}
			}
		}
	}

	/**
	 * When no department is chosen, applies the same all-members entry the picker uses, then
	 * refreshes the visible-range text in either case.
	 */
	public void ensureDefaultGroup() {
		if (groups != null && groups.size() == 0) {
			JsonObject json = new JsonObject();
			json.addProperty("id", "1");
			json.addProperty("name", "/");
			ApplyRequestHelper.clearArray(permDepartmentsJson);
			permDepartmentsJson.add(json);
			refreshPermissionText();

			MoaApplication.getInstance2().setAllMembersChosen(false);
			groups.clear();
			Group obj = new Group();
			obj.setServerId(1l);
			obj.setName("/");
			groups.add(obj);
		}
		// 显示选择的
		refreshPermissionText();
	}

	protected void refreshPermissionText() {
		// A first department id of 1 shows the all-members text. Otherwise department names and
		// then user names are joined with a separator string resource, for example departments A
		// and B with user C give A, B, C joined by that separator. With no departments only users
		// are shown, and with neither the text is empty.
		if (permDepartmentsJson != null && permDepartmentsJson.size() > 0) {
			Long value = null;
			try {
				// A missing or non-numeric id leaves value null, and the names are listed instead.
				value = Long.parseLong(permDepartmentsJson.get(0).getAsJsonObject().get("id").getAsString());
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (value != null && value == 1) {
				descFragment.setVisibleRange(getResources().getString(R.string.all_member));
			} else {
				StringBuffer strBuffer = new StringBuffer();
				if (permDepartmentsJson != null) {
					for (JsonElement deparment : permDepartmentsJson) {
						if (deparment != null) {
							JsonElement name = deparment.getAsJsonObject().get("name");
							if (name != null && !name.isJsonNull()) {
								strBuffer.append(name.getAsString() + getString(R.string.xudunhao));
							}
						}
					}
				}

				String deparmentNames = strBuffer.toString().trim();
				if (!TextUtils.isEmpty(deparmentNames)) {
					// Drops the last character to remove the trailing separator.
					deparmentNames = deparmentNames.substring(0, deparmentNames.length() - 1);
				}

				String userNames = joinNames(permUsersJson);
				if (TextUtils.isEmpty(userNames)) {
					descFragment.setVisibleRange(deparmentNames);
				} else {
					descFragment.setVisibleRange(deparmentNames + getString(R.string.xudunhao) + userNames);
				}
			}
		} else {

			if (permUsersJson != null && permUsersJson.size() > 0) {
				descFragment.setVisibleRange(joinNames(permUsersJson));
			} else {
				descFragment.setVisibleRange("");
			}

		}

	}

	/**
	 * Returns "" for a null or empty array; entries without a name are skipped.
	 */
	private String joinNames(JsonArray users) {
		String strRet = "";
		if (users != null && users.size() > 0) {
			StringBuffer strBuffer = new StringBuffer();

			for (JsonElement user : users) {
				if (user != null) {
					JsonElement userName = user.getAsJsonObject().get("name");
					if (userName != null && !userName.isJsonNull()) {
						strBuffer.append(userName.getAsString() + getString(R.string.xudunhao));
					}
				}
			}
			strRet = strBuffer.toString().trim();
			if (!TextUtils.isEmpty(strRet)) {
				strRet = strRet.substring(0, strRet.length() - 1);
			}
		}

		return strRet;
	}

	public void openUserChooser() {
		ChooserParamHolder.Builder builder = new ChooserParamHolder.Builder();
		boolean hasGroupSelected = false;

		// Tells the picker that all members are selected when the first department id is 1, passes
		// the current contacts and groups for preselection, and uses 13 so onNewIntent routes the
		// answer to loadChooserSelection.
		if (permDepartmentsJson.size() > 0) {
			Long value = null;
			try {
				value = Long.parseLong(permDepartmentsJson.get(0).getAsJsonObject().get("id").getAsString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (value != null && value == 1) {
				hasGroupSelected = true;
			}
		}

		ApprovalPersonPicker.openChooser(this, getString(R.string.select_user_and_deparment), hasGroupSelected, contacts, groups, 13);
	}

	/*------------------------------------------------更多设置starts------------------------------------------------*/

	public void openMoreSettings() {
		// Sends the current values so the settings page opens with them; the answer returns as
		// request code 1001.
		Intent intent = new Intent(this, WorkflowMoreSettingActivity.class);
		intent.putExtra("workflow_allow_skip", draft.allowSkip);
		intent.putExtra("workflow_add_sign", draft.addApproval);
		startActivityForResult(intent, 1001);
	}

	/*------------------------------------------------更多设置ends------------------------------------------------*/
	/*------------------------------------------------业务归档starts------------------------------------------------*/
	public void openClassifyTag() {
		// Sends the current catalogId so the tag page can mark it; the answer returns as request
		// code 1003.
		Intent intent = new Intent(this, WorkflowClassifyTagActivity.class);
		intent.putExtra("classify_tag_id", catalogId);
		startActivityForResult(intent, 1003);
	}

	/**
	 * Copies comment, form data and executors into the request and rebuilds copytoJson by turning
	 * the executors into JSON with Gson; any exception returns false, which the caller shows as
	 * action_fail.
	 */
	private boolean saveDesc(WorkflowDescFragment f) {
		boolean flag = true;
		try {
			// 保存业务描述
			ProcessRequestBuilder des = f.buildRequest();

			workflowRequest.param.setComment(des.param.getComment());
			workflowRequest.param.setFormData(des.param.getFormData());
			workflowRequest.param.clearExecutors();
			List<IDName> executors = des.param.getExecutors();
			workflowRequest.param.addExecutors(executors);// 抄送人
			copytoJson = new JsonParser().parse(new Gson().toJson(executors)).getAsJsonArray();

			draft.desc = des.param.getComment();
		} catch (Exception e) {
			flag = false;
			AppLogger.info(TAG, Log.getStackTraceString(e));
		}
		return flag;
	}

	/*------------------------------------------------业务归档ends------------------------------------------------*/

	/**
	 * 保存表单设置信息
	 *
	 * @param f
	 */
	private boolean saveTemplate(WorkflowTemplateFragment f) {
		// A non-numeric selected id makes Integer.valueOf throw, which returns false. Example: id
		// "0", customFlag true and three form items give processTypeId 99; a null form array
		// leaves formDesignJson as it was.
		boolean flag = true;
		try {
			draft.processTypeId = Integer.valueOf(f.getSelectedTypeId());
			JsonArray formData = f.getOptionSettings();
			if (draft.processTypeId == 0) {
				if (customFlag && formData != null && formData.size() > 0) {
					draft.processTypeId = Integer.parseInt("99");
				}
			}
			if (formData != null) {
				ApplyRequestHelper.clearArray(formDesignJson);
				formDesignJson.addAll(formData);
			}
		} catch (Exception e) {
			flag = false;
			AppLogger.info(TAG, Log.getStackTraceString(e));
		}
		return flag;
	}

	/**
	 * 保存审批人相关信息
	 *
	 * @param f
	 */
	private boolean saveSteps(WorkflowStepFragment f) {
		// A null step list changes nothing and still returns true; otherwise the steps replace
		// those in the request and activitiesJson is rebuilt from them with Gson.
		boolean flag = true;
		try {
			if (f.getSteps() != null) {
				workflowRequest.param.clearSteps();
				List<WorkflowStep> steps = f.getSteps();
				workflowRequest.param.addSteps(steps);// 审批步骤
				activitiesJson = new JsonParser().parse(new Gson().toJson(steps)).getAsJsonArray();
			}
		} catch (Exception e) {
			flag = false;
			AppLogger.info(TAG, Log.getStackTraceString(e));
		}
		return flag;
	}

}
