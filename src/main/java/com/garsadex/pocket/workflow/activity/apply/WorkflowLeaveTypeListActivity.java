/*
 * Shows a single-choice list of leave types built from two parallel string-array resources,
 * display names and keys, and hands the chosen type back to the caller as a parcelable ItemEntity
 * under "extra_leavetype_entity". onCreate loads the entries, checking the one whose key equals
 * the "extra_leavetype_entity_value" extra, then binds them through LeaveTypeAdapter. A tap checks
 * one entry, clears the rest, redraws, and after 200 ms sets the result and finishes; back returns
 * the checked entry if there is one. The static helpers rebuild the key-to-name mapping from the
 * same resources so a stored key can be turned into a display name.
 */
package com.garsadex.pocket.workflow.activity.apply;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.workflow.base.BaseWorkflowActivity;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 请假-选择请假类型 activity
 */
public class WorkflowLeaveTypeListActivity extends BaseWorkflowActivity implements AdapterView.OnItemClickListener {

	protected ListView listView;

	protected LayoutInflater inflater;

	/**
	 * Shared by the adapter and both click handlers; a list position is an index into this list.
	 */
	protected List <ItemEntity> items = new ArrayList <ItemEntity> ();

	protected LeaveTypeAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must contain a ListView with id android.R.id.list, which initViews looks up.
		setContentView(R.layout.activity_travel_transport);
		setupTitleBar();
		// Filling items before the adapter is attached lets the first draw already show the
		// preselected entry.
		loadItems();
		initViews();
	}

	protected void setupTitleBar() {
		TitleBar.create(this, this, this, this, R.string.leavetype, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.view_title_left:
						onBackPressed();
						break;
					default:
						break;
				}
			}
		}, ImageButton.class, Integer.valueOf(R.drawable.new_back_btn));
	}

	protected void initViews() {
		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listView = (ListView)findViewById(android.R.id.list);
		adapter = new LeaveTypeAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	protected void loadItems() {
		String[] leaveTypeList = getResources().getStringArray(R.array.leave_type_list);
		// Index i of this array is the key for name i, so it must be at least as long as the names
		// array or the loop throws ArrayIndexOutOfBoundsException; extra keys are ignored.
		String[] keyLeaveTypeList = getResources().getStringArray(R.array.leave_type_key_list);
		for (int i = 0; i < leaveTypeList.length; i++) {
			String item = leaveTypeList[i];
			items.add(ItemEntity.create(item, keyLeaveTypeList[i]));
		}
		String value = this.getIntent().getStringExtra("extra_leavetype_entity_value");
		// With no extra, or a key matching nothing, no entry starts checked; the break leaves at
		// most one checked.
		if (!TextUtils.isEmpty(value)) {
			for (int i = 0, length = items.size(); i < length; i++) {
				ItemEntity entity = items.get(i);
				if (entity != null && entity.key.equals(value)) {
					entity.checked = true;
					break;
				}
			}
		}
	}

	public static ItemEntity getEntityByKey(Context context, String key) {
		// Keys map to names; if a key repeats, the later name wins. An unknown or null key yields
		// a null name, so create returns null for it.
		Map <String, String> leaveTypeMap = new HashMap <String, String> ();
		String[] leaveTypeList = context.getResources().getStringArray(R.array.leave_type_list);
		String[] keyLeaveTypeList = context.getResources().getStringArray(R.array.leave_type_key_list);
		for (int i = 0; i < leaveTypeList.length; i++) {
			String item = leaveTypeList[i];
			leaveTypeMap.put(keyLeaveTypeList[i], item);
		}
		return ItemEntity.create((String)leaveTypeMap.get(key), key);
	}

	public static String getLeaveTypeName(Context context, String key) {
		Map <String, String> leaveTypeMap = new HashMap <String, String> ();
		String[] leaveTypeList = context.getResources().getStringArray(R.array.leave_type_list);
		String[] keyLeaveTypeList = context.getResources().getStringArray(R.array.leave_type_key_list);
		for (int i = 0; i < leaveTypeList.length; i++) {
			String item = leaveTypeList[i];
			leaveTypeMap.put(keyLeaveTypeList[i], item);
		}
		// An unknown key gives an empty string rather than null, so callers can set it on a view
		// directly.
		return leaveTypeMap.get(key) == null ? "" : leaveTypeMap.get(key);
	}

	public static String getLeaveTypeName(String key) {
		return getLeaveTypeName(MoaApplication.getInstance2().getAppContext(), key);
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		ItemEntity checkedItem = null;
		// Keeps the last checked entry found; loadItems and onItemClick each leave at most one
		// checked.
		for (int i = 0, length = items.size(); i < length; i++) {
			ItemEntity item = items.get(i);
			if (item != null && item.checked) {
				checkedItem = item;
			}
		}
		// With nothing checked no result is set, so the caller sees the activity's default
		// canceled result and no extra.
		if (checkedItem != null) {
			intent.putExtra("extra_leavetype_entity", checkedItem);
			setResult(Activity.RESULT_OK, intent);
		}
		finish();
	}

	@Override
	public void onItemClick(AdapterView <?> parent, View view, int position, long id) {
		// getView tags every row it builds, so this only skips rows the adapter did not create.
		if (view.getTag() != null) {
			final ItemEntity entity = items.get(position);
			if (entity != null) {
				entity.checked = true;
				for (int i = 0; i < items.size(); i++) {
					if (position != i) {
						// 其他选择项
						ItemEntity otherItem = items.get(i);
						otherItem.checked = false;
					}
				}
				adapter.notifyDataSetChanged();
				// The delay lets the redrawn check icon show before the screen closes; the
				// returned entity has checked set to true.
				mainHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						Intent intent = new Intent();
						intent.putExtra("extra_leavetype_entity", entity);
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				}, 200L);
			}
		}
	}

	public class LeaveTypeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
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
			if (convertView == null) {
				// Only new rows get a holder; recycled rows reuse the one stored in their tag.
				convertView = inflater.inflate(R.layout.item_leave_type, null);
				LeaveTypeHolder holder = new LeaveTypeHolder();
				holder.nameView = (TextView)convertView.findViewById(R.id.tv_transport_name);
				holder.checkIcon = (ImageView)convertView.findViewById(R.id.iv_select);
				convertView.setTag(holder);
			}
			LeaveTypeHolder holder = (LeaveTypeHolder)convertView.getTag();
			ItemEntity entity = (ItemEntity)items.get(position);
			holder.nameView.setText(entity.name);
			if (entity.checked) {
				holder.checkIcon.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the icon's space, so names stay aligned whether
				// or not a row is checked.
				holder.checkIcon.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

	}

	private static class LeaveTypeHolder {

		public TextView nameView;

		public ImageView checkIcon;

	}

	public static final class ItemEntity implements Parcelable {

		public static final Parcelable.Creator <ItemEntity> CREATOR = new Parcelable.Creator <ItemEntity> () {

			@Override
			public ItemEntity createFromParcel(Parcel in) {
				return new ItemEntity(in);
			}

			@Override
			public ItemEntity[] newArray(int size) {
				return new ItemEntity[size];
			}
		};

		public String name;

		public String key;

		// 是否选中
		public boolean checked;

		public ItemEntity() {}

		public ItemEntity(Parcel in) {
			name = in.readString();
			key = in.readString();
			// Fields are read in the order writeToParcel writes them: name, key, then checked as 1
			// or 0.
			checked = in.readInt() == 1 ? true : false;
		}

		/**
		 * Returns null when the name is null, such as for a key missing from the resources; the
		 * key itself may be null.
		 */
		public static ItemEntity create(String leaveType, String leaveTypeKey) {
			if (leaveType == null)
				return null;
			ItemEntity entity = new ItemEntity();
			entity.name = leaveType;
			entity.key = leaveTypeKey;
			return entity;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Null fields are written as empty strings, so after a round trip through a Parcel
			// they come back as "" rather than null.
			dest.writeString(name == null ? "" : name);
			dest.writeString(key == null ? "" : key);
			dest.writeInt(checked ? 1 : 0);
		}
	}
}
