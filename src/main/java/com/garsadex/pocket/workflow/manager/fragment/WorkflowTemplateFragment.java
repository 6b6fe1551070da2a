/*
 * Lets the user pick one of twelve fixed workflow templates in a grid and edit that template's
 * option settings. onCreate reads a type ID and option JSON from the arguments, builds the
 * template list, then maps the type ID to a grid position. onCreateView shows the grid with that
 * position selected and scrolls to it. Choosing a different cell changes the type ID and index and
 * drops the stored options, while an option-setting click launches a per-type settings activity
 * that carries the current options as JSON. getOptionSettings then returns either the stored array
 * or the default fields for the selected type.
 */
package com.garsadex.pocket.workflow.manager.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.workflow.base.BaseWorkflowFragment;
import com.garsadex.pocket.workflow.common.WorkflowFormFields;
import com.garsadex.pocket.workflow.common.WorkflowTemplate;
import com.garsadex.pocket.workflow.custom.CustomWorkflowTypeActivity;
import com.garsadex.pocket.workflow.manager.CreateWorkflowTypeActivity;
import com.garsadex.pocket.workflow.manager.optionsetting.AccountOptionSettingActivity;
import com.garsadex.pocket.workflow.manager.optionsetting.ExpensesOptionSettingActivity;
import com.garsadex.pocket.workflow.manager.optionsetting.GoOutOptionSettingActivity;
import com.garsadex.pocket.workflow.manager.optionsetting.LeaveOfficeOptionSettingActivity;
import com.garsadex.pocket.workflow.manager.optionsetting.LeaveOptionSettingActivity;
import com.garsadex.pocket.workflow.manager.optionsetting.NewLeaveOptionSettingActivity;
import com.garsadex.pocket.workflow.manager.optionsetting.NewOverTimeOptionSettingActivity;
import com.garsadex.pocket.workflow.manager.optionsetting.NewTravelOptionSettingActivity;
import com.garsadex.pocket.workflow.manager.optionsetting.OfficeArticleOptionSettingActivity;
import com.garsadex.pocket.workflow.manager.optionsetting.RegularWorkOptionSettingActivity;
import com.garsadex.pocket.workflow.manager.optionsetting.UseCarOptionSettingActivity;
import com.garsadex.pocket.workflow.manager.optionsetting.UseSealOptionSettingActivity;
import com.garsadex.pocket.workflow.widget.TemplateGridLayout;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;

public class WorkflowTemplateFragment extends BaseWorkflowFragment implements AdapterView.OnItemClickListener {

	/**
	 * 工作流模板类型集合
	 */
	protected ArrayList<WorkflowTemplate> templates = new ArrayList<WorkflowTemplate>();

	/**
	 * 当前选中的模板项类型ID
	 */
	protected String processTypeId ;

	/**
	 * 当前选中的模板索引
	 */
	protected int selectedIndex;

	/**
	 * 当前选项配置
	 */
	protected JsonArray optionSettingArray;

	/**
	 * Built in onCreateView and holds the click listeners that change the selection;
	 * setSelectedPosition keeps its highlight in step with selectedIndex.
	 */
	private TemplateGridLayout gridLayout;

	/**
	 * Root scroll container, scrolled to the selected template's row once it has been laid out.
	 */
	private ScrollView scrollView ;

	protected int anchorOffset = 0;

	protected int anchorIndex = 0;

	private Handler handler = new Handler();

	/**
	 * The arguments may hold extra_option_setting, a JSON array string, and extra_process_type_id;
	 * loadArguments reads both in onCreate.
	 */
	public static WorkflowTemplateFragment newInstance(Bundle args) {
		WorkflowTemplateFragment fragment = new WorkflowTemplateFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: loadArguments sets processTypeId, buildTemplates fills the list, and
		// resolveSelectedIndex then turns the ID into an index into that list.
		loadArguments();
		buildTemplates();
		resolveSelectedIndex();
	}

