/*
 * Edits one label record from the launching intent: its name, shown in a list header, and its
 * ordered child labels, shown in a drag-sortable list whose rows live in the adapter. Adding rows
 * from a footer, reordering and removing all change only the adapter. validateLabels or handleBack
 * copy those rows into labels, and isModified then compares labels and tagName against the
 * "data_extra" children and the record's own name. The right title button validates, then either
 * closes unchanged or sends the edited record through CustomerService. Back asks before discarding
 * changes, and a second footer deletes the whole label after confirmation.
 */
package com.garsadex.pocket.customer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.ErrorCodeHelper;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.customer.adapter.CustomerLabelAdapter;
import com.garsadex.pocket.customer.pojo.CustomerLabelDoc;
import com.garsadex.pocket.customer.pojo.CustomerLabelDoc.CustomerLabel;
import com.garsadex.pocket.customer.pojo.CustomerLabelDoc.CustomerLabelRecord;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.uin.widget.dslv.DragSortListView;
import com.garsadex.pocket.ui.common.TitleHelper;
import com.garsadex.pocket.utils.KeyboardUtils2;
import com.garsadex.pocket.utils.ProgressDialogUtils;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.workreport.wedgit.AddFooterView;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 类型设置Activity
 */
public class CustomerSetTypeActivity extends BaseFragmentActivity implements OnClickListener, DragSortListView.h,
		DragSortListView.m {
	/**
	 * Holds the rows the user actually edits; labels is only a snapshot rebuilt from it.
	 */
	private CustomerLabelAdapter adapter;
	private TitleHelper titleBar;
	private LayoutInflater inflater;
	private TextImageNormalForm tagForm;
	private DragSortListView listView;

	/**
	 * Stale between rebuilds: it is refilled from the adapter just before each comparison or
	 * commit.
	 */
	private List<CustomerLabelRecord> labels = new ArrayList<CustomerLabelDoc.CustomerLabelRecord>();// 暂存的修改结果
	/**
	 * Baseline children from the "data_extra" extra; it is filled once and then only read by
	 * isModified, position by position.
	 */
	private List<CustomerLabelRecord> originalLabels = new ArrayList<CustomerLabelDoc.CustomerLabelRecord>();
	private CustomerLabelRecord editingRecord;// 正在编辑的标签

	/**
	 * Starts as the record's name and is replaced by the name editor's result; it is written into
	 * the record only when committing.
	 */
	private String tagName; // 标签名称
	private static final int TAG_REQ = 1; // 标签名称请求

	/**
	 * initViews must run before loadIntentData, because loadIntentData writes into tagForm and
	 * adapter, which initViews creates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_set_type);
		initViews();
		loadIntentData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void loadIntentData() {
		// Without a record and its label nothing here can work, so the else branch shows a toast
		// and closes.
		editingRecord = (CustomerLabelRecord) getIntent().getSerializableExtra("data");
		if (editingRecord != null && editingRecord.customerLabel != null) {
			tagName = editingRecord.customerLabel.name;

			// id为0的标签不能修改名称
			tagForm.setEditable(editingRecord.customerLabel.id != 0);
			tagForm.setValue(editingRecord.customerLabel.name);
			tagForm.setOnClickListener(editingRecord.customerLabel.id == 0 ? null : this);

			if (editingRecord.childCustomerLabels != null) {
				labels.addAll(editingRecord.childCustomerLabels);
				adapter.addRecords(labels);
			}

			// If this extra or its children are missing, originalLabels stays empty and any
			// non-empty child list counts as modified.
			CustomerLabelRecord record = (CustomerLabelRecord) getIntent().getSerializableExtra("data_extra");
			if (record != null && record.childCustomerLabels != null) {
				originalLabels.addAll(record.childCustomerLabels);
			}
		} else {
			showToastById(R.string.data_error);
			finish();
		}
	}

	public void initViews() {
		titleBar = TitleHelper.create(this, this, this, this, R.string.customer_type_record, this, TextView.class,
				R.string.cancel, TitleHelper.LEFT_MARKER, TextView.class, R.string.finish);

		inflater = LayoutInflater.from(this);
		listView = (DragSortListView) findViewById(android.R.id.list);
		// 标签名称
		initHeader();
		// 添加标签
		initFooter();

		adapter = new CustomerLabelAdapter(this);
		listView.setAdapter(adapter);

		// Dragging calls drop(from, to) to reorder and remove(which) to remove. Both act on the adapter,
		// not on labels.
		listView.setDropListener(this);
		listView.setRemoveListener(this);
		listView.setDragEnabled(true);
	}

	public void initHeader() {
		View header = inflater.inflate(R.layout.header_for_edit_custm_label, listView, false);
		tagForm = (TextImageNormalForm) header.findViewById(R.id.tag_layout);
		tagForm.setName(R.string.tag_name);
		listView.addHeaderView(header);
	}

	public void initFooter() {
		// 添加标签
		View addFooter = new AddFooterView().createFooter(this, 30, getString(R.string.add_tag));
		listView.addFooterView(addFooter);
		addFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// New rows get id -1 and an empty name; validateLabels rejects them at commit
				// unless a name is typed, and addLabel skips them when going back.
				CustomerLabelRecord record = new CustomerLabelRecord();
				record.customerLabel = new CustomerLabel(-1, "");
				adapter.addRecord(record);
			}
		});

		// 删除标签
		View deleteFooter = inflater.inflate(R.layout.footer_for_edit_custm_delete, listView, false);
		deleteFooter.findViewById(R.id.ifb_delete).setOnClickListener(this);
		listView.addFooterView(deleteFooter);
	}

	@Override
	public void finish() {
		super.finish();
		// Runs on every way of leaving, including after a successful commit or delete.
		KeyboardUtils2.hideKeyboard(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.view_title_left: {
				handleBack();
			}
				break;

			case R.id.view_title_right: {
				// validateLabels returns true when a check failed and it has already shown a
				// toast. On success it has also rebuilt labels from the adapter, which isModified
				// depends on.
				if (validateLabels()) {
					return;
				}

				if (!isModified()) {
					finish();
					return;
				}

				ProgressDialogUtils.createProgress(this, R.string.commiting);
				// Kept so the failure branch can restore it; otherwise the record would keep
				// tagName and a retry would see no name change in isModified.
				final String previousName = editingRecord.customerLabel.name;
				// The record is changed in place before sending, since it is the object
				// setCustomerLabel receives.
				editingRecord.childCustomerLabels = labels;
				editingRecord.customerLabel.name = tagName;
				CustomerService.setCustomerLabel(editingRecord, new Callback() {
					@Override
					public <T> void deliver(final Callback.CallbackInfo<T> info) {
						ActivityUtils.runOnUiThread(CustomerSetTypeActivity.this, new Runnable() {

							@Override
							public void run() {
								ProgressDialogUtils.dismissProgress();
								if (null != info && !info.error) {
									finish();
								} else {
									editingRecord.customerLabel.name = previousName;
									showCenterToast(new ErrorCodeHelper().resolveErrorString(CustomerSetTypeActivity.this,info.errorCode));
								}
							}
						});
					}
				});
			}
				break;

			case R.id.ifb_delete: // 删除
				showDeleteDialog();
				break;

			case R.id.tag_layout: // 标签名称
				// The editor gets the current tagName, not the record's name, so repeated edits
				// start from the latest value; the result comes back through onActivityResult.
				Intent intent = new Intent(this, ModifyCustomerTagNameActivity.class);
				intent.putExtra("data", tagName);
				startActivityForResult(intent, TAG_REQ);
				break;

			default:
				break;
		}
	}

	private void addLabel(String labelName, int id) {
		// Null or blank names are dropped, so blank rows never enter labels.
		if (labelName == null || TextUtils.isEmpty(labelName.trim())) {
			return;
		}
		CustomerLabelRecord record = new CustomerLabelRecord();
		// Stored trimmed so containsLabel also catches names that differ only by surrounding
		// spaces.
		record.customerLabel = new CustomerLabel(id, labelName.trim());
		labels.add(record);
	}

	/**
	 * Matches only by exact, case-sensitive name; the id argument is not read, and a null name
	 * never matches.
	 */
	private boolean containsLabel(String labelName, int id) {
		if (labelName != null) {
			for (int i = 0; i < labels.size(); i++) {
				if (labels.get(i).customerLabel.name.equals(labelName)) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean validateLabels() {
		if (TextUtils.isEmpty(tagName)) { // 标签不能为空
			showCenterToastById(R.string.enter_tang_name);
			return true;
		}

		if (adapter.getRecords().size() == 0) {
			showCenterToastById(R.string.customer_type_cannot_none);
			return true;
		}

		// Rows are checked in adapter order while labels is refilled, so each row is compared only
		// with rows above it. For rows "A" and " A", the second trims to "A", matches, and fails
		// with the duplicate toast.
		labels.clear();
		for (CustomerLabelRecord record : adapter.getRecords()) {
			if (record == null || record.customerLabel == null
					|| TextUtils.isEmpty(record.customerLabel.name.trim())) {
				showCenterToastById(R.string.customer_type_cannot_null); // 客户类型不能为空
				return true;
			}
			if (containsLabel(record.customerLabel.name.trim(), record.customerLabel.id)) { // 类型不能相同
				showCenterToastById(R.string.customer_type_cannot_same);
				return true;
			}
			addLabel(record.customerLabel.name.trim(), record.customerLabel.id);
		}

		return false;
	}

	private boolean isModified() {
		// Callers must rebuild labels first; this method reads it but never fills it.
		if (!editingRecord.customerLabel.name.equals(tagName)) { // 标签名称不同
			return true;
		}

		if (originalLabels.size() != labels.size()) {
			return true;
		}

		// Order counts: original [A, B] against labels [B, A] has equal sizes but differs at index
		// 0, so a reorder alone is a change. Rows whose name is null are passed over.
		for (int i = 0; i < labels.size(); i++) {
			if (labels.get(i).customerLabel.name != null
					&& !labels.get(i).customerLabel.name.equals(originalLabels.get(i).customerLabel.name)) {
				return true;
			}
		}

		return false;
	}

	private void showQuitDialog() {
		String label = getString(R.string.quit_modify);

		final MoaAlertDialog dialog = new MoaAlertDialog(this);
		dialog.setMessage(label);
		dialog.setDetailText("");
		dialog.setNegativeText(getString(R.string.no));
		dialog.setNegativeListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismissDialog();
			}
		});
		dialog.setPositiveText(getString(R.string.yes));
		dialog.setPositiveListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismissDialog();
				CustomerSetTypeActivity.this.finish();
			}
		});
		dialog.showDialog();

	}

	private void showDeleteDialog() {
		String label = getString(R.string.del_tag_name);

		final MoaAlertDialog dialog = new MoaAlertDialog(this);
		dialog.setMessage(label);
		dialog.setDetailText("");
		dialog.setNegativeText(getString(R.string.no));
		dialog.setNegativeListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismissDialog();
			}
		});
		dialog.setPositiveText(getString(R.string.yes));
		dialog.setPositiveListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismissDialog();
				deleteLabel();
			}
		});
		dialog.showDialog();
	}

	/** 删除标签 */
	private void deleteLabel() {
		if (editingRecord.customerLabel == null) {
			finish();
		}

		// Deletes the whole label by its id, not just its children.
		showProgress(R.string.deleting_wait);
		CustomerService.deleteCustomerLabel(editingRecord.customerLabel.id, new Callback() {

			@Override
			public <T> void deliver(final Callback.CallbackInfo<T> info) {
				// A result arriving after the screen has started closing is dropped, so no toast
				// or second finish follows.
				if (CustomerSetTypeActivity.this.isFinishing()
						|| CustomerSetTypeActivity.this.isActivityDestroyed()) {
					return;
				}
				ActivityUtils.runOnUiThread(CustomerSetTypeActivity.this, new Runnable() {

					@Override
					public void run() {
						onRefresh();
						// On failure the screen stays open with its edits; on success it closes.
						if (info.error) {
							showCenterToast(new ErrorCodeHelper()
									.resolveErrorString(CustomerSetTypeActivity.this, info.errorCode));
						} else {
							finish();
						}
					}
				});
			}
		});
	}

	@Override
	public void onBackPressed() {
		handleBack();
	}

	private void handleBack() {
		// Rebuilt here because back can happen without any commit attempt. Ids are replaced by row
		// index, which isModified never reads.
		labels.clear();
		int index = 0;
		for (CustomerLabelRecord record : adapter.getRecords()) {
			// Blank rows are skipped, so original [A] with adapter rows [A, ""] gives labels [A],
			// and the screen closes without asking.
			addLabel(record.customerLabel.name, index++);
		}

		if (isModified()) {
			showQuitDialog();
		} else {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled editor or a missing result leaves tagName and the header unchanged; the
		// request code is not checked.
		if (resultCode == Activity.RESULT_OK && data != null) {
			tagName = data.getStringExtra("data");
			tagForm.setValue(tagName);
		}
	}

	@Override
	public void drop(int from, int to) {
		// A drop onto its own position leaves the adapter untouched.
		if (from != to) {
			adapter.moveRecord(from, to);
		}
	}

	@Override
	public void remove(int which) {
		adapter.removeRecord(which);
	}

}
