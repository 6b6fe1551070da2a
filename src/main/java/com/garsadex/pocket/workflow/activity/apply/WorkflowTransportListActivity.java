/*
 * Shows a fixed multi-choice list of five transport modes and hands those selected back to the
 * caller as an ArrayList of parcelable CellEntity under "extra_transport_list". loadItems builds
 * the entries from hard-coded keys and preselects each one whose key appears in an incoming list
 * passed under the same extra name. Each tap flips the entry bound to the tapped row and redraws;
 * nothing is returned until back, which always sets RESULT_OK with the selected entries, possibly
 * none.
 */
package com.garsadex.pocket.workflow.activity.apply;

import android.app.Activity;
import android.content.Context;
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.workflow.base.BaseWorkflowActivity;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 出差-选择交通工具 activity
 */
public class WorkflowTransportListActivity extends BaseWorkflowActivity implements AdapterView.OnItemClickListener {

	protected ListView listView;

	protected LayoutInflater inflater;

	/**
	 * The order of the adds in loadItems sets the display order.
	 */
	protected List <CellEntity> items = new ArrayList <CellEntity> ();

	protected TransportAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_travel_transport);
		setupTitleBar();
		loadItems();
		initViews();

	}

	protected void setupTitleBar() {
		TitleBar.create(this, this, this, this, R.string.select_vehicle, new View.OnClickListener() {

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
		listView = (ListView)findViewById(android.R.id.list);
		adapter = new TransportAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// getView dereferences inflater, so it must be assigned before the list builds its first
		// row.
		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	protected void loadItems() {
		items.add(CellEntity.createByKey("plane"));
		items.add(CellEntity.createByKey("train"));
		items.add(CellEntity.createByKey("car"));
		items.add(CellEntity.createByKey("selfDriving"));
		items.add(CellEntity.createByKey("others"));

		// Only keys are compared: names and selected flags in the incoming list are ignored, keys
		// outside the five are skipped, and a missing extra leaves nothing selected.
		List <CellEntity> transportList = getIntent().getParcelableArrayListExtra("extra_transport_list");
		if (transportList != null) {
			for (int i = 0, itemSize = items.size(); i < itemSize; i++) {
				CellEntity sourceEntity = items.get(i);
				if (sourceEntity != null) {
					for (int j = 0, outerListSize = transportList.size(); j < outerListSize; j++) {
						CellEntity targetEntity = transportList.get(j);
						// The five built-in keys are never null, so equals is called on a non-null
						// key; the break stops at the first match.
						if (targetEntity != null && sourceEntity.key.equals(targetEntity.key)) {
							sourceEntity.selected = true;
							break;
						}
					}
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		ArrayList <CellEntity> list = new ArrayList <CellEntity> ();
		for (int i = 0, size = items.size(); i < size; i++) {
			CellEntity entity = items.get(i);
			if (entity != null && entity.selected) {
				list.add(entity);
			}
		}
		intent.putExtra("extra_transport_list", list);
		// Set even when the list is empty, so the caller can tell that every selection was
		// cleared.
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public void onItemClick(AdapterView <?> parent, View view, int position, long id) {
		Object data = view.getTag();
		if (data != null) {
			// holder.entity is the entity last bound to this row in getView, so a recycled row
			// toggles the entry it currently shows.
			TransportHolder holder = (TransportHolder)data;
			if (holder.entity != null) {
				if (holder.entity.selected) {
					holder.entity.selected = false;
				} else {
					holder.entity.selected = true;
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	public class TransportAdapter extends BaseAdapter {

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
				convertView = inflater.inflate(R.layout.item_travel_transport, null);
				TransportHolder holder = new TransportHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_transport_name);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_select);
				convertView.setTag(holder);
			}
			TransportHolder holder = (TransportHolder)convertView.getTag();
			CellEntity entity = items.get(position);
			// Saved so onItemClick can find the entity from the tapped view alone.
			holder.entity = entity;
			holder.nameView.setText(entity.name);
			// Set on every bind so a recycled row does not keep the previous entry's check state.
			holder.checkBox.setChecked(entity.selected);
			return convertView;
		}

	}

	private static class TransportHolder {

		public TextView nameView;

		public CheckBox checkBox;

		public CellEntity entity;
	}

	public static final class CellEntity implements Parcelable {

		public static final Parcelable.Creator <CellEntity> CREATOR = new Parcelable.Creator <CellEntity> () {

			@Override
			public CellEntity createFromParcel(Parcel in) {
				return new CellEntity(in);
			}

			@Override
			public CellEntity[] newArray(int size) {
				return new CellEntity[size];
			}
		};

		public String name;

		public String key;

		public boolean selected;

		public CellEntity() {
		}

		public CellEntity(Parcel in) {
			name = in.readString();
			key = in.readString();
			// Fields are read in the order writeToParcel writes them: name, key, then selected as
			// 1 or 0.
			selected = in.readInt() == 1 ? true : false;
		}

		/**
		 * Accepts only the five known keys and gives each a fixed display name; a null or any
		 * other key returns null.
		 */
		public static CellEntity createByKey(String key) {
			if (key == null) return null;
			CellEntity entity = new CellEntity();
			if ("plane".equals(key)) {
				entity.name = "飞机";
				entity.key = "plane";
			} else if ("train".equals(key)) {
				entity.name = "火车";
				entity.key = "train";
			} else if ("car".equals(key)) {
				entity.name = "汽车";
				entity.key = "car";
			} else if ("selfDriving".equals(key)) {
				entity.name = "自驾";
				entity.key = "selfDriving";
			} else if ("others".equals(key)) {
				entity.name = "其他";
				entity.key = "others";
			} else {
				return null;
			}
			return entity;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Null fields are written as empty strings, so after a round trip they come back as ""
			// rather than null.
			dest.writeString(name == null ? "" : name);
			dest.writeString(key == null ? "" : key);
			dest.writeInt(selected ? 1 : 0);
		}
	}
}
