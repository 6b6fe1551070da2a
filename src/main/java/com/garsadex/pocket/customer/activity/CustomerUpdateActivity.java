/*
 * Loads one stored customer by its id from the intent, fills the edit forms, and submits the
 * user's changes. readIntentFlags reads the id and the override and return flags. refreshForms
 * reads the customer from the database on a worker thread, then calls fillCustomerFields on the UI
 * thread. That fill also records baselines in originalValues, contactBackups, the label forms'
 * backups and originalLocation. hasUnsavedChanges compares the live forms with those baselines.
 * onCustomerReady asks for a reason when the address text or the map position changed enough, then
 * submitUpdate sends the customer through CustomerService.
 */
package com.garsadex.pocket.customer.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.pojo.MapPosition;
import com.garsadex.pocket.common.util.LayoutTransitionUtils;
import com.garsadex.pocket.customer.dao.CustomerDaoImpl;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.pojo.CustomerAttr;
import com.garsadex.pocket.customer.pojo.CustomerLabelDoc;
import com.garsadex.pocket.customer.pojo.CustomerLabelDoc.CustomerLabelRecord;
import com.garsadex.pocket.customer.pojo.CustomerProperty;
import com.garsadex.pocket.customer.pojo.CustomerType;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.customer.wedget.ContactInfoFrame;
import com.garsadex.pocket.legwork.activity.NewLegworkActivity;
import com.garsadex.pocket.map.MapUtils;
import com.garsadex.pocket.common.util.DialogUtils;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.sangforwidget.dialog.any.base.preset.SingleContentDialogBuilder;
import com.garsadex.pocket.uin.widget.EditableForm;
import com.garsadex.pocket.uin.widget.Form;
import com.garsadex.pocket.uin.widget.TextEditableForm;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.procuratorate.R;

import org.greenrobot.eventbus.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 修改客户界面
 */
public class CustomerUpdateActivity extends CustomerCommonEditActivity {
	/**
	 * Returned unchanged by getAttrTypes, so the parent class decides which attribute types this
	 * screen loads; nothing else in this class reads the array.
	 */
	protected final int[] attrTypes = new int[] { 0, 2, 3, 4, 5 };
	// 存放基本字段的原始数据
	private Map<Form, String> originalValues = new HashMap<Form, String>();
	// 存放编辑联系人字段的原始数据
	private List<Map<Integer, Object>> contactBackups = new ArrayList<Map<Integer, Object>>();
	// 客户id
	private long customerSid;
	/**
	 * Keyed by customerAttr.attrType when the forms are built, but looked up by
	 * labelRecord.customerLabel.id in applyLabelRecords, so a stored label only shows when its id
	 * equals the attribute type used as the key.
	 */
	private Map<Integer, TextImageNormalForm> labelFormsByType = new HashMap<Integer, TextImageNormalForm>();
	/**
	 * Label forms in creation order; each form's extra holds the parent label record and its
	 * extra2 holds the selected child, which collectLabelDoc and hasUnsavedChanges both read.
	 */
	private List<TextImageNormalForm> labelForms = new ArrayList<TextImageNormalForm>();
	/**
	 * Set to the frame given to onContactFrameCreated (possibly null); applyLabelRecords may
	 * replace it and always sets it back to null once it has handled a non-empty record list.
	 */
	private ContactInfoFrame labelFrame;
	// 原始位置
	private MapPosition originalLocation;
	// 客户类型
	private CustomerType originalType;
	/**
	 * Holds the last text read from the reason dialog, including text that failed validation; only
	 * the copy passed to submitUpdate is sent.
	 */
	private String reason;
	/**
	 * When true, onCustomerReady submits even if nothing changed, and refreshForms lays
	 * overrideCustomer's fields over the stored ones.
	 */
	private boolean isOverride;
	private Customer overrideCustomer;
	/**
	 * After a successful save, controls whether NewLegworkActivity is brought to the front with
	 * the saved customer's server id.
	 */
	private boolean returnToLegwork;

	@Override
	protected void initViews() {
		// The parent setup must run first, because titleBar and the views found below are used
		// right after it.
		super.initViews();
		titleBar.setCenterTextResource(R.string.edit_customer);
		// 删除按钮
		View delView = findViewById(R.id.btn_delete);
		// Clicks on the delete button go to this activity's own onClick handler.
		delView.setOnClickListener(this);
		// 以下信息在编辑客户信息界面不要显示
		findViewById(R.id.ll_not_visible_in_edit_state).setVisibility(View.GONE);
		// 把焦点移到根布局
		View rootView = findViewById(R.id.ll_root);
		// Moving focus to the root layout keeps the first edit field from taking focus when the
		// screen opens.
		rootView.setFocusable(true);
		rootView.setFocusableInTouchMode(true);
		rootView.requestFocus();
	}

