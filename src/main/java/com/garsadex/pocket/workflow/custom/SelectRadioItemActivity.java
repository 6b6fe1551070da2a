/*
 * Shows a single-choice list built from extras in the starting Intent and returns the chosen entry
 * to the caller. readIntentData fills items from "extra_data_list" and checks the entry at
 * "select_index". initListView then binds ItemAdapter, which draws each title with a check icon.
 * Tapping a row checks only that row, redraws the list and, after a short delay, returns it as
 * "select_item" together with "select_field_id". Pressing back returns whichever entry is checked,
 * if any.
 */
package com.garsadex.pocket.workflow.custom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.workflow.base.BaseWorkflowActivity;
import com.garsadex.pocket.workflow.custom.item.ItemValue;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 表单控件中，选择列表item的activity
 * 
 */
public class SelectRadioItemActivity extends BaseWorkflowActivity implements AdapterView.OnItemClickListener {
	/** item 列表 */
	protected List<ItemEntity> items = new ArrayList<BaseWorkflowActivity.ItemEntity>();
	/** 选中项的index */
	protected int selectedIndex = 0;
	/** 从哪个字段页面进入的 */
	protected String fieldId = "";// 表单中的组件或控件唯一标识

	/** 标题栏 */
	protected TitleBar titleBar;
	/** 视图 */
	protected ListView listView;
	/** 适配器 */
	protected ItemAdapter adapter;
	/** inflater */
	protected LayoutInflater inflater;
	/** 标题 */
	protected String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_layout);

		// Intent data is read before the title bar and list are built, because setupTitleBar shows
		// title and the adapter draws from items; initListView also needs the layout set just
		// above for findViewById.
		readIntentData();

		setupTitleBar();

		initListView();
	}

	/**
	 * Builds the title bar. It does not load the items.
	 */
	protected void setupTitleBar() {

		// bar
		titleBar = TitleBar.create(this, this, this, this, R.string.select_use_seal_type, new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only the left title view reacts, and it goes through onBackPressed so the
				// checked entry is still returned.
				switch (v.getId()) {
					case R.id.view_title_left:
						onBackPressed();

						break;

					default:
						break;
				}

			}
		}, ImageButton.class, R.drawable.new_back_btn);

		// 标题
		titleBar.setCenterTextValue(title);
	}

	/**
	 * 界面数据
	 */
	@SuppressWarnings("unchecked")
	protected void readIntentData() {

		if (getIntent() != null) {

			// 标题
			title = getIntent().getStringExtra("select_title");

			ArrayList<ItemValue> data = getIntent().getParcelableArrayListExtra("extra_data_list");
			// 已选定的索引
			String indexString = getIntent().getStringExtra("select_index");

			// A missing or empty index becomes -1, which matches no position, so no entry starts
			// checked.
			if (TextUtils.isEmpty(indexString)) {
				indexString = "-1";
			}

			try {
				selectedIndex = Integer.parseInt(indexString);
			} catch (Exception e) {

				e.printStackTrace();
			}

			// 字段id
			fieldId = getIntent().getStringExtra("select_field_id");

			if (data != null) {// 显示

				ItemValue item;

				// For example, select_index "1" with three entries checks only the second one.
				for (int i = 0; i < data.size(); i++) {
					item = data.get(i);
					ItemEntity entity = new ItemEntity(item.title, item.key);

					if (selectedIndex == i) {
						entity.checked = true;
					}

					items.add(entity);
				}
			}
		}
	}

	/**
	 * 展示表单视图
	 */
	protected void initListView() {

		listView = (ListView) findViewById(android.R.id.list);

		adapter = new ItemAdapter();

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(this);

		// The inflater is assigned after the adapter is attached; getView depends on it, and rows
		// are only built once the list lays out after onCreate.
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void onBackPressed() {

		// 准备返回并显示选中的值
		Intent intent = new Intent();
		ItemEntity entity;
		ItemValue item = null;
		// If several entries were checked, the last one wins; if none is, no result is set and the
		// caller gets Android's default RESULT_CANCELED.
		for (int i = 0, size = items.size(); i < size; i++) {
			entity = items.get(i);

			if (entity == null) {
				continue;
			}

			if (entity.checked) {// 传输值
				item = new ItemValue(entity.title, entity.key);
			}
		}

		if (item != null) {
			intent.putExtra("select_item", (Parcelable) item);
			// 传递组件id
			intent.putExtra("select_field_id", fieldId);

			setResult(RESULT_OK, intent);
		}

		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The tag is the ViewHolder set in getView, so a row without one is ignored.
		if (view.getTag() == null) {
			return;
		}

		final ItemEntity entity = items.get(position);

		if (entity == null) {
			return;
		}

		// 将单选项置于选中状态
		entity.checked = true;

		// 清理其它的选中项
		for (int i = 0; i < items.size(); i++) {
			if (position != i) {
				items.get(i).checked = false;
			}
		}

		// 刷新数据
		adapter.notifyDataSetChanged();

		// The 200 ms delay lets the redrawn check mark show before the result is set and the
		// activity closes.
		mainHandler.postDelayed(new Runnable() {

			@Override
			public void run() {

				Intent intent = new Intent();
				intent.putExtra("select_item", (Parcelable) new ItemValue(entity.title, entity.key));
				// 传递组件id
				intent.putExtra("select_field_id", fieldId);

				setResult(RESULT_OK, intent);

				finish();
			}
		}, 200);
	}

	/**
	 * 表单适配器
	 */
	public class ItemAdapter extends BaseAdapter {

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
		public View getView(int position, View view, ViewGroup parent) {

			// Recycled rows already carry their ViewHolder, so only new rows are inflated and have
			// their views looked up.
			if (view == null) {
				view = inflater.inflate(R.layout.item_leave_type, null);
				ViewHolder holder = new ViewHolder();
				holder.nameView = (TextView) view.findViewById(R.id.tv_transport_name);
				holder.selectIcon = (ImageView) view.findViewById(R.id.iv_select);

				view.setTag(holder);
			}

			ViewHolder holder = (ViewHolder) view.getTag();

			final ItemEntity entity = items.get(position);

			holder.nameView.setText(entity.title);

			// INVISIBLE rather than GONE keeps the icon's space, so row text does not shift when
			// the selection moves.
			if (entity.checked) {
				holder.selectIcon.setVisibility(View.VISIBLE);
			} else {
				holder.selectIcon.setVisibility(View.INVISIBLE);
			}

			return view;
		}
	}

	private static class ViewHolder {
		public TextView nameView;
		public ImageView selectIcon;
	}
}
