/*
 * Shows the five CRM permission kinds as a checkable list, pre-checks those passed in, and on
 * confirm submits the selection for one permission object, returning the selected cells to the
 * caller. loadPermissionCells builds the cells in fixed order, marks the incoming ones and
 * snapshots them into originalEntities. Row taps toggle the shared cells through the row's holder.
 * hasChanges compares the cells with the snapshot to decide whether back asks for confirmation and
 * whether confirm submits anything. After a successful submit, the callback hands the selection
 * back through returnSelection.
 */
package com.garsadex.pocket.crm_order.activity.manager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.vo.ChangeType;
import com.garsadex.pocket.legwork.permission2.LegWorkPermissionService;
import com.garsadex.pocket.legwork.pojo.LegWorkPermission.PermissionType;
import com.garsadex.pocket.legwork.vo.LegWorkPermissionVo;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择CRM权限页面<br>
 */
public class SelectCrmPermissionActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {
	/**
	 * One permission row: its key, shown name and checked state, parcelable so selections can pass
	 * in and out through intents.
	 */
	public static final class CellEntity implements Parcelable {
		public String displayName;

		public String key;

		public boolean selected;

		/**
		 * Used for the originalEntities snapshot, so later toggles on the live cells leave the
		 * snapshot untouched.
		 */
		public CellEntity copy() {
			CellEntity e = new CellEntity();
			e.displayName = this.displayName;
			e.key = this.key;
			e.selected = this.selected;
			return e;
		}

		public CellEntity() {

		}

		public CellEntity(Parcel in) {
			displayName = in.readString();
			key = in.readString();
			selected = in.readInt() == 1;
		}

		/**
		 * Accepts only the five known keys; null or any other key gives null, which
		 * buildCellEntities then drops.
		 */
		public static CellEntity fromKey(String key) {
			if (key == null) {
				return null;
			}
			CellEntity cell = new CellEntity();
			if ("customer".equals(key)) {
				cell.displayName = "客户";
				cell.key = "customer";
			} else if ("sale_opp".equals(key)) {
				cell.displayName = "商机";
				cell.key = "sale_opp";
			} else if ("order".equals(key)) {
				cell.displayName = "订单";
				cell.key = "order";
			} else if ("contract".equals(key)) {
				cell.displayName = "合同";
				cell.key = "contract";
			} else if ("backpay".equals(key)) {
				cell.displayName = "回款/退款";
				cell.key = "backpay";
			} else {
				return null;
			}
			return cell;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Null strings are written as "", so a cell that makes a round trip through a parcel
			// never comes back with a null key or name.
			dest.writeString(displayName == null ? "" : displayName);
			dest.writeString(key == null ? "" : key);
			dest.writeInt(selected ? 1 : 0);
		}

		public static final Creator<CellEntity> CREATOR = new Creator<CellEntity>() {

			@Override
			public CellEntity createFromParcel(Parcel source) {
				return new CellEntity(source);
			}

			@Override
			public CellEntity[] newArray(int size) {
				return new CellEntity[size];
			}
		};

	}

	/**
	 * entity ties a recycled row view to its current cell, which lets onItemClick find the cell
	 * from the clicked view's tag.
	 */
	private static class CellViewHolder {
		public TextView nameView;

		public CheckBox checkBox;

		public CellEntity entity;
	}

	/**
	 * getItem and getItemId are not used: clicks reach their cell through the row tag instead.
	 */
	public class PermissionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cellEntities.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CellViewHolder h = null;
			if (convertView == null) {
				// inflater is assigned only at the end of initListView, after setAdapter. This
				// works because rows are inflated on a later layout pass, not during setAdapter.
				convertView = inflater.inflate(R.layout.item_travel_transport, null);
				h = new CellViewHolder();
				h.nameView = (TextView) convertView.findViewById(R.id.tv_transport_name);
				h.checkBox = (CheckBox) convertView.findViewById(R.id.cb_select);
				convertView.setTag(h);
			} else {
				h = (CellViewHolder) convertView.getTag();
			}

			CellEntity e = cellEntities.get(position);
			h.entity = e;

			h.nameView.setText(e.displayName);
			h.checkBox.setChecked(e.selected);