	@Override
	protected void onContactFrameCreated(ContactInfoFrame frame) {
		labelFrame = frame;
		// The loop only runs when there is a frame and at least one label attribute, so the
		// trailing divider is added only when there are forms above it.
		if (frame != null && labelAttrs.size() > 0) {
			// 为每个未隐藏的分类属性创建表单
			for (int i = 0; i < labelAttrs.size(); i++) {
				CustomerAttr customerAttr = labelAttrs.get(i);
				if (!isAttrHidden(customerAttr.attrType)) {
					// Marking the type hidden before building the form means a repeated attrType
					// in labelAttrs, or a second call, creates no second form.
					markAttrHidden(customerAttr.attrType);
					TextImageNormalForm tipf = new TextImageNormalForm(this);
					tipf.setFocusedWhenTouched(true);
					labelForms.add(tipf);
					tipf.setName(customerAttr.name);
					tipf.setOnClickListener(labelClickListener);
					// The record stored as extra becomes the parent label record that
					// collectLabelDoc copies into the submitted document.
					CustomerLabelRecord labelRecord = labelRecords.get(customerAttr.attrType);
					tipf.setExtra(labelRecord);
					labelFormsByType.put(customerAttr.attrType, tipf);
					tipf.setValueSingleLine(true);
					tipf.setValueEllipsize(TextUtils.TruncateAt.END);
					tipf.showTopDivider(true);
					tipf.setTopDividerIndent(true);
					frame.addView(tipf);
				}
			}
			frame.addDivider(false);
		}
	}

	@Override
	protected void readIntentFlags() {
		super.readIntentFlags();
		Intent intent = getIntent();
		// A missing extra gives 0, so any id that is not positive means there is nothing to edit.
		// skipInit tells the parent to stop its setup, and the screen closes with a toast.
		customerSid = intent.getLongExtra("extra_customer_sid", 0);
		if (customerSid <= 0) {
			showToastById(R.string.customer_not_visible_or_not_exist);
			skipInit = true;
			finish();
		} else {
			isOverride = intent.getBooleanExtra("extra_override", false);
			if (isOverride) {
				// Read only in override mode. Its fields are later applied on top of the stored
				// customer, so it supplies both the shown values and the baselines for the fields
				// it sets.
				overrideCustomer = intent.getParcelableExtra("extra_customer_to_override");
			}
			returnToLegwork = intent.getBooleanExtra("extra_return_to_new_legwork", false);
		}
	}

	@Override
	protected Customer collectCustomer() {
		// Adds the edited label document to the customer that the parent builds from the common
		// forms.
		Customer cus = super.collectCustomer();
		cus.customerLabelDoc = collectLabelDoc();
		return cus;
	}

	/**
	 * Only label forms that report a change produce a record. That record carries the parent label
	 * plus the selected child, or no child when the selection is empty. Example: with two label
	 * forms where only one changed from child A to child B, the document holds one record with
	 * that form's parent label and child B.
	 */
	protected CustomerLabelDoc collectLabelDoc() {
		CustomerLabelDoc customerLabelDoc = new CustomerLabelDoc();
		for (TextImageNormalForm tf : labelForms) {
			if (tf.isChanged(tf.getExtra2())) {
				// 编辑了某个层级分支的分类
				CustomerLabelRecord parentLabelRecord = (CustomerLabelRecord) tf.getExtra();
				CustomerLabelRecord selectedLabelRecord = (CustomerLabelRecord) tf.getExtra2();
				CustomerLabelRecord newLabelRecord = new CustomerLabelRecord();
				newLabelRecord.customerLabel = parentLabelRecord.customerLabel;
				if (selectedLabelRecord != null) {
					newLabelRecord.childCustomerLabels.add(selectedLabelRecord);
				}
				customerLabelDoc.labelRecords.add(newLabelRecord);
			}
		}
		return customerLabelDoc;
	}

	@Override
	protected int[] getAttrTypes() {
		return attrTypes;
	}

	@Override
	protected void onAttrsLoaded() {
		// Only delegates to the parent.
		super.onAttrsLoaded();
	}

