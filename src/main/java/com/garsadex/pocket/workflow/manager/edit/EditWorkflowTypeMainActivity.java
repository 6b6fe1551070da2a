/*
 * Loads one workflow definition from the server by id, lets the user edit its name, description,
 * approval steps, form template, copy-to people, visible range, extra settings and catalog tag
 * through child screens, and then posts the changed definition back or deletes it.
 * loadWorkflowType stores the response's "data" object in workflowData and points the array fields
 * at that object's own arrays. Handlers later clear and refill those arrays in place, so each edit
 * also lands in workflowData. The text snapshot originalJson, taken right after loading, is
 * compared with workflowData.toString() to decide whether finishing submits and whether cancelling
 * asks first. Contacts and groups are looked up from their ids in the background and feed the row
 * texts built by refreshDisplay.
 */
package com.garsadex.pocket.workflow.manager.edit;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.emoji.EmojiJsonLoader;
import com.garsadex.pocket.common.emoji.EmojiReplyParser;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.loader.HttpAsyncThread;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserType;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.roster.activity.chooser.ContactCheckState;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.pojo.WorkStatus;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.roster.service.GroupService2;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.workflow.ApprovalPersonPicker;
import com.garsadex.pocket.workflow.base.BaseWorkflowActivity;
import com.garsadex.pocket.workflow.base.OptionSettingActivity;
import com.garsadex.pocket.workflow.cache.WorkflowTypeManager;
import com.garsadex.pocket.workflow.common.WorkflowUrls;
import com.garsadex.pocket.workflow.common.support.ApplyRequestHelper;
import com.garsadex.pocket.workflow.custom.CustomWorkflowTypeActivity;
import com.garsadex.pocket.workflow.entity.request.DeleteProcessRequest;
import com.garsadex.pocket.workflow.entity.response.BaseWorkflowResp;
import com.garsadex.pocket.workflow.http.BaseWorkflowAsyncTask;
import com.garsadex.pocket.workflow.http.DeleteProcessTask;
import com.garsadex.pocket.workflow.manager.WorkflowClassifyTagActivity;
import com.garsadex.pocket.workflow.manager.WorkflowMoreSettingActivity;
import com.garsadex.pocket.workflow.manager.WorkflowTypeNewListActivity;
import com.garsadex.pocket.workflow.manager.edit.EditWorkflowTypeActivity.EditType;
import com.garsadex.pocket.workflow.manager.optionsetting.AccountOptionSettingActivity;
import com.garsadex.pocket.workflow.manager.optionsetting.ExpensesOptionSettingActivity;
import com.garsadex.pocket.workflow.manager.optionsetting.GoOutOptionSettingActivity;
import com.garsadex.pocket.workflow.manager.optionsetting.LeaveOfficeOptionSettingActivity;
import com.garsadex.pocket.workflow.manager.optionsetting.LeaveOptionSettingActivity;
import com.garsadex.pocket.workflow.manager.optionsetting.NewLeaveOptionSettingActivity;
import com.garsadex.pocket.workflow.manager.optionsetting.NewOverTimeOptionSettingActivity;
import com.garsadex.pocket.workflow.manager.optionsetting.NewTravelOptionSettingActivity;
import com.garsadex.pocket.workflow.manager.optionsetting.OfficeArticleOptionSettingActivity;
import com.garsadex.pocket.workflow.manager.optionsetting.OverTimeOptionSettingActivity;
import com.garsadex.pocket.workflow.manager.optionsetting.RegularWorkOptionSettingActivity;
import com.garsadex.pocket.workflow.manager.optionsetting.TravelOptionSettingActivity;
import com.garsadex.pocket.workflow.manager.optionsetting.UseCarOptionSettingActivity;
import com.garsadex.pocket.workflow.manager.optionsetting.UseSealOptionSettingActivity;
import com.garsadex.pocket.workflow.manager.param.IDName;
import com.garsadex.pocket.workflow.manager.param.WorkflowStep;
import com.garsadex.pocket.workflow.pojo.WorkflowTypeEntity;
import com.garsadex.procuratorate.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EditWorkflowTypeMainActivity extends BaseWorkflowActivity {

	private static final String TAG = EditWorkflowTypeMainActivity.class.getSimpleName();

	/**
	 * Request codes for startActivityForResult, routed in onActivityResult; CODE__SelectUser
	 * instead comes back as the "extension_tag" extra checked in onNewIntent.
	 */
	private static final int CODE_MODIFY_NAME = 0;
	private static final int CODE_MODIFY_DESC = 1;
	private static final int CODE_MODIFY_STEP = 2;
	private static final int CODE_OPTION_SETTING = 3;
	private static final int CODE_OPTION_SETTING_EDIT = 4;
	private static final int CODE__SelectUser = 13;
	private static final int CODE__COPYTO = 178;
	private static final int CODE__MORE_SETTING = 1001;
	private static final int CODE__CLASSIFY_TAG = 2001;

	/**
	 * These arrays start empty. After loading, each one is either replaced by the server's array
	 * or, when the key is missing, added into workflowData, so in either case it is the same
	 * object workflowData serializes.
	 */
	protected JsonArray activities = new JsonArray();
	protected JsonArray copyToArray = new JsonArray();
	protected JsonArray formItems = new JsonArray();
	/**
	 * Set from the same "data" lookup as formItems when the form design has items;
	 * onRightFinishClick compares the two as text.
	 */
	protected JsonArray oldFormItems = new JsonArray();
	protected JsonArray permDepartments = new JsonArray();
	protected JsonArray permUsers = new JsonArray();
	/**
	 * Contacts and groups resolved from the JSON id lists; they drive the copy-to count and the
	 * visible-range text and are handed to the choosers as the current selection.
	 */
	private List<Contact> copyToContacts = new ArrayList<Contact>();
	private List<Group> selectedGroups = new ArrayList<Group>();
	private List<Contact> selectedContacts = new ArrayList<Contact>();
	/**
	 * The "data" object of the load response; stays null until a load succeeds, and most handlers
	 * skip their update while it is null.
	 */
	private JsonObject workflowData;
	private String workflowTypeId;
	/**
	 * Serialized workflowData taken after the load has normalized it; the baseline that both
	 * finish and cancel compare against.
	 */
	private String originalJson;
	private LinearLayout mainLayout;
	private Button deleteButton;
	private TitleBar titleBar;
	private TextImageNormalForm nameForm;
	private TextImageNormalForm templateForm;
	private TextImageNormalForm stepForm;
	private TextImageNormalForm descForm;
	private TextImageNormalForm ccForm;
	private TextImageNormalForm visibleRangeForm;
	private TextImageNormalForm moreSettingForm;
	private TextImageNormalForm classifyTagForm;
	private MoaAlertDialog deleteDialog;
	private MoaAlertDialog giveUpDialog;

	/**
	 * Set by handleCustomFormResult; read when reopening the custom form editor and when
	 * finishing, to decide whether to mark the form design as customized.
	 */
	private boolean useCustomForm = false;
	/**
	 * -1 until a catalog is loaded or a tag is chosen; every change is also written into
	 * workflowData as "catalogId".
	 */
	private long classifyTagId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras are read before the load because the request sends workflowTypeId, and the views
		// are bound before it because the load callback writes into them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_wf_type_main);


		readIntentExtras();
		initUi();

		loadWorkflowType();
	}

	/**
	 * If the extra is missing, workflowTypeId stays null; it is later sent as the processId
	 * parameter and parsed with Long.parseLong when deleting.
	 */
	protected void readIntentExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			workflowTypeId = intent.getStringExtra("extra_workflow_type_id");
		}
	}

	protected void initUi() {
		initTitleBar();
		bindViews();
	}

	/**
	 * One listener serves both title items and dispatches by view id. The finish item is hidden
	 * here and only shown by showLayout after a successful load, so finish cannot run before
	 * workflowData and originalJson exist.
	 */
	protected void initTitleBar() {
		View.OnClickListener lis = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.view_title_left:
					onLeftCancelBtnClick(v);
					break;
				case R.id.view_title_right:
					onRightFinishClick(v);
					break;
				default:
					break;
				}
			}
		};
		titleBar = TitleBar.create(this, this, this, this, R.string.edit_workflow, lis, TextView.class, R.string.title_cancel,
				TitleBar.LEFT_MARKER, TextView.class, R.string.title_finish);
		titleBar.hideRightItem(0);
	}

	/**
	 * Each row opens its own editor. The description row is capped at three lines, with an
	 * ellipsis at the end.
	 */
	protected void bindViews() {
		mainLayout = (LinearLayout) findViewById(R.id.main_layout);

		nameForm = (TextImageNormalForm) findViewById(R.id.tfv_workflow_name);
		templateForm = (TextImageNormalForm) findViewById(R.id.tfv_workflow_template);
		stepForm = (TextImageNormalForm) findViewById(R.id.tfv_approval_step);
		descForm = (TextImageNormalForm) findViewById(R.id.tfv_workflow_desc);
		ccForm = (TextImageNormalForm) findViewById(R.id.tfv_cc_count);
		visibleRangeForm = (TextImageNormalForm) findViewById(R.id.tfv_visible_range);
		moreSettingForm = (TextImageNormalForm) findViewById(R.id.tfv_workflow_more_setting);
		deleteButton = (Button) findViewById(R.id.btn_logout);

		if (descForm.getTvValue() != null) {
			descForm.getTvValue().setMaxLines(3);
			descForm.getTvValue().setEllipsize(TextUtils.TruncateAt.END);
		}

		nameForm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				modifyName(v);
			}
		});

		templateForm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				modifyOptionSetting(v);
			}
		});

		classifyTagForm = (TextImageNormalForm) findViewById(R.id.tfv_classify_tag);
		classifyTagForm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				modifyClassifyTag();
			}
		});

		stepForm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				modifyStep(v);
			}
		});

		descForm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				modifyDesc(v);
			}
		});

		ccForm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectCopyToMembers(v);
			}
		});

		visibleRangeForm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickVisibleRange(v);
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDeleteDialog();
			}
		});

		moreSettingForm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				modifyMoreSetting();
			}
		});
	}

	/**
	 * Sends a GET request with the definition id as processId. On success the callback normalizes
	 * the data, resolves contacts and groups, takes the snapshot and shows the layout.
	 */
	protected void loadWorkflowType() {
		HttpAsyncThread.Builder builder = new HttpAsyncThread.Builder();
		builder.setMethod(HttpAsyncThread.HttpMethod.GET);
		builder.setUrl(WorkflowUrls.loadProcessDefUrl());
		builder.addParam("processId", workflowTypeId);
		builder.setCallback(new HttpAsyncThread.HttpCallback() {

			@Override
			public void onStart() {
				showError("");
			}

			@Override
			public void onFinish(String result) {
				AppLogger.info(TAG, "WorkflowType data is : " + result);
				// The callback touches views and starts dialogs, so a result that arrives after
				// the screen is finishing or destroyed is dropped.
				if (isFinishing() || isActivityDestroyed()) {
					return;
				}

				// An empty response shows the load-failure toast and leaves the main layout
				// hidden.
				if (TextUtils.isEmpty(result)) {
					onRefresh();
					showCenterToastById(R.string.workflow_tip_load_fail);
					return;
				}
				JsonParser parser = new JsonParser();
				JsonObject jsonObj = null;
				// A parse failure is only printed, which leaves jsonObj null; the check below then
				// returns without a toast.
				try {
					jsonObj = parser.parse(result).getAsJsonObject();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A parsed reply whose "success" is missing or false shows the server's "msg"
				// text.
				if (jsonObj == null || !jsonObj.has("success") || !jsonObj.get("success").getAsBoolean()) {
					if (jsonObj != null) {
						onRefresh();
						showCenterToast(jsonObj.get("msg").getAsString());
					}
					return;
				}

				if (jsonObj.has("data")) {
					workflowData = jsonObj.get("data").getAsJsonObject();
				}

				if (workflowData != null) {
					// For each of the four arrays, an existing array is adopted as the field, and
					// a missing one is filled in with the empty field array. Later in-place edits
					// then always reach the JSON that is posted.
					if (workflowData.has("perm-departments")) {
						permDepartments = workflowData.get("perm-departments").getAsJsonArray();
					} else {
						workflowData.add("perm-departments", permDepartments);
					}

					if (workflowData.has("perm-users")) {
						permUsers = workflowData.get("perm-users").getAsJsonArray();
					} else {
						workflowData.add("perm-users", permUsers);
					}

					if (workflowData.has("activities")) {
						activities = workflowData.get("activities").getAsJsonArray();
					} else {
						workflowData.add("activities", activities);
					}

					if (workflowData.has("copyto")) {
						copyToArray = workflowData.get("copyto").getAsJsonArray();
					} else {
						workflowData.add("copyto", copyToArray);
					}

					// "formDesign" arrives as a JSON string and is swapped for the parsed object,
					// so later code can call getAsJsonObject on it. Because the snapshot is taken
					// after this swap, the conversion alone never counts as a change.
					if (workflowData.has("formDesign")) {
						JsonObject jObjFormDesign = parser.parse(workflowData.get("formDesign").getAsString()).getAsJsonObject();
						workflowData.add("formDesign", jObjFormDesign);
						if (jObjFormDesign.has("data")) {
							formItems = jObjFormDesign.get("data").getAsJsonArray();
							oldFormItems = jObjFormDesign.get("data").getAsJsonArray();
						} else {
							jObjFormDesign.add("data", formItems);
						}
					}

					// A catalog name equal to the no_title resource is shown as blank. The catalog
					// id is copied into the top-level "catalogId" key, which
					// handleClassifyTagResult updates later.
					if (workflowData.has("catalog")) {
						JsonObject catalog = workflowData.get("catalog").getAsJsonObject();
						String catalogName = catalog.get("catalogName").getAsString();
						classifyTagId = catalog.get("catalogId").getAsLong();
						if (!TextUtils.isEmpty(catalogName)) {
							if (!catalogName.equals(getString(R.string.no_title))) {
								classifyTagForm.setValue(catalogName);
							} else {
								classifyTagForm.setValue("");
							}
						}
						workflowData.addProperty("catalogId", classifyTagId);
					}

					// These lookups return through callbacks; the code does not wait for them
					// before the refresh below.
					loadContacts(copyToContacts, copyToArray);
					loadContacts(selectedContacts, permUsers);
					loadGroups(permDepartments);

					// Taken after all the normalization above, so only the user's later edits make
					// workflowData differ from it.
					originalJson = workflowData.toString();

					onRefresh();

					refreshDisplay();
					showLayout();
				}
			}
		});
		builder.start();
	}

	/**
	 * Collects the ids as Longs into a set, so duplicates collapse and ids that fail to parse are
	 * skipped. On delivery it replaces the contents of the caller's list, keeping the same list
	 * object; a null result leaves the list unchanged.
	 */
	protected void loadContacts(final List<Contact> contacts, final JsonArray arr) {
		if (arr == null)
			return;

		Set<Long> ids = new HashSet<Long>();
		for (JsonElement jsonElement : arr) {
			try {
				ids.add(Long.parseLong(jsonElement.getAsJsonObject().get("id").getAsString()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		ContactService.loadContacts(ids, new Callback() {
			@Override
			public <T> void deliver(Callback.CallbackInfo<T> callbackInfo) {
				if (callbackInfo == null)
					return;

				List<T> list = callbackInfo.dataList;
				if (list == null)
					return;

				if (contacts != null) {
					contacts.clear();
					contacts.addAll((List<Contact>) list);
				}

			}
		});
	}

	/**
	 * Starts one lookup per group id and skips null, empty or non-numeric ids. Each delivered
	 * Group is appended to selectedGroups without clearing it first, and errors or non-Group data
	 * are ignored.
	 */
	protected void loadGroups(final JsonArray arr) {
		if (arr == null)
			return;
		for (JsonElement element : arr) {
			if (element == null)
				continue;
			try {
				String groupId = element.getAsJsonObject().get("id").getAsString();
				if (TextUtils.isEmpty(groupId))
					continue;
				Long serverId = Long.parseLong(groupId);
				new GroupService2().loadGroup(serverId, new Callback() {
					@Override
					public <T> void deliver(Callback.CallbackInfo<T> callbackInfo) {
						if (callbackInfo == null || callbackInfo.error || callbackInfo.data == null)
							return;
						if (callbackInfo.data instanceof Group) {
							Group group = (Group) callbackInfo.data;
							selectedGroups.add(group);
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs on the UI thread. It reveals the form and the finish item. The template row is hidden
	 * when there is no processTypeId; a value of "0" relabels it with the custom-template label
	 * and a blank value.
	 */
	public void showLayout() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				mainLayout.setVisibility(View.VISIBLE);
				titleBar.showRightItem(0);

				if (workflowData != null) {
					if (workflowData.has("processTypeId")) {
						if (!"0".equals("" + workflowData.get("processTypeId").getAsString())) {
							templateForm.setVisibility(View.VISIBLE);
						} else {
							templateForm.setVisibility(View.VISIBLE);
							templateForm.setName(R.string.template_custom_label);
							templateForm.setValue("");
						}
					} else {
						templateForm.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	/**
	 * Rebuilds every row's text from workflowData and the resolved lists. It posts to the UI
	 * thread because the HTTP callback calls it too.
	 */
	protected void refreshDisplay() {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				{
					if (workflowData != null) {
						String name = workflowData.has("name") ? workflowData.get("name").getAsString() : "";
						nameForm.setValue(name);
						// When the first department id is 1, the row shows the all-members text.
						// Otherwise it lists the non-deleted group names, then the contact names
						// from joinContactNames, joined by the R.string.xudunhao separator.
						if (permDepartments != null && permDepartments.size() > 0) {
							Long departmentId = null;
							try {
								departmentId = Long.parseLong(permDepartments.get(0).getAsJsonObject().get("id").getAsString());
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (departmentId != null && departmentId == 1) {
								visibleRangeForm.setValue(R.string.all_member);
							} else {
								StringBuffer sb = new StringBuffer();
								if (selectedGroups != null) {
									for (Group g : selectedGroups) {
										if (g != null && g.isDelete == IsDelete.NO) {
											sb.append(g.name + getString(R.string.xudunhao));
										}
									}
								}
								String tempSB = sb.toString().trim();

								String trimDepartmentNames = tempSB;
								if (!TextUtils.isEmpty(tempSB)) {
									// The loop appends a separator after every name; cutting one
									// character off the end removes the one after the last name.
									trimDepartmentNames = tempSB.substring(0, tempSB.length() - 1);
								}

								String trimPersonNames = joinContactNames(selectedContacts);
								if (TextUtils.isEmpty(trimPersonNames)) {
									visibleRangeForm.setValue(trimDepartmentNames);
								} else {
									visibleRangeForm.setValue(trimDepartmentNames + getString(R.string.xudunhao) + trimPersonNames);
								}
							}
						} else if (selectedGroups != null) {
							visibleRangeForm.setValue(joinContactNames(selectedContacts));
						} else {
							visibleRangeForm.setValue("");
						}
						if (activities != null) {
							// The step count is the number of entries in activities; for example,
							// 3 entries are formatted through step_count with the value 3.
							stepForm.setValue(getString(R.string.step_count, activities.size()));
						} else {
							stepForm.setValue(getString(R.string.step_count, 0));
						}

						// The description is turned into emoji markup and then into spans before
						// being shown; a missing "desc" becomes an empty string.
						SpannableStringBuilder desc = EmojiReplyParser.buildEmojiSpans(
								EmojiJsonLoader.toEmojiMarkup(workflowData.has("desc") ? workflowData.get("desc").getAsString() : ""),
								EditWorkflowTypeMainActivity.this, true);

						descForm.setValue(desc);

						{
							// Shows the count followed by the person suffix, so 3 copy-to contacts
							// display as "3" plus R.string.person.
							if (copyToContacts != null) {
								ccForm.setValue(copyToContacts.size() + getString(R.string.person));
							} else {
								ccForm.setValue("0" + getString(R.string.person));
							}
						}

						if (workflowData.has("status")) {
							workflowData.get("status").getAsInt();
						}

						updateTemplateName();

					}
				}
			}
		});
	}

	/**
	 * Joins the names of contacts that are not null, not deleted and not in LEAVE status, with the
	 * separator resource. A null or empty list, or one where every contact is filtered out, gives
	 * "".
	 */
	private String joinContactNames(List<Contact> contacts) {
		String names;
		if (contacts != null && contacts.size() > 0) {
			StringBuffer sb = new StringBuffer();
			for (Contact c : contacts) {
				if (c != null && c.isDelete != IsDelete.YES && c.workStatus != WorkStatus.LEAVE) {
					sb.append(c.name + getString(R.string.xudunhao));
				}
			}
			names = sb.toString().trim();
			if (!TextUtils.isEmpty(names)) {
				names = names.substring(0, names.length() - 1);
			}
		} else {
			names = "";
		}
		return names;
	}

	/**
	 * Maps the integer processTypeId to a template label, and some ids share a label (14 and 3, 4
	 * and 9). Ids 99 and 0 switch the row to the custom label with a blank value, and any other id
	 * leaves the row as it is.
	 */
	private void updateTemplateName() {
		if (workflowData != null && workflowData.has("processTypeId")) {
			String processTypeId = "" + workflowData.get("processTypeId").getAsInt();
			if ("14".equals(processTypeId)) {
				templateForm.setValue(getString(R.string.template_leave));
			} else if ("3".equals(processTypeId)) {
				templateForm.setValue(getString(R.string.template_leave));
			} else if ("4".equals(processTypeId) || "9".equals(processTypeId)) {
				templateForm.setValue(getString(R.string.template_overtime));
			} else if ("6".equals(processTypeId)) {
				templateForm.setValue(getString(R.string.template_travel));
			} else if ("10".equals(processTypeId)) {
				templateForm.setValue(getString(R.string.template_chuchai));
			} else if ("5".equals(processTypeId)) {
				templateForm.setValue(getString(R.string.template_account));
			} else if ("11".equals(processTypeId)) {
				templateForm.setValue(getString(R.string.template_expenses));
			} else if ("12".equals(processTypeId)) {
				templateForm.setValue(getString(R.string.template_goout));
			} else if ("15".equals(processTypeId)) {
				templateForm.setValue(getString(R.string.template_office_article));
			} else if ("19".equals(processTypeId)) {
				templateForm.setValue(getString(R.string.template_leave_office));
			} else if ("18".equals(processTypeId)) {
				templateForm.setValue(getString(R.string.template_regular_work));
			} else if ("17".equals(processTypeId)) {
				templateForm.setValue(getString(R.string.template_use_car));
			} else if ("16".equals(processTypeId)) {
				templateForm.setValue(getString(R.string.template_use_seal));
			} else if ("99".equals(processTypeId)) {
				templateForm.setName(getString(R.string.template_custom_label));
				templateForm.setValue("");
			} else if ("0".equals(processTypeId)) {
				templateForm.setName(getString(R.string.template_custom_label));
				templateForm.setValue("");
			}
		}
	}

	/**
	 * The chooser screens return here instead of through onActivityResult. An extension_tag equal
	 * to CODE__SelectUser carries the visible-range selection; any other intent with
	 * has_choose_type 1 carries the copy-to selection from the application-wide roster chooser.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		if (intent != null) {
			int extension_tag = intent.getIntExtra("extension_tag", 0);
			if (extension_tag == CODE__SelectUser) {
				handleChooseResult(intent);
			} else {
				try {
					if (intent != null && intent.getIntExtra("has_choose_type", -1) == 1) {
						List<Contact> selected = new ArrayList<Contact>();
						// The selection is copied into a new list before the shared chooser is
						// cleared, so the result does not depend on what clear does to the list it
						// returned.
						List<Contact> list = MoaApplication.getInstance2().getRosterChooser().getSelectedContacts();
						if (list != null) {
							selected.addAll(list);
						}
						MoaApplication.getInstance2().getRosterChooser().clear();
						{
							copyToContacts.clear();
							copyToContacts.addAll(selected);
							// Contacts become id/realname pairs, go through Gson to text and are
							// parsed back into a JsonArray. copyToArray is then refilled in place,
							// so workflowData's "copyto" entry follows.
							List<IDName> l = toIdNames(selected);
							if (l != null) {
								String string = new Gson().toJson(l);
								JsonParser parser = new JsonParser();
								JsonArray copyToArrayNow = parser.parse(string).getAsJsonArray();
								if (copyToArrayNow != null) {
									ApplyRequestHelper.clearArray(copyToArray);
									copyToArray.addAll(copyToArrayNow);
								} else {
									ApplyRequestHelper.clearArray(copyToArray);
								}
							}

							refreshDisplay();
						}
					} else {
						AppLogger.info("tag_view", "add copytos failure");
						return;
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * Only the request code is checked here; each handler checks resultCode and the data intent
	 * itself.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case CODE_MODIFY_NAME:
			handleNameResult(requestCode, resultCode, data);
			break;
		case CODE_MODIFY_DESC:
			handleDescResult(requestCode, resultCode, data);
			break;
		case CODE_MODIFY_STEP:
			handleStepResult(requestCode, resultCode, data);
			break;
		case CODE_OPTION_SETTING:
			handleOptionSettingResult(requestCode, resultCode, data);
			break;
		case CODE_OPTION_SETTING_EDIT:
			handleCustomFormResult(requestCode, resultCode, data);
			break;
		case CODE__COPYTO:
			handleCopyToResult(requestCode, resultCode, data);
			break;
		case CODE__MORE_SETTING:
			handleMoreSettingResult(requestCode, resultCode, data);
			break;
		case CODE__CLASSIFY_TAG:
			handleClassifyTagResult(requestCode, resultCode, data);
			break;
		default:
			AppLogger.info(TAG, "illegal argument requestCode");
		}
	}

	/**
	 * A missing tag id extra becomes -1. A tag key that is empty or equal to no_title is shown as
	 * blank.
	 */
	private void handleClassifyTagResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		classifyTagId = data.getLongExtra("classify_tag_id", -1);
		String classifyTagKey = data.getStringExtra("classify_tag_key");
		if (!TextUtils.isEmpty(classifyTagKey) && !classifyTagKey.equals(getString(R.string.no_title))) {
			classifyTagForm.setValue(classifyTagKey);
		} else {
			classifyTagForm.setValue("");
		}
		if (workflowData != null) {
			workflowData.addProperty("catalogId", classifyTagId);
			refreshDisplay();
		}
	}

	private void handleNameResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null) {
			String name = data.getStringExtra(EditType.EDIT_NAME.toString());
			if (workflowData != null) {
				workflowData.addProperty("name", name);
				refreshDisplay();
			}
		}
	}

	/**
	 * The defaults of 1 and 0 match the ones modifyMoreSetting sends. The display is not refreshed
	 * because no row shows these two values.
	 */
	private void handleMoreSettingResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null) {
			int skipOriginal = data.getIntExtra("workflow_allow_skip", 1);
			int closeAddSign = data.getIntExtra("workflow_add_sign", 0);
			if (workflowData != null) {
				workflowData.addProperty("allowSkip", skipOriginal);
				workflowData.addProperty("addApproval", closeAddSign);
			}
		}
	}

	/**
	 * An empty result clears formItems. Otherwise the parsed array replaces its contents in place,
	 * so the posted form design picks up the edit.
	 */
	private void handleOptionSettingResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null) {
			String items = data.getStringExtra("extra_option_setting");
			if (!TextUtils.isEmpty(items)) {
				JsonParser parser = new JsonParser();
				JsonArray json = parser.parse(items).getAsJsonArray();
				if (json != null) {
					ApplyRequestHelper.clearArray(formItems);
					formItems.addAll(json);
				}
			} else {
				ApplyRequestHelper.clearArray(formItems);
			}
		}
	}

	/**
	 * Only a returned array with more than one item replaces formItems. useCustomForm becomes true
	 * only when workflowData has a form design and such an array came back; for example, a
	 * one-item array leaves formItems unchanged and sets the flag to false.
	 */
	private void handleCustomFormResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null) {
			String items = data.getStringExtra("extra_option_setting");
			JsonArray array = null;
			if (!TextUtils.isEmpty(items)) {
				JsonParser parser = new JsonParser();
				array = parser.parse(items).getAsJsonArray();
				if (array != null && array.size() > 1) {
					ApplyRequestHelper.clearArray(formItems);
					formItems.addAll(array);
				}
			}
			if (workflowData.has("formDesign") && !TextUtils.isEmpty(items) && (array != null && array.size() > 1)) {
				useCustomForm = true;
			} else {
				useCustomForm = false;
			}
		}
	}

	/**
	 * The returned WorkflowStep list is serialized by Gson and parsed back into JSON, then refills
	 * activities in place. A null list leaves the steps as they were.
	 */
	private void handleStepResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null) {
			ArrayList<WorkflowStep> steps = data.getParcelableArrayListExtra(EditType.EDIT_STEP.toString());
			AppLogger.info("Workflow", "handleModifyStep,activities:" + new Gson().toJson(steps));
			if (steps != null) {
				try {
					String string = new Gson().toJson(steps);
					JsonParser parser = new JsonParser();
					JsonArray newActivities = parser.parse(string).getAsJsonArray();
					if (newActivities != null) {
						ApplyRequestHelper.clearArray(activities);
						activities.addAll(newActivities);
					} else {
						ApplyRequestHelper.clearArray(activities);
					}

					refreshDisplay();
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void handleDescResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null) {
			String desc = data.getStringExtra(EditType.EDIT_DESC.toString());
			if (workflowData != null) {
				workflowData.addProperty("desc", desc);
				refreshDisplay();
			}
		}
	}

	/**
	 * A non-null list replaces copyToContacts and refills copyToArray with id/realname pairs; a
	 * null list only clears copyToArray.
	 */
	private void handleCopyToResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null) {
			ArrayList<Contact> copytoContacts = data.getParcelableArrayListExtra("extra_copyto_member");
			{
				if (copytoContacts != null) {
					this.copyToContacts.clear();
					this.copyToContacts.addAll(copytoContacts);
					List<IDName> l = toIdNames(copytoContacts);
					if (l != null) {
						String string = new Gson().toJson(l);
						JsonParser parser = new JsonParser();
						JsonArray copyToArrayNow = parser.parse(string).getAsJsonArray();
						ApplyRequestHelper.clearArray(copyToArray);
						copyToArray.addAll(copyToArrayNow);
					}
				} else {
					ApplyRequestHelper.clearArray(copyToArray);
				}
				refreshDisplay();
			}
		}
	}

	/**
	 * Runs only after showLayout has revealed the finish item. For processTypeId 0 it may mark the
	 * form design as customized, and then it submits only if the serialized data differs from the
	 * snapshot. Because the mark is written into workflowData before that test, marking alone
	 * counts as a change.
	 */
	public void onRightFinishClick(View v) {
		String newData = workflowData == null ? "" : workflowData.toString();
		AppLogger.info("Workflow", "EditWorkflowTypeMainActivity-->onRightFinishClick:\n\n newdata:" + newData + "olddata:"
				+ originalJson.toString());

		// Custom workflow: flag the form design as customized when its items were edited
		if (workflowData.has("processTypeId") && "0".equals("" + workflowData.get("processTypeId").getAsInt())) {
			try {
				JsonObject jObjFormDesign = null;
				// The first of three independent triggers for the mark: the custom editor returned
				// a list of more than one item.
				if (workflowData.has("formDesign") && formItems != null && formItems.size() > 1) {
					jObjFormDesign = workflowData.get("formDesign").getAsJsonObject();
					if (useCustomForm) {
						jObjFormDesign.addProperty("useCustm", 1);
						AppLogger.info(TAG, "jObjFormDesign=" + jObjFormDesign);
					}
				}
				if (oldFormItems != null && formItems != null) {
					if (oldFormItems.isJsonArray() && formItems.isJsonArray()) {
						// The second trigger: more than one item whose text differs from
						// oldFormItems.
						if (formItems.size() > 1 && !oldFormItems.toString().equals(formItems.toString())) {
							jObjFormDesign.addProperty("useCustm", 1);
							AppLogger.info(TAG, "jObjFormDesign=" + jObjFormDesign);
						}
					}
					AppLogger.info(TAG, "jArrFormItems=" + formItems + "\n jArrFormItemsOld=" + oldFormItems);
				}
				if (formItems != null && formItems.size() > 0) {
					JsonElement jEle = formItems.get(0);
					if (jEle != null && jEle instanceof JsonObject) {
						JsonObject jObj = (JsonObject) jEle;
						if (jObj.has("id")) {
							try {
								int firstItemId = jObj.get("id").getAsInt();
								// The third trigger: the first item's id, for example 10000, sets
								// the mark, while 9999 does not.
								if (firstItemId >= 10000) {
									jObjFormDesign.addProperty("useCustm", 1);
									AppLogger.info(TAG, "jObjFormDesign=" + jObjFormDesign);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				AppLogger.info("Workflow", "打useCustm标记失败:" + new Gson().toJson(workflowData));
			}
		}

		// Both strings must be non-empty and differ; if nothing loaded or nothing changed, the
		// screen simply closes.
		if (!TextUtils.isEmpty(newData) && !TextUtils.isEmpty(originalJson) && !newData.equals(originalJson)) {
			submitWorkflowType(workflowData);
		} else {
			finish();
		}
	}

	/**
	 * Wraps the whole definition under a "data" key as the POST body and shows a progress dialog
	 * while it runs.
	 */
	private void submitWorkflowType(JsonObject data) {
		HttpAsyncThread.Builder builder = new HttpAsyncThread.Builder();
		builder.setUrl(WorkflowUrls.saveProcDefUrl());
		builder.setMethod(HttpAsyncThread.HttpMethod.POST);
		JsonObject jObj = new JsonObject();
		jObj.add("data", data);
		builder.setPostBody(jObj.toString());
		AppLogger.info("tag_data_api", "update workflow type params:\n\n" + jObj.toString());
		builder.setCallback(new HttpAsyncThread.HttpCallback() {

			@Override
			public void onStart() {
				showProgress(R.string.commiting);
			}

			@Override
			public void onFinish(String result) {
				if (isFinishing() || isActivityDestroyed()) {
					return;
				}

				onRefresh();

				updateProcessCallback(result);
			}
		});
		builder.start();
	}

	/**
	 * On success, if the name differs from the snapshot's name, renames every cached
	 * WorkflowTypeEntity of this definition and saves it. It then returns to the list screen with
	 * CLEAR_TOP and SINGLE_TOP, which removes this screen from the stack above an existing list. A
	 * server failure shows its msg, an unparsable reply shows data_format_error, and an empty
	 * reply shows action_fail.
	 */
	private void updateProcessCallback(String result) {
		AppLogger.info("tag_data_api", "saveOrEditProcDefForPhone-->response:\n" + result);
		if (!TextUtils.isEmpty(result)) {
			// gson is not declared in this class; it is created here on first use.
			if (gson == null) {
				gson = new Gson();
			}

			try {
				BaseWorkflowResp response = gson.fromJson(result, BaseWorkflowResp.class);
				if (response != null && response.success) {
					{
						try {
							String name = workflowData.get("name").getAsString();
							JsonElement orgNameElement = new JsonParser().parse(originalJson).getAsJsonObject().get("name");
							String orgName = orgNameElement.getAsString();
							if (!name.equals(orgName)) {
								WorkflowTypeManager workflowTypeManager = WorkflowTypeManager.getInstance();
								List<WorkflowTypeEntity> e = workflowTypeManager.listByProcessDefine(workflowTypeId);
								if (e != null) {
									for (WorkflowTypeEntity workflowEntity : e) {
										if (workflowEntity != null) {
											workflowEntity.name = name;
											workflowTypeManager.save(workflowEntity);
										}
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					Intent intent = new Intent(EditWorkflowTypeMainActivity.this, WorkflowTypeNewListActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				} else if (response != null && !response.success) {
					showCenterToast(response.msg);
				} else {
					showCenterToastById(R.string.data_format_error);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			showCenterToastById(R.string.action_fail);
		}
	}

	/**
	 * On confirmation, sends a single-item DeleteProcessRequest (the id parsed from
	 * workflowTypeId, type "0") through DeleteProcessTask, and deleteCallback handles the reply. A
	 * parse failure is caught after the progress dialog has been shown.
	 */
	protected void showDeleteDialog() {
		MoaAlertDialog.Builder builder = new MoaAlertDialog.Builder(this);
		builder.setMessage(getString(R.string.workflow_confirm_delete));
		builder.setPositiveText(getString(R.string.yes));
		builder.setNegativeText(getString(R.string.no));
		builder.setPositiveListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					builder.dismiss();

					{
						showProgress(R.string.deleting_wait);
						String deleteUrl = WorkflowUrls.deleteProcessUrl();
						DeleteProcessRequest deleteProcessRequest = new DeleteProcessRequest();

						DeleteProcessRequest.DataItem dataItem = new DeleteProcessRequest.DataItem();
						dataItem.id = Long.parseLong(workflowTypeId);
						dataItem.type = "0";
						List<DeleteProcessRequest.DataItem> list = new ArrayList<DeleteProcessRequest.DataItem>();
						list.add(dataItem);

						deleteProcessRequest.data.addAll(list);

						DeleteProcessTask task = new DeleteProcessTask(deleteUrl, deleteProcessRequest);
						task.setCallback(deleteCallback).execute();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		deleteDialog = builder.create();
		builder.show();
	}

	/**
	 * Ignores replies that arrive after the screen is finishing or destroyed. A null reply, a
	 * reply of another type, or an unsuccessful reply shows delete_err.
	 */
	private BaseWorkflowAsyncTask.OnResultListener deleteCallback = new BaseWorkflowAsyncTask.OnResultListener() {

		@Override
		public void onResult(Object response) {
			AppLogger.info("tag_data_api", "deleteProcessForPhone-->response\n" + response);
			if (isFinishing() || isActivityDestroyed()) {
				return;
			}
			onRefresh();

			if (response == null || !(response instanceof BaseWorkflowResp)) {
				showCenterToastById(R.string.delete_err);
				return;
			}

			if (((BaseWorkflowResp) response).success) {
				try {
					// Cached entries for this definition are removed. A SQLException is only
					// logged, and navigation back to the list still happens.
					WorkflowTypeManager.getInstance().deleteByProcessDefine(workflowTypeId);
				} catch (SQLException e) {
					AppLogger.info(TAG, Log.getStackTraceString(e));
				}

				Intent intent = new Intent(EditWorkflowTypeMainActivity.this, WorkflowTypeNewListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);

			} else {
				showCenterToastById(R.string.delete_err);
			}
		}
	};

	/**
	 * Uses the same change test as finish. Only unsaved changes bring up the discard confirmation;
	 * otherwise, including when nothing loaded, the screen closes at once.
	 */
	public void onLeftCancelBtnClick(View v) {
		String newData = workflowData == null ? "" : workflowData.toString();

		if (!TextUtils.isEmpty(newData) && !TextUtils.isEmpty(originalJson) && !newData.equals(originalJson)) {
			MoaAlertDialog.Builder builder = new MoaAlertDialog.Builder(this);
			builder.setMessage(getString(R.string.confirm_to_giveup_modify));
			builder.setPositiveText(getString(R.string.yes));
			builder.setNegativeText(getString(R.string.no));
			builder.setPositiveListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					EditWorkflowTypeMainActivity.this.finish();
					builder.dismiss();
				}
			});
			builder.setNegativeListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					builder.dismiss();
				}
			});
			giveUpDialog = builder.create();
			builder.show();
		} else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Back takes the same path as the cancel item, so it cannot silently drop edits.
		onLeftCancelBtnClick(null);
	}

	/**
	 * Sends the current name under the EDIT_NAME key, and handleNameResult reads the new name from
	 * that same key.
	 */
	public void modifyName(View v) {
		Intent intent = new Intent(this, EditWorkflowTypeActivity.class);
		intent.putExtra("extra_edit_type", EditType.EDIT_NAME.toString());
		if (workflowData != null) {
			try {
				intent.putExtra(EditType.EDIT_NAME.toString(), workflowData.get("name").getAsString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		startActivityForResult(intent, CODE_MODIFY_NAME);
	}

	/**
	 * Picks the option-setting screen from processTypeId. Ids 99 and 0 open the custom form editor
	 * with their own extras and return early, 99 with CODE_OPTION_SETTING and 0 with
	 * CODE_OPTION_SETTING_EDIT. The other matched ids share the edit-mode extras below and
	 * CODE_OPTION_SETTING.
	 */
	public void modifyOptionSetting(View v) {
		if (workflowData != null && workflowData.has("processTypeId")) {
			int processTypeId = workflowData.get("processTypeId").getAsInt();
			Intent intent = new Intent();
			if ("14".equals("" + processTypeId)) {
				intent.setComponent(new ComponentName(this, NewLeaveOptionSettingActivity.class));
			} else if ("3".equals("" + processTypeId)) {
				intent.setComponent(new ComponentName(this, LeaveOptionSettingActivity.class));
			} else if ("4".equals("" + processTypeId)) {
				intent.setComponent(new ComponentName(this, OverTimeOptionSettingActivity.class));
			} else if ("5".equals("" + processTypeId)) {
				intent.setComponent(new ComponentName(this, AccountOptionSettingActivity.class));
			} else if ("6".equals("" + processTypeId)) {
				intent.setComponent(new ComponentName(this, TravelOptionSettingActivity.class));
			} else if ("9".equals("" + processTypeId)) {
				intent.setComponent(new ComponentName(this, NewOverTimeOptionSettingActivity.class));
			} else if ("10".equals("" + processTypeId)) {
				intent.setComponent(new ComponentName(this, NewTravelOptionSettingActivity.class));
			} else if ("11".equals("" + processTypeId)) {
				intent.setComponent(new ComponentName(this, ExpensesOptionSettingActivity.class));
			} else if ("12".equals("" + processTypeId)) {
				intent.setComponent(new ComponentName(this, GoOutOptionSettingActivity.class));
			} else if ("15".equals("" + processTypeId)) {
				intent.setComponent(new ComponentName(this, OfficeArticleOptionSettingActivity.class));
			} else if ("16".equals("" + processTypeId)) {
				intent.setComponent(new ComponentName(this, UseSealOptionSettingActivity.class));
			} else if ("18".equals("" + processTypeId)) {
				intent.setComponent(new ComponentName(this, RegularWorkOptionSettingActivity.class));
			} else if ("19".equals("" + processTypeId)) {
				intent.setComponent(new ComponentName(this, LeaveOfficeOptionSettingActivity.class));
			} else if ("17".equals("" + processTypeId)) {
				intent.setComponent(new ComponentName(this, UseCarOptionSettingActivity.class));
			} else if ("99".equals("" + processTypeId)) {
				intent.setComponent(new ComponentName(this, CustomWorkflowTypeActivity.class));
				intent.putExtra("is_edit", true);
				if (formItems != null) {
					intent.putExtra("form_iitem_json_data", formItems.toString());
				}
				startActivityForResult(intent, CODE_OPTION_SETTING);
				return;
			} else if ("0".equals("" + processTypeId)) {
				intent.setComponent(new ComponentName(this, CustomWorkflowTypeActivity.class));
				intent.putExtra("is_edit", true);
				try {
					if (workflowData != null && workflowData.has("formDesign")) {
						JsonObject jObj = workflowData.get("formDesign").getAsJsonObject();
						// If the form design is not yet marked with useCustm 1, items are passed
						// only when useCustomForm is set, and is_custom_flag tells the editor
						// which case applies.
						if (!jObj.has("useCustm") || !"1".equals(jObj.get("useCustm").getAsString())) {
							if (useCustomForm && formItems != null) {
								intent.putExtra("form_iitem_json_data", formItems.toString());
							}
							intent.putExtra("is_custom_flag", false);
						} else {
							intent.putExtra("is_custom_flag", true);
							if (formItems != null) {
								intent.putExtra("form_iitem_json_data", formItems.toString());
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				intent.putExtra("custom_name", workflowData.has("name") ? workflowData.get("name").getAsString() : "");
				startActivityForResult(intent, CODE_OPTION_SETTING_EDIT);
				return;
			}
			intent.putExtra("extra_edit_type", EditType.EDIT_OPTION_SETTING.toString());
			intent.putExtra("extra_create_or_edit", OptionSettingActivity.Mode.Edit.name());
			if (formItems != null) {
				intent.putExtra("extra_option_setting", formItems.toString());
			}
			startActivityForResult(intent, CODE_OPTION_SETTING);
		}
	}

	/**
	 * If there is no "desc" key, the exception is caught and the editor opens without the current
	 * text.
	 */
	public void modifyDesc(View v) {
		Intent intent = new Intent(this, EditWorkflowTypeActivity.class);
		intent.putExtra("extra_edit_type", EditType.EDIT_DESC.toString());
		if (workflowData != null) {
			try {
				String desc = workflowData.get("desc").getAsString();
				intent.putExtra(EditType.EDIT_DESC.toString(), desc);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		startActivityForResult(intent, CODE_MODIFY_DESC);
	}

	/**
	 * Converts activities into a WorkflowStep list with a Gson TypeToken and sends it as
	 * parcelables under the EDIT_STEP key, the same key handleStepResult reads back.
	 */
	public void modifyStep(View v) {
		Intent intent = new Intent(this, EditWorkflowTypeActivity.class);
		intent.putExtra("extra_edit_type", EditType.EDIT_STEP.toString());
		if (activities != null) {
			try {
				List<WorkflowStep> l = new Gson().fromJson(activities, new TypeToken<List<WorkflowStep>>() {
				}.getType());
				intent.putParcelableArrayListExtra(EditType.EDIT_STEP.toString(), (ArrayList<? extends Parcelable>) l);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}
		startActivityForResult(intent, CODE_MODIFY_STEP);
	}

	/**
	 * With copy-to people already set, opens the list screen for a result (CODE__COPYTO). With
	 * none, clears the shared chooser and starts it without a result, so its answer arrives
	 * through onNewIntent.
	 */
	public void selectCopyToMembers(View v) {
		if (copyToContacts.size() > 0) {
			Intent intent = new Intent(this, ShowCopytoActivity.class);
			intent.putExtra("extra_copyto_member", (ArrayList<? extends Parcelable>) copyToContacts);
			startActivityForResult(intent, CODE__COPYTO);
		} else {
			MoaApplication.getInstance2().getRosterChooser().clear();

			ChooserParamHolder.ChooserParamBuilder builder = new ChooserParamHolder.ChooserParamBuilder();
			builder.setChooseType(ChooserType.TYPE_CHOOSE_PERSON_NORMAL).setMaxNum(0).setShowGroups(false).setEnabled(false)
					.setActivity(this).setConfirmRequired(false).setSelectionType(ContactCheckState.TYPE_DISABLE)
					.setCachedContacts(copyToContacts).setTitle(getString(R.string.select_copyto));
			ChooserParamHolder holder = builder.build();
			Intent intent = new Intent(this, CommonChooseActivity.class);
			intent.putExtra("choose_param", holder);
			startActivity(intent);
		}
	}

	public void onClickVisibleRange(View v) {
		modifyVisibleRange();
	}

	public void modifyMoreSetting() {
		Intent intent = new Intent(this, WorkflowMoreSettingActivity.class);
		// When a key is absent, the defaults are 1 for allowSkip and 0 for addApproval, the same
		// values handleMoreSettingResult falls back to.
		int workflow_allow_skip = workflowData.has("allowSkip") ? workflowData.get("allowSkip").getAsInt() : 1;
		int workflow_add_sign = workflowData.has("addApproval") ? workflowData.get("addApproval").getAsInt() : 0;
		intent.putExtra("workflow_allow_skip", workflow_allow_skip);
		intent.putExtra("workflow_add_sign", workflow_add_sign);
		startActivityForResult(intent, CODE__MORE_SETTING);
	}

	public void modifyClassifyTag() {
		Intent intent = new Intent(this, WorkflowClassifyTagActivity.class);
		// Sends the current tag id, which is -1 when none has been loaded or chosen.
		intent.putExtra("classify_tag_id", classifyTagId);
		startActivityForResult(intent, CODE__CLASSIFY_TAG);
	}

	/**
	 * The application-wide all-members-chosen flag carries whether the current range is all members;
	 * handleChooseResult reads it back.
	 */
	public void modifyVisibleRange() {
		// The flag is only set when there is at least one department; the first department id 1
		// means the current range is all members. The request code passed to openChooser is the
		// value onNewIntent expects in extension_tag.
		boolean isAllMember = false;
		new ChooserParamHolder.ChooserParamBuilder();
		if (permDepartments.size() > 0) {
			Long departmentId = null;
			try {
				departmentId = Long.parseLong(permDepartments.get(0).getAsJsonObject().get("id").getAsString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (departmentId != null && departmentId == 1) {
				isAllMember = true;
				MoaApplication.getInstance2().setAllMembersChosen(true);
			} else {
				MoaApplication.getInstance2().setAllMembersChosen(false);
			}
		}
		ApprovalPersonPicker.openChooser(this, getString(R.string.select_user_and_deparment), isAllMember, selectedContacts,
				selectedGroups, CODE__SelectUser);
	}

	/**
	 * In the all-members case, permDepartments becomes the single entry {id "1", name "/"},
	 * selectedGroups becomes one group with server id 1, and users are cleared. The flag is then
	 * reset so it does not carry over.
	 */
	public void handleChooseResult(Intent intent) {
		StringBuffer sb = new StringBuffer();

		if (intent.getIntExtra("has_choose_type", 0) == 1) {
			if (MoaApplication.getInstance2().isAllMembersChosen()) {
				JsonObject jObj = new JsonObject();
				jObj.addProperty("id", "1");
				jObj.addProperty("name", "/");
				ApplyRequestHelper.clearArray(permDepartments);
				permDepartments.add(jObj);

				selectedGroups.clear();
				Group group = new Group();
				group.setServerId(1L);
				group.setName("/");
				selectedGroups.add(group);

				ApplyRequestHelper.clearArray(permUsers);
				selectedContacts.clear();

				refreshDisplay();
				MoaApplication.getInstance2().setAllMembersChosen(false);
			} else {
				// Otherwise, groups and contacts are rebuilt from the application's pending groups
				// and the roster chooser's selection, with ids stored as strings in place in the
				// JSON arrays.
				List<Group> list = MoaApplication.getInstance2().getPendingGroups();

				if (list != null) {
					selectedGroups.clear();
					selectedGroups.addAll(list);
				} else {
					selectedGroups.clear();
				}
				ApplyRequestHelper.clearArray(permDepartments);
				if (list != null) {
					for (Group g : list) {
						if (g != null) {
							JsonObject jObj = new JsonObject();
							jObj.addProperty("id", "" + g.serverId);
							jObj.addProperty("name", g.name);
							permDepartments.add(jObj);
							sb.append(g.name + ",");
						}
					}
				}
				String tempSB = sb.toString().trim();
				if (!TextUtils.isEmpty(tempSB)) {
					tempSB.substring(0, tempSB.length() - 1);
				}

				List<Contact> contacts = MoaApplication.getInstance2().getRosterChooser().getSelectedContacts();
				if (contacts != null) {
					selectedContacts.clear();
					selectedContacts.addAll(contacts);
				} else {
					selectedContacts.clear();
				}
				ApplyRequestHelper.clearArray(permUsers);
				if (contacts != null) {
					for (Contact c : contacts) {
						if (c != null) {
							JsonObject jObj = new JsonObject();
							jObj.addProperty("id", "" + c.serverId);
							jObj.addProperty("name", c.name);
							permUsers.add(jObj);
							sb.append(c.name + ",");
						}
					}
				}
				tempSB = sb.toString().trim();
				if (!TextUtils.isEmpty(tempSB)) {
					tempSB.substring(0, tempSB.length() - 1);
				}
				// onNewIntent runs on the UI thread, so this refresh draws before the shared lists
				// are cleared. selectedGroups and selectedContacts hold their own copies of the
				// references.
				refreshDisplay();
				list.clear();
				contacts.clear();
			}
		}
	}

	/**
	 * Skips null contacts and turns a null list into an empty result, storing each server id as a
	 * string with the name as realname.
	 */
	public List<IDName> toIdNames(List<Contact> contacts) {
		List<IDName> idNames = new ArrayList<IDName>();
		if (contacts != null) {
			for (Contact c : contacts) {
				if (c != null) {
					IDName idName = new IDName();
					idName.id = String.valueOf(c.getServerId());
					idName.realname = c.getName();
					idNames.add(idName);
				}
			}
		}
		return idNames;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dialogs still showing are dismissed so they do not outlive the destroyed window.
		if (giveUpDialog != null && giveUpDialog.isShowing()) {
			giveUpDialog.dismiss();
		}
		if (deleteDialog != null && deleteDialog.isShowing()) {
			deleteDialog.dismiss();
		}
	}
}