	/**
	 * 加载参数
	 */
	protected void loadArguments() {
		// Any parse failure is caught and printed. Because the type ID is read after the parse,
		// malformed option JSON also leaves processTypeId null, so the selection falls back to the
		// first cell.
		try {
			Bundle bundle = getArguments();
			if (bundle != null) {
				String optionSettingJson = bundle.getString("extra_option_setting");
				// Missing or empty option JSON leaves optionSettingArray null, which later makes
				// getOptionSettings return default fields.
				if (!TextUtils.isEmpty(optionSettingJson)) {
					optionSettingArray = new JsonParser().parse(optionSettingJson).getAsJsonArray();
				}
				processTypeId = bundle.getString("extra_process_type_id");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps the type ID to its position in buildTemplates, so the two must list types in the same
	 * order; for example "11" is the fifth template added and yields 4. Both "0" and "99" select
	 * the first cell. A null or unlisted ID leaves selectedIndex unchanged, which is 0 on a new
	 * instance.
	 */
	protected void resolveSelectedIndex() {
		if ("0".equals(processTypeId)
				|| "99".equals(processTypeId)) {
			selectedIndex = 0;
		} else if ("14".equals(processTypeId)) {
			selectedIndex = 1;
		} else if ("9".equals(processTypeId)) {
			selectedIndex = 2;
		} else if ("5".equals(processTypeId)) {
			selectedIndex = 3;
		} else if ("11".equals(processTypeId)) {
			selectedIndex = 4;
		} else if ("10".equals(processTypeId)) {
			selectedIndex = 5;
		} else if ("12".equals(processTypeId)) {
			selectedIndex = 6;
		} else if ("15".equals(processTypeId)) {
			selectedIndex = 7;
		} else if ("16".equals(processTypeId)) {
			selectedIndex = 8;
		} else if ("18".equals(processTypeId)) {
			selectedIndex = 9;
		} else if ("19".equals(processTypeId)) {
			selectedIndex = 10;
		} else if ("17".equals(processTypeId)) {
			selectedIndex = 11;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.activity_workflow_template_list, null);
		scrollView = (ScrollView) root.findViewById(R.id.sv_root);
		//内容区域
		gridLayout = (TemplateGridLayout) root.findViewById(R.id.grid_layout_template);
		gridLayout.setOnGridLayoutItemClickListener(new TemplateGridLayout.OnGridItemClickListener() {
			@Override
			public void onGridItemClick(View view, int position, WorkflowTemplate item) {
				// Tapping the cell that is already selected does nothing, so the options edited
				// for it are kept. A new cell takes its type ID and clears the stored options, so
				// the defaults of the new type apply.
				if (item != null && selectedIndex != position) {
					processTypeId = item.typeId;
					selectedIndex = position;
					optionSettingArray = null;
					gridLayout.setSelectedPosition(position);
				}
			}
		});
		gridLayout.setOnItemOptionSettingClickListener(new TemplateGridLayout.OnItemOptionSettingClickListener() {
			@Override
			public void onOptionSettingClick(int position, WorkflowTemplate item) {
				// The first cell opens the custom type editor instead of a per-type settings
				// screen. This path requires the host to be a CreateWorkflowTypeActivity, since it
				// casts the host to read the workflow name.
				if (position == 0) {
					Intent intent = new Intent(getActivity(), CustomWorkflowTypeActivity.class);
					// Null options are sent as an empty string, so the editor always receives a
					// non-null extra.
					String optionSettingJsonArrayStr = optionSettingArray == null ? "" : optionSettingArray.toString();
					intent.putExtra("custom_name", ((CreateWorkflowTypeActivity) getActivity()).getWorkflowName());
					intent.putExtra("form_iitem_json_data",optionSettingJsonArrayStr);
					// Because it is started from the activity, the result with request code 1000
					// arrives at the activity's onActivityResult, not at this fragment's.
					getActivity().startActivityForResult(intent,1000);
					ActivityUtils.applyTransition(getActivity());
				} else {
					startOptionSettingActivity(item);
				}
			}
		});
		gridLayout.setData(templates);
		gridLayout.setSelectedPosition(selectedIndex);

		// Posted so it runs after layout, when scrolling can take effect. The row is the index
		// divided by two, so index 5 is row 2 and scrolls down two row heights.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				int rowIndex = selectedIndex / 2;
				// The scroll offset is the row number times the template height dimension, in
				// pixels.
				int rowHeight = getResources().getDimensionPixelSize(R.dimen.workflow_template_height);
				scrollView.smoothScrollTo(0, rowIndex * rowHeight);
			}
		});
		return root;
	}