	@Override
	protected void refreshForms() {
		// The right title item stays disabled and hidden until a customer is found and filled, so
		// it cannot be used on an empty form. If the customer is missing or the query throws, it
		// stays hidden.
		titleBar.disableRightItem(0);
		titleBar.hideRightItem(0);
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					// The database read runs off the UI thread. The customer field is written here
					// and only read inside the runnable posted to the UI thread.
					customer = new CustomerDaoImpl().findById(customerSid);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (customer != null) {
								fillCustomerFields(customer);
								if (isOverride) {
									// The second pass overwrites forms and baselines wherever the
									// override customer has a value. Fields it leaves empty keep
									// what the first pass recorded, except noForm, websiteForm and
									// introForm, whose baselines are reset to "".
									fillCustomerFields(overrideCustomer);
								}
								// Layout transitions are switched on only after the forms are
								// filled, so the initial population runs without them.
								LayoutTransitionUtils.enableLayoutTransition(contactsContainer);
								titleBar.enableRightItem(0);
								titleBar.showRightItem(0);
								refreshHints();
							}
						}
					});
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	protected void onCancel() {
		// The confirm dialog appears only when something differs from the baselines. The "no"
		// button has no listener, so it just closes the dialog and the edit stays open.
		if (hasUnsavedChanges()) {
			MoaAlertDialog.Builder builder = new MoaAlertDialog.Builder(this);
			builder.setMessage(getString(R.string.quit_modify)).setPositiveText(getString(R.string.yes))
					.setPositiveListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							CustomerUpdateActivity.this.finish();
						}
					}).setNegativeText(getString(R.string.no));
			builder.show();
		} else {
			finish();
		}
	}

	/**
	 * Checks run in this order, and the first difference returns true: location, base fields,
	 * removed contacts, each contact frame, the parent's hasChanges, then the label forms. Only
	 * the live value is trimmed; the baselines are compared exactly as stored.
	 */
	private boolean hasUnsavedChanges() {
		boolean result = false;
		// A location that was added, removed, or replaced by one that is not equals to the
		// original counts as a change.
		if (location == null && originalLocation != null) {
			return true;
		} else if (location != null && originalLocation == null) {
			return true;
		} else if (location != null && originalLocation != null) {
			if (!location.equals(originalLocation)) {
				return true;
			}
		}
		// 比较基本字段
		for (Map.Entry<Form, String> entry : originalValues.entrySet()) {
			Form form = entry.getKey();
			String value = entry.getValue();
			// Example: baseline "Acme" and a field showing " Acme " are equal after the trim, so
			// no change is reported.
			if (!form.getValue().trim().equals(value)) {
				return true;
			}
		}
		// Fewer frames than baselines means a contact frame was removed.
		if (contactBackups.size() > contactFrames.size()) {
			return true;
		}
		// 比较联系人字段
		int contactPos = 0;
		for (ContactInfoFrame frame : contactFrames) {
			if (contactPos < contactBackups.size()) {
				Map<Integer, Object> values = contactBackups.get(contactPos);
				Map<Integer, Form> formMap = contactFormMap.get(frame);
				for (Map.Entry<Integer, Object> entry : values.entrySet()) {
					int attrType = entry.getKey();
					// For keys 5 and 6, the baseline is a list of strings or null, and a frame's
					// numbers form a chain linked by getNext. Each form in the chain is compared
					// with the list entry at the same position, and a missing entry counts as "".
					// Example: a baseline with one number and a chain of two forms is unchanged
					// only if the second form is blank.
					if (attrType == 5 || attrType == 6) {
						// 手机和座机有可能有多个值
						@SuppressWarnings("unchecked")
						List<String> values2 = (List<String>) entry.getValue();
						// Keys 5 and 6 are written to the baseline only when their form exists, so
						// this form is present.
						EditableForm form = (EditableForm) formMap.get(attrType);
						int pos = 0;
						do {
							String value = "";
							if (values2 != null && values2.size() > pos) {
								value = values2.get(pos);
							}
							if (!form.getValue().trim().equals(value)) {
								return true;
							}
							form = form.getNext();
							pos++;
						} while (form != null);
					} else {
						String value = (String) entry.getValue();
						Form form = formMap.get(attrType);
						// A baseline key whose form is missing, or whose trimmed value differs,
						// counts as a change.
						if (form != null && form.getValue().trim().equals(value)) {
							continue;
						} else {
							return true;
						}
					}
				}
			} else {
				// 新增了一个联系人
				Map<Integer, Form> formMap = contactFormMap.get(frame);
				for (Form form : formMap.values()) {
					if (!TextUtils.isEmpty(form.getValue().trim())) {
						return true;
					}
				}
			}
			// 判断额外view是否有改动
			if (hasFrameChanges(frame)) {
				return true;
			}
			contactPos++;
		}
		if (hasChanges()) {
			return true;
		}
		// 比较客户分类的值
		if (labelForms != null) {
			for (TextImageNormalForm tf : labelForms) {
				if (tf.isChanged(tf.getExtra2())) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	@Override
	protected void onCustomerReady(final Customer customer) {
		// 如果没有任何修改, 直接退出
		if (!isOverride && !hasUnsavedChanges()) {
			finish();
			return;
		}
		// 如果地址被修改或者定位的位置改变了, 则要求用户填写变更理由
		String oldAddress = originalValues.get(addressForm).trim();
		String newAddress = addressForm.getValue().trim();
		boolean addrChanged = false;
		// Editing or clearing an existing address counts as changed. Filling in an address where
		// the baseline was "" does not. Example: old "A" and new "" gives addrChanged true, so the
		// dialog uses the manual-address title.
		if (!TextUtils.isEmpty(oldAddress) && !TextUtils.isEmpty(newAddress)) {
			addrChanged = !oldAddress.equals(newAddress) ? true : false;
		} else if (!TextUtils.isEmpty(oldAddress) && TextUtils.isEmpty(newAddress)) {
			addrChanged = true;
		} else {
			addrChanged = false;
		}
		boolean locationChanged = false;
		// The position only counts as moved when both points exist and MapUtils.calculateDistance
		// returns more than 2000. A position set where there was none asks for no reason.
		if (location != null && originalLocation != null) {
			double distance = MapUtils.calculateDistance(location.lat, location.lon, originalLocation.lat,
					originalLocation.lon);
			locationChanged = distance > 2000 ? true : false;
		}
		if (!addrChanged && !locationChanged) {
			// With neither change, the update is sent with an empty reason and no dialog.
			submitUpdate(customer, "");
			return;
		}
		final SingleContentDialogBuilder dialog = new SingleContentDialogBuilder(this, false).finishSelf();
		// The title and hint of the reason dialog depend on which of the two changes happened.
		if (addrChanged && !locationChanged) {
			// 只有标准地址修改了
			dialog.getContentPart().setHint(getString(R.string.modify_manual_addr_reason));
			dialog.getTitlePart().setTitle(R.string.modify_manual_addr_title);
		} else if (!addrChanged && locationChanged) {
			// 只有地图地址修改了
			dialog.getContentPart().setHint(getString(R.string.modify_map_addr_reason));
			dialog.getTitlePart().setTitle(R.string.modify_map_addr_title);
		} else {
			// 两个地址都修改了
			dialog.getContentPart().setHint(getString(R.string.modify_both_addr_reason));
			dialog.getTitlePart().setTitle(R.string.modify_both_addr_title);
		}
		dialog.getButtonPart().setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty text and text shorter than 2 characters after trimming are both rejected,
				// and the dialog stays open. Example: " a " trims to "a" (length 1) and is
				// rejected. The accepted reason is sent untrimmed.
				reason = dialog.getContentPart().getValue();
				if (TextUtils.isEmpty(reason)) {
					DialogUtils.showToast(CustomerUpdateActivity.this, R.string.please_enter_reason);
				} else if (reason.trim().length() < 2) {
					DialogUtils.showToast(CustomerUpdateActivity.this, R.string.reason_at_least_2_words);
				} else {
					dialog.dismiss();
					// 提交修改请求
					submitUpdate(customer, reason);
				}
			}
		});
		dialog.getButtonPart().setNegativeVisible(true);
		dialog.getContentPart().requestInputFocus();
		dialog.show();
	}

	private void submitUpdate(final Customer customer, String reason) {
		showProgress(R.string.submitting);
		if (isOverride) {
		}
		CustomerService.updateCustomer(customer, reason, new Callback() {
			@Override
			public <T> void deliver(Callback.CallbackInfo<T> info) {
				// Results that arrive after the activity is finishing or destroyed are dropped, so
				// no UI is touched on a dead screen.
				if (isFinishing() || isActivityDestroyed()) {
					return;
				}
				// Called on both success and failure, before the result is handled.
				onRefresh();
				if (!info.error) {
					// 通知客户已修改
					try {
						// Any exception or error from posting the event is ignored, so the
						// navigation and finish below still run.
						EventBus.getDefault().post(customer);
					} catch (Exception e) {

					} catch (Error e) {

					}
					if (returnToLegwork) {
						Intent intent = new Intent(CustomerUpdateActivity.this, NewLegworkActivity.class);
						intent.putExtra("extra_customer_sid_selected", customer.serverId);
						// CLEAR_TOP with SINGLE_TOP reuses an existing NewLegworkActivity and
						// removes the activities above it, so the selected customer id reaches
						// that instance.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
					}
					finish();
				} else {
					// On failure, the error is shown as a toast for the returned code and the edit
					// screen stays open.
					ErrorMessages em = new ErrorMessages();
					em.showErrorToast(CustomerUpdateActivity.this, info.errorCode);
				}
			}
		});
	}

	private void applyLocation(Customer customer) {
		if (customer.position != null) {
			// The string is built as "lon,lat,mapaddr", longitude first. Without a position
			// nothing is applied, and any current location is kept.
			String locString = customer.position.lon + "," + customer.position.lat + ","
					+ customer.position.mapaddr;
			applyLocationString(locString);
		}
	}

	/**
	 * 设置customerLabelDoc
	 * 
	 * @param customer
	 */
	private void applyLabelRecords(Customer customer) {
		if (customer.customerLabelDoc != null) {
			List<CustomerLabelRecord> newLabelRecords = customer.customerLabelDoc.labelRecords;
			// Each record with at least one child shows its first child's name. That child also
			// becomes the form's current selection (extra2) and its backup, so an untouched label
			// reports no change. Records without a matching form, or without children, are
			// skipped.
			if (newLabelRecords != null && newLabelRecords.size() > 0) {
				boolean add = false;
				if (labelFrame == null) {
					add = true;
					labelFrame = new ContactInfoFrame(this);
					labelFrame.setTitleVisibility(View.GONE);
				}
				// A divider goes in first when getChildCountFake reports that the frame has no
				// children yet.
				if (labelFrame.getChildCountFake() == 0) {
					labelFrame.addDivider(false);
				}
				for (int i = 0; i < newLabelRecords.size(); i++) {
					CustomerLabelRecord labelRecord = newLabelRecords.get(i);
					TextImageNormalForm tipf = labelFormsByType.get(labelRecord.customerLabel.id);
					if (tipf != null) {
						if (labelRecord.childCustomerLabels != null && labelRecord.childCustomerLabels.size() > 0) {
							tipf.setValue(labelRecord.childCustomerLabels.get(0).customerLabel.name);
							tipf.setExtra2(labelRecord.childCustomerLabels.get(0));
							// 保存一份原始数据
							tipf.setBackup(labelRecord.childCustomerLabels.get(0));
						}
					}
				}
				labelFrame = null;
			}
		}
	}

	/**
	 * Linear search that returns the first property with the id, so the first one wins when ids
	 * repeat. A null list or no match gives null.
	 */
	private CustomerProperty findPropertyById(List<CustomerProperty> props, int id) {
		if (props != null) {
			for (CustomerProperty prop : props) {
				if (prop.id == id) {
					return prop;
				}
			}
		}
		return null;
	}

	/**
	 * Only forms whose extra is a CustomerProperty take part. The form's own property supplies the
	 * id and dataType; the loaded property supplies only the value.
	 */
	private void applyProperties(List<CustomerProperty> props) {
		for (Form form : allForms) {
			Object extra = form.getExtra();
			if (extra instanceof CustomerProperty) {
				CustomerProperty tmpProp = (CustomerProperty) extra;
				CustomerProperty prop = findPropertyById(props, tmpProp.id);
				if (prop != null) {
					applyPropertyValue(prop, tmpProp.dataType, form);
				}
			}
		}
	}

	/**
	 * Type 0 always takes the value. Types 1, 2 and 3 take it only if it matches the pattern for
	 * that type. Any other type, or a value that fails its check, leaves the form as it was.
	 * Example: type 2 with "12-3-4" is set, while "12/3/4" is ignored.
	 */
	private void applyPropertyValue(CustomerProperty prop, int dataType, Form form) {
		switch (dataType) {
		case 0:
			form.setValue(prop.value);
			break;
		case 1:
			if (isNumeric(prop.value)) {
				form.setValue(prop.value);
			}
			break;
		case 2:
			if (isDate(prop.value)) {
				form.setValue(prop.value);
			}
			break;
		case 3:
			if (isDateTime(prop.value)) {
				form.setValue(prop.value);
			}
			break;
		default:
			break;
		}
	}

	private boolean isNumeric(String value) {
		if (value == null) {
			return false;
		}
		// matches needs the whole string to fit, and one or more characters. So "1.2.3" and "."
		// pass, while "", "-1" and "1e5" fail.
		return value.matches("(\\d|\\.)+");
	}

	private boolean isDate(String value) {
		if (value == null) {
			return false;
		}
		// Digits, then 1–2 digits, then 1–2 digits, joined by dashes. "12-3-4" passes; a time part
		// or slashes make it fail.
		return value.matches("\\d+\\-\\d{1,2}\\-\\d{1,2}");
	}

	private boolean isDateTime(String value) {
		if (value == null) {
			return false;
		}
		// Same date form, then one whitespace and hour:minute with 1–2 digits each. "12-3-4 5:06"
		// passes; adding seconds fails.
		return value.matches("\\d+\\-\\d{1,2}\\-\\d{1,2}\\s\\d{1,2}:\\d{1,2}");
	}

	private void applyFrameProperties(List<CustomerProperty> props, ContactInfoFrame frame) {
		// Same matching as applyProperties, but limited to the forms of one contact frame; a frame
		// with no form list is skipped.
		List<Form> forms = getFrameForms(frame);
		if (forms != null) {
			for (Form form : forms) {
				Object extra = form.getExtra();
				if (extra instanceof CustomerProperty) {
					CustomerProperty tmpProp = (CustomerProperty) extra;
					CustomerProperty prop = findPropertyById(props, tmpProp.id);
					if (prop != null) {
						applyPropertyValue(prop, tmpProp.dataType, form);
					}
				}
			}
		}
	}

	@SuppressLint("UseSparseArrays")
	private void fillCustomerFields(Customer customer) {
		if (customer.contacts != null) {
			customer.contacts.size();
		}
		// A non-empty name or address replaces both the form text and the baseline. An empty one
		// keeps any baseline from an earlier pass and uses "" only when there is none.
		if (!TextUtils.isEmpty(customer.name)) {
			nameForm.setValue(customer.name);
			// Puts the cursor at the end of the loaded text.
			nameForm.setSelection(nameForm.getValue().length());
			originalValues.put(nameForm, customer.name);
		} else {
			// 没有name的值
			if (originalValues.get(nameForm) != null) {
				// 所以保持原来的值
			} else {
				// 如果原来是null就填""
				originalValues.put(nameForm, "");
			}
		}
		if (!TextUtils.isEmpty(customer.addr)) {
			addressForm.setValue(customer.addr);
			addressForm.setSelection(addressForm.getValue().length());
			originalValues.put(addressForm, customer.addr);
		} else {
			// 没有addr的值
			if (originalValues.get(addressForm) != null) {
				// 所以保持原来的值
			} else {
				// 如果原来是null就填""
				originalValues.put(addressForm, "");
			}
		}
		// Optional forms: a non-empty value fills the form and the baseline, and an empty one
		// resets the baseline to "" while the form text is left alone.
		if (noForm != null) {
			if (!TextUtils.isEmpty(customer.no)) {
				noForm.setValue(customer.no);
				noForm.setSelection(noForm.getValue().length());
				originalValues.put(noForm, customer.no);
			} else {
				// 没有值, 所以保存""
				originalValues.put(noForm, "");
			}
		}
		if (websiteForm != null) {
			// Only the first sharedUserNames entry is shown and kept as the baseline.
			if (customer.sharedUserNames != null && customer.sharedUserNames.size() > 0
					&& !TextUtils.isEmpty(customer.sharedUserNames.get(0))) {
				websiteForm.setValue(customer.sharedUserNames.get(0));
				websiteForm.setSelection(websiteForm.getValue().length());
				originalValues.put(websiteForm, customer.sharedUserNames.get(0));
			} else {
				originalValues.put(websiteForm, "");
			}
		}
		if (introForm != null) {
			if (!TextUtils.isEmpty(customer.introduction)) {
				introForm.setValue(customer.introduction);
				introForm.setSelection(introForm.getValue().length());
				originalValues.put(introForm, customer.introduction);
			} else {
				originalValues.put(introForm, "");
			}
		}
		// Properties are applied before backupAllForms, so the parent's backup includes the loaded
		// property values.
		if (customer.properties != null) {
			applyProperties(customer.properties);
		}
		backupAllForms();
		applyLabelRecords(customer);
		// Contacts map to frames by position: existing frames and baseline maps are reused, and
		// new ones are created when there are more contacts. This is how the override pass updates
		// the same frames the first pass filled.
		if (customer.contacts != null && customer.contacts.size() > 0) {
			int pos = 0;
			for (Customer.CusContact contact : customer.contacts) {
				ContactInfoFrame frame;
				if (pos >= contactFrames.size()) {
					frame = createContactFrame(false);
				} else {
					frame = contactFrames.get(pos);
				}
				// The frame's tag carries the contact id, linking the frame to its stored contact.
				frame.setTag(Long.valueOf(contact.contactId));
				Map<Integer, Object> values = null;
				if (pos < contactBackups.size()) {
					// 在backup中已经有这个联系人了, 所以沿用原来的记录更新
					values = contactBackups.get(pos);
				} else {
					// 在backup中还没有这个联系人, 所以创建一个新的记录
					values = new HashMap<Integer, Object>();
					contactBackups.add(values);
				}
				Map<Integer, Form> formMap = contactFormMap.get(frame);
				// 应用额外属性字段
				if (contact.properties != null) {
					// As with the base forms, properties are applied before backupFrameForms so
					// the frame's backup includes them.
					applyFrameProperties(contact.properties, frame);
				}
				backupFrameForms(frame);
				if (isAttrShown(4)) {
					// 名字
					Form nameForm = formMap.get(4);
					if (nameForm != null) {
						if (!TextUtils.isEmpty(contact.name)) {
							nameForm.setValue(contact.name);
							((EditableForm) nameForm).setSelection(nameForm.getValue().length());
							values.put(4, contact.name);
						} else if (values.get(4) != null) {
							// 所以保持原来的值
						} else {
							// 如果原来是null就填""
							values.put(4, "");
						}
					}
				}
				// Each non-empty mobile is written to the chain. Every entry after index 0 adds a
				// new form after the last one, and the first form is renamed with suffix 1 when a
				// second appears. Example: [x, y] gives "cellphone1"=x, "cellphone2"=y and a
				// baseline list [x, y]. If entry 0 is empty, the first form stays blank while
				// later entries still get new forms.
				if (isAttrShown(5)) {
					// 手机
					Form mobileForm = formMap.get(5);
					if (mobileForm != null) {
						TextEditableForm mobileTef = (TextEditableForm) mobileForm;
						boolean mobileChanged = false;
						if (contact.mobiles != null && contact.mobiles.size() > 0) {
							TextEditableForm lastTef = mobileTef;
							for (int phonePos = 0; phonePos < contact.mobiles.size(); phonePos++) {
								String mobile = contact.mobiles.get(phonePos);
								if (!TextUtils.isEmpty(mobile)) {
									mobileChanged = true;
									if (phonePos > 0) {
										// 添加手机号输入框
										TextEditableForm newTef = (TextEditableForm) createMobileForm();
										List<EditableForm> phoneForms = mobileForms.get(frame);
										if (phoneForms.size() == 1) {
											((TextEditableForm) phoneForms.get(0)).setName(getString(R.string.cellphone)
													+ "1");
										}
										phoneForms.add(newTef);
										newTef.setName(getString(R.string.cellphone)
												+ (phoneForms.size()));
										newTef.showTopDivider(true);
										lastTef.setNext(newTef);
										frame.addView(newTef,
												frame.indexOfChild(lastTef) + 1);
										lastTef = newTef;
									}
									lastTef.setValue(mobile);
									lastTef.setSelection(lastTef.getValue().length());
									@SuppressWarnings("unchecked")
									List<String> phones0 = (List<String>) values.get(5);
									if (phones0 == null) {
										phones0 = new ArrayList<String>();
										values.put(5, phones0);
									}
									phones0.add(mobile);
								}
							}
							// Walks mobileTef to the last form in the chain and clears the extra
							// views of every earlier form, so only the last form can hold the
							// "more" link.
							for (; mobileTef.getNext() != null; mobileTef = (TextEditableForm) mobileTef.getNext()) {
								mobileTef.removeAllExtraViews();
							}
							// 如果没有达到最大数量, 则在最后一个手机号下添加按钮
							List<EditableForm> phoneForms = mobileForms.get(frame);
							// The "more" link is added only while the frame has fewer than 3
							// mobile forms, which caps the chain at 3.
							if (phoneForms.size() < 3) {
								mobileTef.removeAllExtraViews();
								mobileTef.addExtraText(R.string.more,
										getResources().getColor(R.color.public_link_text_color),
										getResources().getDimensionPixelSize(R.dimen.custm_contact_mobile_add_txt_size),
										frame,
										getResources()
										.getDimensionPixelSize(R.dimen.custm_extra_view_width),
										new MobileAddListener());
							} else {
								mobileTef.removeAllExtraViews();
							}
						}
						// 手机为空, 去掉备份的记录
						if (!mobileChanged) {
							values.put(5, null);
						}
					}
				}
				// Landlines follow the same rules as mobiles: chained forms, suffix renaming, a
				// cap of 3, and a null baseline when none are set.
				if (isAttrShown(6)) {
					// 座机
					Form fixedForm = formMap.get(6);
					if (fixedForm != null) {
						TextEditableForm fixedTef = (TextEditableForm) fixedForm;
						boolean fixedChanged = false;
						if (contact.phones != null && contact.phones.size() > 0) {
							TextEditableForm lastTef = fixedTef;
							for (int fixedPos = 0; fixedPos < contact.phones.size(); fixedPos++) {
								String fixed = contact.phones.get(fixedPos);
								if (!TextUtils.isEmpty(fixed)) {
									fixedChanged = true;
									if (fixedPos > 0) {
										// 添加座机输入框
										TextEditableForm newTef = (TextEditableForm) createPhoneForm();
										List<EditableForm> phoneForms = telForms.get(frame);
										if (phoneForms.size() == 1) {
											((TextEditableForm) phoneForms.get(0)).setName(getString(R.string.telephone)
													+ "1");
										}
										phoneForms.add(newTef);
										newTef.setName(getString(R.string.telephone)
												+ phoneForms.size());
										newTef.showTopDivider(true);
										lastTef.setNext(newTef);
										frame.addView(newTef,
												frame.indexOfChild(lastTef) + 1);
										lastTef = newTef;
									}
									lastTef.setValue(fixed);
									lastTef.setSelection(lastTef.getValue().length());
									@SuppressWarnings("unchecked")
									List<String> fixeds0 = (List<String>) values.get(6);
									if (fixeds0 == null) {
										fixeds0 = new ArrayList<String>();
										values.put(6, fixeds0);
									}
									fixeds0.add(fixed);
								}
							}
							for (; fixedTef.getNext() != null; fixedTef = (TextEditableForm) fixedTef.getNext()) {
								fixedTef.removeAllExtraViews();
							}
							// 如果没有达到最大数量, 则在最后一个座机下添加按钮
							List<EditableForm> fixedForms = telForms.get(frame);
							if (fixedForms.size() < 3) {
								fixedTef.removeAllExtraViews();
								fixedTef.addExtraText(R.string.more,
										getResources().getColor(R.color.public_link_text_color),
										getResources().getDimensionPixelSize(R.dimen.custm_contact_mobile_add_txt_size),
										frame,
										getResources()
										.getDimensionPixelSize(R.dimen.custm_extra_view_width),
										new FixedAddListener());
							} else {
								fixedTef.removeAllExtraViews();
							}
						}
						// 座机为空, 去掉备份的记录
						if (!fixedChanged) {
							values.put(6, null);
						}
					}
				}
				// For the remaining single-value fields, only the first list entry is used. A
				// value replaces the form and the baseline; an empty one keeps an earlier
				// baseline, or "" when there is none.
				if (isAttrShown(7)) {
					Form titleForm = formMap.get(7);
					if (titleForm != null) {
						if (contact.titles != null && contact.titles.size() > 0
								&& !TextUtils.isEmpty(contact.titles.get(0))) {
							titleForm.setValue(contact.titles.get(0));
							((EditableForm) titleForm).setSelection(titleForm.getValue().length());
							values.put(7, contact.titles.get(0));
						} else if (values.get(7) != null) {
							// 所以保持原来的值
						} else {
							// 如果原来是null就填""
							values.put(7, "");
						}
					}
				}
				if (isAttrShown(9)) {
					Form qqForm = formMap.get(9);
					if (qqForm != null) {
						if (contact.qqs != null && contact.qqs.size() > 0
								&& !TextUtils.isEmpty(contact.qqs.get(0))) {
							qqForm.setValue(contact.qqs.get(0));
							((EditableForm) qqForm).setSelection(qqForm.getValue().length());
							values.put(9, contact.qqs.get(0));
						} else if (values.get(9) != null) {
							// 所以保持原来的值
						} else {
							// 如果原来是null就填""
							values.put(9, "");
						}
					}
				}
				if (isAttrShown(8)) {
					Form emailForm = formMap.get(8);
					if (emailForm != null) {
						if (contact.emails != null && contact.emails.size() > 0
								&& !TextUtils.isEmpty(contact.emails.get(0))) {
							emailForm.setValue(contact.emails.get(0));
							((EditableForm) emailForm).setSelection(emailForm.getValue().length());
							values.put(8, contact.emails.get(0));
						} else {
							if (values.get(8) != null) {
								// 所以保持原来的值

							} else {
								// 如果原来是null就填""
								values.put(8, "");
							}
						}
					}
				}
				if (isAttrShown(10)) {
					Form faxForm = formMap.get(10);
					if (faxForm != null) {
						if (contact.faxes != null && contact.faxes.size() > 0
								&& !TextUtils.isEmpty(contact.faxes.get(0))) {
							faxForm.setValue(contact.faxes.get(0));
							((EditableForm) faxForm).setSelection(faxForm.getValue().length());
							values.put(10, contact.faxes.get(0));
						} else {
							if (values.get(10) != null) {
								// 所以保持原来的值

							} else {
								// 如果原来是null就填""
								values.put(10, "");
							}
						}
					}
				}
				if (isAttrShown(11)) {
					Form noteForm = formMap.get(11);
					if (noteForm != null) {
						if (!TextUtils.isEmpty(contact.note)) {
							noteForm.setValue(contact.note);
							((EditableForm) noteForm).setSelection(noteForm.getValue().length());
							values.put(11, contact.note);
						} else if (values.get(11) != null) {
							// 所以保持原来的值
						} else {
							// 如果原来是null就填""
							values.put(11, "");
						}
					}
				}

				if (isAttrShown(15)) {
					Form noteForm = formMap.get(15);
					if (noteForm != null) {
						if (contact.wechatList != null && contact.wechatList.size() > 0
								&& !TextUtils.isEmpty(contact.wechatList.get(0))) {
							noteForm.setValue(contact.wechatList.get(0));
							((EditableForm) noteForm).setSelection(noteForm.getValue().length());
							values.put(15, contact.wechatList.get(0));
						} else if (values.get(15) != null) {
							// 所以保持原来的值
						} else {
							// 如果原来是null就填""
							values.put(15, "");
						}
					}
				}

				if (isAttrShown(16)) {
					Form noteForm = formMap.get(16);
					if (noteForm != null) {
						if (contact.weiboList != null && contact.weiboList.size() > 0
								&& !TextUtils.isEmpty(contact.weiboList.get(0))) {
							noteForm.setValue(contact.weiboList.get(0));
							((EditableForm) noteForm).setSelection(noteForm.getValue().length());
							values.put(16, contact.weiboList.get(0));
						} else if (values.get(16) != null) {
							// 所以保持原来的值
						} else {
							// 如果原来是null就填""
							values.put(16, "");
						}
					}
				}
				if (isAttrShown(17)) {
					Form form = formMap.get(17);
					if (form != null) {
						// The displayed sex string is also the baseline; the cursor is not moved
						// for this form.
						if (contact.sex != null) {
							String value = sexToString(contact.sex);
							form.setValue(value);
							values.put(17, value);
						} else if (values.get(17) != null) {
							// 所以保持原来的值
						} else {
							// 如果原来是null就填""
							values.put(17, "");
						}
					}
				}
				if (isAttrShown(18)) {
					Form form = formMap.get(18);
					if (form != null) {
						// The form shows and compares the formatted string, while its extra keeps
						// the raw birthday value.
						if (contact.birthday != null) {
							String value = formatDate(contact.birthday);
							form.setValue(value);
							form.setExtra(contact.birthday);
							values.put(18, value);
						} else if (values.get(18) != null) {
							// 所以保持原来的值
						} else {
							// 如果原来是null就填""
							values.put(18, "");
						}
					}
				}
				if (isAttrShown(19)) {
					Form form = formMap.get(19);
					if (form != null) {
						if (!TextUtils.isEmpty(contact.hobby)) {
							form.setValue(contact.hobby);
							((EditableForm) form).setSelection(form.getValue().length());
							values.put(19, contact.hobby);
						} else if (values.get(19) != null) {
							// 所以保持原来的值
						} else {
							// 如果原来是null就填""
							values.put(19, "");
						}
					}
				}
				if (isAttrShown(20)) {
					Form form = formMap.get(20);
					if (form != null) {
						if (!TextUtils.isEmpty(contact.address)) {
							form.setValue(contact.address);
							((EditableForm) form).setSelection(form.getValue().length());
							values.put(20, contact.address);
						} else if (values.get(20) != null) {
							// 所以保持原来的值
						} else {
							// 如果原来是null就填""
							values.put(20, "");
						}
					}
				}
				pos++;
			}
		} else {
			// customer.contacts为空
			// 以下是配置一个默认的联系人
			ContactInfoFrame frame;
			if (contactFrames.size() == 0) {
				frame = createContactFrame(false);
			} else {
				frame = contactFrames.get(0);
			}
			backupFrameForms(frame);// 备份一下

			Map<Integer, Object> values = null;
			if (contactBackups.size() > 0) {
				values = contactBackups.get(0);
			} else {
				values = new HashMap<Integer, Object>();
				contactBackups.add(values);
			}

			Map<Integer, Form> formMap = contactFormMap.get(frame);
			if (isAttrShown(4)) {
				Form form = formMap.get(4);
				if (form != null) {
					values.put(4, "");
				}
			}
			if (isAttrShown(5)) {
				Form form = formMap.get(5);
				if (form != null) {
					values.put(5, null);
				}
			}
			if (isAttrShown(6)) {
				Form form = formMap.get(6);
				if (form != null) {
					values.put(6, null);
				}
			}
			if (isAttrShown(7)) {
				Form form = formMap.get(7);
				if (form != null) {
					values.put(7, "");
				}
			}
			if (isAttrShown(9)) {
				Form form = formMap.get(9);
				if (form != null) {
					values.put(9, "");
				}
			}
			if (isAttrShown(8)) {
				Form form = formMap.get(8);
				if (form != null) {
					values.put(8, "");
				}
			}
			if (isAttrShown(10)) {
				Form form = formMap.get(10);
				if (form != null) {
					values.put(10, "");
				}
			}
			if (isAttrShown(11)) {
				Form form = formMap.get(11);
				if (form != null) {
					values.put(11, "");
				}
			}
			if (isAttrShown(15)) {
				Form form = formMap.get(15);
				if (form != null) {
					values.put(15, "");
				}
			}
			if (isAttrShown(16)) {
				Form form = formMap.get(16);
				if (form != null) {
					values.put(16, "");
				}
			}
			if (isAttrShown(17)) {
				Form form = formMap.get(17);
				if (form != null) {
					values.put(17, "");
				}
			}
			if (isAttrShown(18)) {
				Form form = formMap.get(18);
				if (form != null) {
					values.put(18, "");
				}
			}
			if (isAttrShown(19)) {
				Form form = formMap.get(19);
				if (form != null) {
					values.put(19, "");
				}
			}
			if (isAttrShown(20)) {
				Form form = formMap.get(20);
				if (form != null) {
					values.put(20, "");
				}
			}
		}
		// Only the name is filled in, from customer.property; an empty value means no type. The
		// type that results is recorded as originalType.
		if (TextUtils.isEmpty(customer.property)) {
			customerType = null;
		} else {
			customerType = new CustomerType();
			customerType.name = customer.property;
		}
		originalType = customerType;
		applyLocation(customer);
		// The baseline only moves when a location is set, so an override customer without a
		// position keeps the stored customer's baseline.
		if (location != null) {
			originalLocation = location;
		}
	}
}
