/*
 * Base screen for editing a form template's list of fields. parseIntent turns the incoming JSON
 * array into ItemField objects, drops one photofield entry and keeps a second, independent copy
 * for change detection. The drag-sortable list shows the fields through ItemFieldAdapter, with a
 * footer that adds new fields and shows tips when the list is empty. Adding and editing go through
 * a name dialog plus a type-chooser activity whose result returns in onActivityResult and updates
 * currentField. Subclasses supply the new field, the headline click handling and saveTemplate,
 * which the back and finish paths call.
 */
package com.garsadex.pocket.common.business.template;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.garsadex.pocket.acl.activity.ItemFieldAdapter;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.ui.widget.CustomerFormDialog;
import com.garsadex.pocket.ui.widget.attrinput.AttrInputDialog;
import com.garsadex.pocket.uin.widget.FormTips;
import com.garsadex.pocket.uin.widget.dslv.DragSortListView;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.pocket.workflow.custom.item.ItemField;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;

/**
 * 表单模板编辑界面
 */
public abstract class FormTemplateActivity extends BaseFragmentActivity implements View.OnClickListener, ItemFieldAdapter.OnFieldEditListener, DragSortListView.DropListener, AdapterView.OnItemClickListener {

	protected TitleBar titleBar;

	protected TextView headlineView;

	protected RelativeLayout addFormLayout;

	protected LinearLayout addFormHintLayout;

	protected FormTips tipsView;

	protected CustomerFormDialog.Builder editDialog;

	protected AttrInputDialog addDialog;

	/**
	 * Field being added or edited in the open dialog; a type-chooser result replaces it with the
	 * returned object.
	 */
	protected ItemField currentField;

	protected DragSortListView listView;

	/**
	 * Working list that the user edits; it is handed back to the adapter after each add, edit or
	 * delete and rebuilt from the adapter after a drag.
	 */
	protected ArrayList<ItemField> fields = new ArrayList<ItemField>();

	protected ItemFieldAdapter adapter;

	protected String customName;

	protected String titleName;

	/**
	 * Parsed intent JSON after the photofield entry is removed; stays null when no data was passed
	 * or parsing failed.
	 */
	protected JsonArray jsonData = null;

	/**
	 * Separate deserialization of the same JSON, so edits to objects in fields do not change it;
	 * hasChanges compares against it.
	 */
	protected ArrayList<ItemField> originalFields = new ArrayList<ItemField>();

	/**
	 * Set from the is_edit extra; together with originalFields it decides isNewForm.
	 */
	protected boolean isEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resizes the window when the soft keyboard opens, so the dialogs' inputs and the list
		// stay visible.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.activity_form_template);