	/**
	 * Adds twelve templates in a fixed order that defines each one's grid position and must match
	 * resolveSelectedIndex. getString needs the fragment to be attached, which holds when this
	 * runs from onCreate.
	 */
	protected void buildTemplates() {
		WorkflowTemplate template;

		template = new WorkflowTemplate();
		template.typeId = "0";
		template.name = getString(R.string.template_normal);
		template.iconResId = R.drawable.template_normal;
		templates.add(template);

		template = new WorkflowTemplate();
		template.typeId = "14";
		template.name = getString(R.string.template_leave);
		template.iconResId = R.drawable.template_leave;
		templates.add(template);

		template = new WorkflowTemplate();
		template.typeId = "9";
		template.name = getString(R.string.template_overtime);
		template.iconResId = R.drawable.template_overtime;
		templates.add(template);

		template = new WorkflowTemplate();
		template.typeId = "5";
		template.name = getString(R.string.template_account);
		template.iconResId = R.drawable.template_account;
		templates.add(template);

		template = new WorkflowTemplate();
		template.typeId = "11";
		template.name = getString(R.string.template_expenses);
		template.iconResId = R.drawable.template_expenses;
		templates.add(template);

		template = new WorkflowTemplate();
		template.typeId = "10";
		template.name = getString(R.string.template_chuchai);
		template.iconResId = R.drawable.template_travel;
		templates.add(template);

		template = new WorkflowTemplate();
		template.typeId = "12";
		template.name = getString(R.string.template_goout);
		template.iconResId = R.drawable.template_go_out;
		templates.add(template);

		template = new WorkflowTemplate();
		template.typeId = "15";
		template.name = getString(R.string.template_office_article);
		template.iconResId = R.drawable.template_office_article;
		templates.add(template);

		template = new WorkflowTemplate();
		template.typeId = "16";
		template.name = getString(R.string.template_use_seal);
		template.iconResId = R.drawable.template_use_seal;
		templates.add(template);

	//增加常规工作模板
		template = new WorkflowTemplate();
		template.typeId = "18";
		template.name = getString(R.string.template_regular_work);
		template.iconResId = R.drawable.template_regular_work;
		templates.add(template);

	//增加离岗模板
		template = new WorkflowTemplate();
		template.typeId = "19";
		template.name = getString(R.string.template_leave_office);
		template.iconResId = R.drawable.template_leave_office;
		templates.add(template);
	//增加用车模板
		template = new WorkflowTemplate();
		template.typeId = "17";
		template.name = getString(R.string.template_use_car);
		template.iconResId = R.drawable.template_use_car;
		templates.add(template);
	}

	/**
	 * Chooses a settings activity by the template's type ID and passes the current options as a
	 * JSON string, or an empty string when none are stored. A type with no branch here, such as
	 * "0", leaves intent null, and nothing is started.
	 */
	public void startOptionSettingActivity(WorkflowTemplate item){

		Intent intent = null;
		if ("14".equals(item.typeId)) {// 请假
			intent = new Intent(getActivity(), NewLeaveOptionSettingActivity.class);
			String optionSettingJsonArrayStr = optionSettingArray == null ? "" : optionSettingArray.toString();
			intent.putExtra("extra_option_setting", optionSettingJsonArrayStr);
		}
		else if("3".equals(item.typeId)){
			intent = new Intent(getActivity(), LeaveOptionSettingActivity.class);
			String optionSettingJsonArrayStr = optionSettingArray == null ? "" : optionSettingArray.toString();
			intent.putExtra("extra_option_setting", optionSettingJsonArrayStr);
		} else if ("9".equals(item.typeId)) {// 加班
			intent = new Intent(getActivity(), NewOverTimeOptionSettingActivity.class);
			String optionSettingJsonArrayStr = optionSettingArray == null ? "" : optionSettingArray.toString();
			intent.putExtra("extra_option_setting", optionSettingJsonArrayStr);
		} else if ("5".equals(item.typeId)) {// 借款
			intent = new Intent(getActivity(), AccountOptionSettingActivity.class);
			String optionSettingJsonArrayStr = optionSettingArray == null ? "" : optionSettingArray.toString();
			intent.putExtra("extra_option_setting", optionSettingJsonArrayStr);
		} else if ("10".equals(item.typeId)) {// 出差
			intent = new Intent(getActivity(), NewTravelOptionSettingActivity.class);
			String optionSettingJsonArrayStr = optionSettingArray == null ? "" : optionSettingArray.toString();
			intent.putExtra("extra_option_setting", optionSettingJsonArrayStr);
		} else if ("11".equals(item.typeId)) {// 费用报销
			intent = new Intent(getActivity(), ExpensesOptionSettingActivity.class);
			String optionSettingJsonArrayStr = optionSettingArray == null ? "" : optionSettingArray.toString();
			intent.putExtra("extra_option_setting", optionSettingJsonArrayStr);
		} else if ("12".equals(item.typeId)) {// 外出
			intent = new Intent(getActivity(), GoOutOptionSettingActivity.class);
			String optionSettingJsonArrayStr = optionSettingArray == null ? "" : optionSettingArray.toString();
			intent.putExtra("extra_option_setting", optionSettingJsonArrayStr);
		}  else if ("15".equals(item.typeId)) {//办公用品申领
			intent = new Intent(getActivity(), OfficeArticleOptionSettingActivity.class);
			String optionSettingJsonArrayStr = optionSettingArray == null ? "" : optionSettingArray.toString();
			intent.putExtra("extra_option_setting", optionSettingJsonArrayStr);
		}else if ("16".equals(item.typeId)) {//用章申请
			intent = new Intent(getActivity(), UseSealOptionSettingActivity.class);
			String optionSettingJsonArrayStr = optionSettingArray == null ? "" : optionSettingArray.toString();
			intent.putExtra("extra_option_setting", optionSettingJsonArrayStr);
		}
//			增加常规工作流程
		else if ("18".equals(item.typeId)) {
			intent = new Intent(getActivity(), RegularWorkOptionSettingActivity.class);
			String optionSettingJsonArrayStr = optionSettingArray == null ? "" : optionSettingArray.toString();
			intent.putExtra("extra_option_setting", optionSettingJsonArrayStr);
		}
		//	增加离岗流程模板
		else if ("19".equals(item.typeId)) {
			intent = new Intent(getActivity(), LeaveOfficeOptionSettingActivity.class);
			String optionSettingJsonArrayStr = optionSettingArray == null ? "" : optionSettingArray.toString();
			intent.putExtra("extra_option_setting", optionSettingJsonArrayStr);
		}
		//	增加用车流程模板
		else if ("17".equals(item.typeId)) {
			intent = new Intent(getActivity(), UseCarOptionSettingActivity.class);
			String optionSettingJsonArrayStr = optionSettingArray == null ? "" : optionSettingArray.toString();
			intent.putExtra("extra_option_setting", optionSettingJsonArrayStr);
		}

		// The workflow name is added only when the host is a CreateWorkflowTypeActivity; other
		// hosts still open the settings screen, just without it.
		if (intent != null) {
			if (getActivity() instanceof CreateWorkflowTypeActivity) {
				intent.putExtra("extra_workflow_name", ((CreateWorkflowTypeActivity) getActivity()).getWorkflowName());
			}
			// Started from the activity with request code 1000, so the activity, not this
			// fragment, receives the edited settings.
			getActivity().startActivityForResult(intent, 1000);
			ActivityUtils.applyTransition(getActivity());
		}
	}