			return convertView;
		}

	}

	protected List<CellEntity> cellEntities = new ArrayList<CellEntity>();

	protected List<CellEntity> originalEntities = new ArrayList<CellEntity>();

	protected LegWorkPermissionVo permissionVo = null;

	protected LayoutInflater inflater;

	protected ListView listView;

	protected PermissionAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_travel_transport);
		initTitleBar();
		loadPermissionCells();
		initListView();
	}

	protected void initTitleBar() {
		TitleBar.create(this, this, this, this, R.string.select_crm_permission, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.view_title_left:
					onBackPressed();
					break;
				case R.id.view_title_right:
					onConfirm();
					break;
				}
			}
		}, TextView.class, R.string.cancel, TitleBar.LEFT_MARKER, TextView.class, R.string.privilege_finish);
	}

	protected void initListView() {
		listView = (ListView) findViewById(android.R.id.list);
		adapter = new PermissionAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * The order of these keys sets the row order and the order of permission types sent on
	 * confirm.
	 */
	protected void loadPermissionCells() {
		List<String> list = new ArrayList<String>();
		list.add("customer");
		list.add("sale_opp");
		list.add("order");
		list.add("contract");
		list.add("backpay");
		cellEntities.addAll(buildCellEntities(list));

		Intent intent = getIntent();
		permissionVo = intent.getParcelableExtra("extra_permission_vo");
		@SuppressWarnings("unchecked")
		List<CellEntity> selectedTransports = intent
				.getParcelableArrayListExtra("extra_permission_list");

		// Without a permission object there is nothing to submit, so the screen closes; the cells
		// are still built and the list is still set up in onCreate.
		if (permissionVo == null) {
			finish();
		} else {

			if (selectedTransports != null) {
				// Matches by key; the break stops at the first hit, so duplicate incoming entries
				// are harmless.
				for (int i = 0, isize = cellEntities.size(); i < isize; i++) {
					CellEntity c = cellEntities.get(i);
					if (c != null) {
						for (int j = 0, jsize = selectedTransports.size(); j < jsize; j++) {
							CellEntity selected = selectedTransports.get(j);
							if (selected != null) {
								if (c.key.equals(selected.key)) {
									c.selected = true;
									break;
								}
							}
						}
					}
				}
			}

			for (CellEntity c : cellEntities) {
				originalEntities.add(c.copy());
			}
		}
	}

	/**
	 * A null key throws NullPointerException from the string switch; any unknown key gives null.
	 */
	public static PermissionType toPermissionType(String permissionKey) {
		PermissionType type = null;
		switch (permissionKey) {
		case "customer":
			type = PermissionType.PERMISSION_CUSTOMER;
			break;
		case "sale_opp":
			type = PermissionType.PERMISSION_SALES_CHANGE;
			break;
		case "order":
			type = PermissionType.PERMISSION_CRM_ORDER;
			break;
		case "backpay":
			type = PermissionType.PERMISSION_CRM_BACKPAY;
			break;
		case "contract":
			type = PermissionType.PERMISSION_CRM_CONTRACT;
			break;
		default:
			break;
		}
		return type;
	}

	/**
	 * A null type throws NullPointerException from the enum switch; a constant not listed here
	 * gives "".
	 */
	public static String toKey(PermissionType type) {
		String key = "";
		switch (type) {
		case PERMISSION_CUSTOMER:
			key = "customer";
			break;
		case PERMISSION_SALES_CHANGE:
			key = "sale_opp";
			break;
		case PERMISSION_CRM_ORDER:
			key = "order";
			break;
		case PERMISSION_CRM_BACKPAY:
			key = "backpay";
			break;
		case PERMISSION_CRM_CONTRACT:
			key = "contract";
			break;
		}
		return key;
	}

	/**
	 * A null list gives an empty result; null or unknown keys are skipped rather than added as
	 * null.
	 */
	public static ArrayList<CellEntity> buildCellEntities(List<String> keys) {
		ArrayList<CellEntity> list = new ArrayList<CellEntity>();
		if (keys != null) {
			for (String key : keys) {
				CellEntity e = CellEntity.fromKey(key);
				if (e != null) {
					list.add(e);
				}
			}
		}
		return list;
	}

	protected void confirmQuit() {
		String msg = getString(R.string.quit_modify);

		final MoaAlertDialog dialog = new MoaAlertDialog(this);
		dialog.setTitle(msg);
		dialog.setMessage("");

		dialog.setNegativeText(getString(R.string.no));
		dialog.setNegativeListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setPositiveText(getString(R.string.yes));
		dialog.setPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});

		dialog.show();
	}

	/**
	 * Leaving with no changes skips the dialog; with changes, the user must confirm before unsaved
	 * toggles are lost.
	 */
	@Override
	public void onBackPressed() {
		if (hasChanges()) {
			confirmQuit();
		} else {
			finish();
		}
	}

	/**
	 * Without changes the screen closes with no result set. With changes but no box checked, it
	 * shows a toast and stays open, so an empty permission set is never submitted.
	 */
	public void onConfirm() {
		if (hasChanges()) {
			List<LegWorkPermissionVo> vos = new ArrayList<LegWorkPermissionVo>();
			vos.add(permissionVo);

			List<PermissionType> permissionTypes = new ArrayList<PermissionType>();
			for (int i = 0, size = cellEntities.size(); i < size; i++) {
				CellEntity c = cellEntities.get(i);
				if (c != null) {
					if (c.selected) {
						PermissionType type = SelectCrmPermissionActivity.toPermissionType(c.key);
						if (type != null) {
							permissionTypes.add(type);
						}
					}
				}
			}

			if (permissionTypes == null || permissionTypes.size() == 0) {
				showCenterToastById(R.string.select_crm_permission_content_empty);
				return;
			}

			submitPermissions(vos, permissionTypes);
		} else {
			finish();
		}
	}

	/**
	 * Returns the live cell objects that are checked, under the same extra key the screen reads on
	 * entry, so the caller can pass the list straight back in next time.
	 */
	private void returnSelection() {
		Intent intent = new Intent();
		ArrayList<CellEntity> list = new ArrayList<SelectCrmPermissionActivity.CellEntity>();
		for (int i = 0, size = cellEntities.size(); i < size; i++) {
			CellEntity c = cellEntities.get(i);
			if (c != null) {
				if (c.selected) {
					list.add(c);
				}
			}
		}

		intent.putExtra("extra_permission_list", list);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	public void finish() {
		super.finish();
		ActivityUtils.onActivityFinish(this);
	}

	/**
	 * Compares checked states index by index, which holds because both lists come from the same
	 * cells in the same order. Unchecking a row and then checking it again counts as no change.
	 */
	private boolean hasChanges() {
		if (originalEntities.size() == cellEntities.size()) {
			for (int i = 0, size = cellEntities.size(); i < size; i++) {
				CellEntity c = cellEntities.get(i);
				CellEntity o = originalEntities.get(i);
				if (c.selected != o.selected) {
					return true;
				}
			}
		} else {
			return true;
		}
		return false;
	}

	/**
	 * The change type is fixed to TYPE_MODIFY, and the single permission object is sent with all
	 * checked types.
	 */
	protected void submitPermissions(List<LegWorkPermissionVo> vos, List<PermissionType> permissionTypes) {
		showProgress(R.string.commiting);
		final ChangeType changeType = ChangeType.TYPE_MODIFY;
		LegWorkPermissionService.setCrmPermission(LegWorkPermissionVo.toPermissions(vos), changeType,
				permissionTypes, new Callback() {

					@Override
					public <T> void deliver(CallbackInfo<T> c) {
						// A reply that arrives after the screen is closing or destroyed is
						// ignored, so no UI is touched.
						if (SelectCrmPermissionActivity.this.isFinishing()
								|| SelectCrmPermissionActivity.this.isActivityDestroyed()) {
							return;
						}

						// The callback may arrive off the main thread, so the toast and the result
						// are posted to the UI thread.
						ActivityUtils.runOnUiThread(SelectCrmPermissionActivity.this, new Runnable() {

							@Override
							public void run() {
								onRefresh();
								// On error the screen stays open with the user's choices, so they
								// can retry.
								if (c.error) {
									new ErrorMessages().showErrorToast(SelectCrmPermissionActivity.this,
											c.errorCode);
								} else {
									if (changeType == ChangeType.TYPE_MODIFY || changeType != ChangeType.TYPE_ADD) {
									}
									returnSelection();
								}
							}

						});
					}
				});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row's holder gives the cell directly; notifyDataSetChanged then redraws every
		// checkbox from its cell's selected flag.
		Object tag = view.getTag();
		if (tag != null) {
			CellViewHolder h = (CellViewHolder) tag;
			if (h.entity != null) {
				if (h.entity.selected) {
					h.entity.selected = false;
				} else {
					h.entity.selected = true;
				}
				adapter.notifyDataSetChanged();
			}
		}
	}
}