		// Order matters: parseIntent fills fields before initViews hands them to the adapter,
		// inflateFooter needs listView from initViews, and bindListeners and updateEmptyState need
		// the footer views it creates.
		parseIntent();
		initViews();
		inflateFooter();
		bindListeners();
		updateEmptyState();
	}

	/**
	 * 初始化标题栏、列表和适配器
	 */
	protected void initViews() {
		// When isNewForm is false the bar gets cancel and finish text buttons; when it is true it
		// gets only a back image button, and handleBack then saves.
		if (!isNewForm()) {
			int titleStringResId = getIntent().getIntExtra("extra_title", R.string.custom_form);
			titleBar = TitleBar.create(this,
					this, this, this,
					titleStringResId, this,
					TextView.class, R.string.cancel, TitleBar.LEFT_MARKER,
					TextView.class, R.string.finish);
		} else {
			int titleStringResId = getIntent().getIntExtra("extra_title", R.string.custom_form);
			titleBar = TitleBar.create(this,
					this, this, this,
					titleStringResId, this,
					ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER);
		}
		listView = (DragSortListView) findViewById(android.R.id.list);
		headlineView = (TextView) findViewById(R.id.textViewHeadline);
		adapter = new ItemFieldAdapter(this, this);
		if (fields != null) {
			adapter.setItems(fields);
		}
	}

	protected void setTitleText(String s) {
		if (titleBar != null) {
			titleBar.setCenterTextValue(s);
		}
	}

	private void updateEmptyState() {
		// With no fields the tips show, the headline hides and the add row's top margin is 0dp;
		// with one or more fields this flips and the margin becomes 34dp.
		tipsView.setVisibility(CollectionUtils.isNotEmpty(fields) ? View.GONE : View.VISIBLE);
		headlineView.setVisibility(CollectionUtils.isNotEmpty(fields) ? View.VISIBLE : View.GONE);
		((LinearLayout.LayoutParams) addFormLayout.getLayoutParams()).topMargin = DensityUtils.dpToPx(getResources(), CollectionUtils.isNotEmpty(fields) ? 34 : 0);
		// requestLayout is needed because the margin was changed directly on the existing
		// LayoutParams.
		addFormLayout.requestLayout();
	}

	public void parseIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			customName = intent.getStringExtra("custom_name");
			titleName = intent.getStringExtra("title_name");
			isEdit = intent.getBooleanExtra("is_edit", false);
			String data = intent.getStringExtra("form_iitem_json_data");

			// An empty or missing extra leaves fields empty, and so does any parse error, because
			// the catch below only prints the exception.
			if (!TextUtils.isEmpty(data)) {
				try {
					JsonParser parser = new JsonParser();
					JsonElement jEle = parser.parse(data);
					jsonData = jEle.getAsJsonArray();
					if (jsonData != null) {
						// 查找照片类型的项，找到后从数据中移除
						JsonObject removeJson = null;

						// The loop only records a match; removing inside the for-each would modify
						// the array while iterating it. If several entries are photofields, only
						// the last one found is removed.
						for (JsonElement unit : jsonData) {
							if (unit != null) {
								try {
									if (unit.isJsonObject() && unit.getAsJsonObject().has("xtype")) {
										if ("photofield".equals(unit.getAsJsonObject().get("xtype").getAsString())) {
											removeJson = unit.getAsJsonObject();
										}
									}
								} catch(Exception ee) {
									ee.printStackTrace();
								}
							}
						}

						if (removeJson != null) {
							jsonData.remove(removeJson);
						}

						Gson gson = new Gson();
						ArrayList<ItemField> addfields = gson.fromJson(
								jsonData, new TypeToken<ArrayList<ItemField>>() {
								}.getType());
						// The working list is replaced only when the JSON produced at least one
						// field; an empty array keeps fields and originalFields empty.
						if (CollectionUtils.isNotEmpty(addfields)) {
							fields.clear();
							fields.addAll(addfields);

							// Parsed a second time rather than copied, so fields and
							// originalFields hold distinct ItemField objects.
							originalFields = gson.fromJson(
									jsonData, new TypeToken<ArrayList<ItemField>>() {
									}.getType());
							// prepare is called on both lists so that their elements stay
							// comparable in hasChanges.
							prepareFields(fields);
							prepareFields(originalFields);
						}
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void prepareFields(ArrayList<ItemField> fields) {
		if (CollectionUtils.isNotEmpty(fields)) {
			for (ItemField field : fields) {
				if (field != null) {
					field.prepare();
				}
			}
		}
	}

	protected void setTips(String s) {
		tipsView.setTips(s);
	}

	protected void bindListeners() {
		listView.setDropListener(this);
		addFormLayout.setOnClickListener(this);
		headlineView.setOnClickListener(this);
		listView.setOnItemClickListener(this);

	}

	/**
	 * 添加列表底部视图并设置适配器
	 */
	private void inflateFooter() {

		View view = LayoutInflater.from(this).inflate(R.layout.foot_form_template, null);
		addFormLayout = (RelativeLayout) view.findViewById(R.id.add_form_layout);
		addFormHintLayout = (LinearLayout) view.findViewById(R.id.add_form_hint_layout);
		tipsView = (FormTips) view.findViewById(R.id.add_form_hint);
		// The footer is added before setAdapter is called.
		listView.addFooterView(view);
		listView.setAdapter(adapter);
	}

	/**
	 * ListView视图拖拽后处理
	 */
	@Override
	public void drop(int from, int to) {
		// The adapter moves the item first, then fields is rebuilt from the adapter's items, so
		// both keep the same order; for example, dragging position 0 to 2 in [A,B,C] gives [B,C,A]
		// in both.
		if (from != to) {
			adapter.moveItem(from, to);
			fields.clear();
			fields.addAll(adapter.getItems());
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.view_title_left:
				handleBack();
				break;
			case R.id.view_title_right:
				handleFinish();
				break;
			case R.id.textViewHeadline:
				onTextClick(v);
				break;
			case R.id.add_form_layout:
				// At most 20 fields: at 20 the add row shows an alert instead of the dialog.
				if (fields.size() >= 20) {
					new MoaAlertDialog.AlertDialogBuilder(
							this, MoaAlertDialog.ButtonStyle.ONE)
							.setMessage(getString(R.string.add_form_max)).create().showDialog();
				} else {
					showAddFieldDialog();
				}
				break;
			default:
				break;
		}
	}

	protected void handleBack() {
		// In the isNewForm case back saves directly; otherwise, a non-empty list asks for
		// confirmation before leaving, and an empty one finishes at once.
		if (isNewForm()) {
			saveTemplate();
		} else {
			if (CollectionUtils.isNotEmpty(fields)) {
				showCancelConfirm(getString(R.string.cancel_new));
			} else {
				super.finish();
			}
		}
	}

	@Override
	public void onBackPressed() {
		handleBack();
	}

	protected void handleFinish() {
		// Finishing with no fields is blocked with a toast.
		if (!CollectionUtils.isNotEmpty(fields)) {
			showCenterToastById(R.string.please_add_form);
			return;
		}
		// In the isNewForm case, if nothing differs from the original fields the screen closes
		// without calling saveTemplate.
		if (isNewForm() && !hasChanges()) {
			finish();
			return;
		}
		saveTemplate();
	}

	public boolean isNewForm() {
		// True when the intent supplied at least one field or set is_edit, and false for a screen
		// that started empty.
		return CollectionUtils.isNotEmpty(originalFields) || isEdit;
	}

	public abstract void saveTemplate();

	/**
	 * With no original fields this returns false; a size difference returns true; otherwise fields
	 * are compared pairwise with equals, so [A,B] against an original [A,B] is false and a drag to
	 * [B,A] is true whenever A and B are not equal.
	 */
	protected boolean hasChanges() {
		JsonArray json = new JsonArray();
		Gson gson = new Gson();
		if (CollectionUtils.isNotEmpty(originalFields)) {
			if (originalFields.size() == fields.size()) {
				for (int i = 0; i < fields.size(); i++) {
					if (!fields.get(i).equals(originalFields.get(i))) {
						return true;
					}
				}
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	protected void showCancelConfirm(String confirm) {
		final MoaAlertDialog dialog = new MoaAlertDialog(this);
		dialog.setTitle(confirm);
		dialog.setMessage("");
		dialog.setNegativeText(getString(R.string.no));
		dialog.setNegativeListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismissDialog();
			}
		});
		dialog.setPositiveText(getString(R.string.yes));
		dialog.setPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismissDialog();
				// Only a positive answer closes the screen, and nothing is saved.
				finish();
			}
		});
		dialog.showDialog();
	}

	private void showAddFieldDialog() {
		// A fresh field from the subclass is sent to the type chooser with request code 1000, and
		// the dialog shows its type label with a required or optional suffix.
		currentField = createField();
		Intent typeIntent = new Intent(this, CustomMultiFromTypeActivity.class);
		typeIntent.putExtra("field_data", currentField);
		addDialog = new AttrInputDialog(this).setTitle(getString(R.string.add_form_title)).setHint(
				getString(R.string.form_name_emtry)).setMaxLength(12)
				.setTypeLabel(getString(R.string.form_type)).setIntentForResult(typeIntent, 1000).setFieldValue(
						adapter.getFieldTypeLabel(currentField) + (currentField.required ? getString(R.string.not_nullable)
								: getString(R.string.wrk_report_input_norequired)));
		addDialog.getDialog().setButtonText(R.string.confirm);
		addDialog.getDialog().setButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = addDialog.getDialog().getInputText().trim();
				// The trimmed name must be at least 2 characters, and the input is capped at 12; a
				// name that is too short shows a toast and the dialog stays open.
				if (!TextUtils.isEmpty(text) && text.length() >= 2) {
					addField(text, currentField);
					updateEmptyState();
					addDialog.getDialog().dismiss();
				} else {
					showCenterToastById(R.string.emergency_contact_less);
				}
			}
		});
		addDialog.getDialog().show();
	}

	private void showEditDialog(final int index) {
		// An invalid index or a null entry opens nothing.
		if (!CollectionUtils.isValidIndex(index, fields)) {
			return;
		}
		currentField = fields.get(index);
		if (currentField == null) {
			return;
		}
		Intent typeIntent = new Intent(this, CustomMultiFromTypeActivity.class);
		typeIntent.putExtra("field_data", currentField);
		editDialog = new CustomerFormDialog.Builder(this).setTitle(getString(R.string.edit_form)).setNameHint(
				getString(R.string.form_name_emtry)).setNameValue(currentField.label).setNameMaxLength(12).setFieldName(
						getString(R.string.form_type)).setIntentForResult(typeIntent, 1001).setFieldValue(
								adapter.getFieldTypeLabel(currentField) + (currentField.required ? getString(R.string.not_nullable)
										: getString(R.string.wrk_report_input_norequired)));
		editDialog.build().setLeftButtonText(R.string.delete);
		editDialog.build().setRightButtonText(R.string.confirm);
		editDialog.build().setLeftButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Delete removes the field at the index captured when the dialog opened, then
				// refreshes the adapter and the empty state.
				fields.remove(index);
				adapter.setItems(fields);
				updateEmptyState();
				if (editDialog.build() != null) {
					editDialog.build().dismiss();
				}
			}
		});
		editDialog.build().setRightButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = editDialog.build().getNameValue().trim();
				if (!TextUtils.isEmpty(text) && text.length() >= 2) {
					// Confirm puts currentField back at the same index under the new name, so
					// after a type change the returned object replaces the old one in the list.
					updateField(text, currentField, index);
					updateEmptyState();
					editDialog.build().dismiss();
				} else {
					showCenterToastById(R.string.emergency_contact_less);
				}
			}
		});
		editDialog.build().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results and results without data are ignored; a returned field replaces
		// currentField.
		if (resultCode == RESULT_OK && data != null) {
			ItemField field = data.getParcelableExtra("field_data");
			if (field != null) {
				currentField = field;
			}
			// The chooser intent is rebuilt with the updated field, so the next pick starts from
			// the current selection.
			Intent typeIntent = new Intent(this, CustomMultiFromTypeActivity.class);
			typeIntent.putExtra("field_data", currentField);
			if (requestCode == 1000 && currentField != null) {
				// The label is refreshed only if the dialog that made the request is still
				// showing; request code 1000 belongs to the add dialog and 1001 to the edit
				// dialog.
				if (addDialog != null && addDialog.getDialog() != null && addDialog.getDialog().isShowing()) {
					addDialog.setIntentForResult(typeIntent, 1000);
					String text = adapter.getFieldTypeLabel(currentField) + (currentField.required ? getString(R.string.not_nullable)
							: getString(R.string.wrk_report_input_norequired));
					addDialog.setFieldValue(text);
					addDialog.getDialog().show();
				}
			} else if (requestCode == 1001 && currentField != null) {
				if (editDialog != null && editDialog.build() != null && editDialog.build().isShowing()) {
					editDialog.setIntentForResult(typeIntent, 1001);
					String text = adapter.getFieldTypeLabel(currentField) + (currentField.required ? getString(R.string.not_nullable)
							: getString(R.string.wrk_report_input_norequired));
					editDialog.setFieldValue(text);
					editDialog.build().show();
				}

			}
		}
	}

	private void addField(String s, ItemField t) {
		t.label = s;
		fields.add(t);
		adapter.setItems(fields);
	}

	private void updateField(String s, ItemField t, int index) {
		// Removing and reinserting at the same index keeps the field's position in the list.
		fields.remove(index);
		t.label = s;
		fields.add(index, t);
		adapter.setItems(fields);
	}

	public abstract ItemField createField();

	public abstract void onTextClick(View v);

	@Override
	public void onFieldEdit(int index) {
		showEditDialog(index);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position is checked against the adapter's items before the edit dialog opens.
		if (CollectionUtils.isValidIndex(adapter.getItems(), position)) {
			onFieldEdit(position);
		}
	}

}