	/**
	 * Uses the same rule as the grid click. Only a view tagged with a TemplateTag, at a different
	 * position, changes the type ID and index and clears the stored options.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TemplateTag tag = (TemplateTag) view.getTag();
		if (tag != null && tag.template != null && selectedIndex != position) {
			processTypeId = tag.template.typeId;
			selectedIndex = position;
			optionSettingArray = null;
		}
	}

	/**
	 * 返回当前选中模板的类型ID
	 */
	public String getSelectedTypeId() {
		// Throws if called before onCreate has built the list, because selectedIndex must fall
		// inside templates.
		return templates.get(selectedIndex).typeId;
	}

	/**
	 * Stored options win unless they are null or empty; in that case the selected type's default
	 * fields are built. A type with no branch here, such as "0", returns the stored value as it
	 * is, which can be null.
	 */
	public JsonArray getOptionSettings() {
		String selectedId = getSelectedTypeId();
		if (optionSettingArray == null || optionSettingArray.size() == 0) {
			WorkflowFormFields fields = new WorkflowFormFields(getActivity());
			if ("14".equals(selectedId)) {
				return fields.leaveFieldsByDay();
			} else if ("3".equals(selectedId)) {
				return fields.leaveFields();
			} else if ("9".equals(selectedId)) {
				return fields.overtimeFields();
			} else if ("5".equals(selectedId)) {
				return fields.accountFields();
			} else if ("10".equals(selectedId)) {
				return fields.travelFields();
			} else if ("11".equals(selectedId)) {
				return fields.expensesFields();
			} else if ("12".equals(selectedId)) {
				return fields.goOutFields();
			} else if ("15".equals(selectedId)) {
				return fields.getOfficeArticleFields();
			} else if ("16".equals(selectedId)) {
				return fields.getUseSealFields();
			}
//				增加常规流程模板
			else if ("18".equals(selectedId)) {
				return fields.getRegularWorkFields();
			}
//				增加离岗流程模板
			else if ("19".equals(selectedId)) {
				return fields.getLeaveOfficeFields();
			}
			else if ("17".equals(selectedId)) {
				return fields.getUseCarFields();
			}
		}
		return optionSettingArray;
	}

	/**
	 * Replaces the stored options with the parsed array. On malformed or non-array JSON, the
	 * exception is printed and the previous options stay.
	 */
	public void setOptionSettings(String optionSettings) {
		try {
			optionSettingArray = new JsonParser().parse(optionSettings).getAsJsonArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * View tag that onItemClick reads to find the template behind a clicked view.
	 */
	private static class TemplateTag {
		WorkflowTemplate template;
	}

}
