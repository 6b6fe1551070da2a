/*
 * Shows the filter options passed in "select_list_data" and returns the tapped row's position as
 * "select_index" with RESULT_OK. The incoming "select_index" (-1 when absent) marks the current
 * choice. Each row shows the option's label and count. A missing list shows a data-error toast and
 * closes the screen. ActivityUtils adds the open transition and runs its finish hook on every
 * close.
 */
package com.garsadex.pocket.workattendance.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.ui.widget.CusListView;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.workattendance.pojo.SelectFilterEntity;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;

public class SelectFilterNoBoundReasonList extends BaseFragmentActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener{
	/**
	 * Position in filterList of the marked option; -1 marks none.
	 */
	private int selectedIndex;
	private ArrayList<SelectFilterEntity> filterList;
	private ListView listView;
	private FilterAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_filter_nobound);
		ActivityUtils.applyTransition(this);
		initViews();
	}

	private void initViews() {
		TitleBar.create(this, this, this, this, R.string.filter, this,
				TextView.class, R.string.cancel, TitleBar.LEFT_MARKER);

		selectedIndex = getIntent().getIntExtra(
				"select_index", -1);
		listView = (CusListView) findViewById(android.R.id.list);
		adapter = new FilterAdapter(this);
		// The adapter is set before this check, and its getCount returns 0 for a null list, so the
		// list stays empty while the screen closes.
		filterList = getIntent()
				.getParcelableArrayListExtra(
						"select_list_data");
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		if (filterList == null) {
			showToastById(R.string.data_error);
			finish();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_title_left:
			finish();
			break;
		default:
			break;
		}

	}

	// 列表选项点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		adapter.notifyDataSetChanged();
		// The position is used directly as the index into filterList, so the caller gets back an
		// index into the list it sent.
		selectedIndex = position;
		Intent intent = new Intent();
		intent.putExtra("select_index",
				selectedIndex);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void finish() {
		super.finish();
		ActivityUtils.onActivityFinish(this);
	}

	private class FilterAdapter extends BaseAdapter {
		private Context c;
		private LayoutInflater inflater;

		public FilterAdapter(Context c) {
			this.c = c;
			inflater = LayoutInflater.from(this.c);
		}

		@Override
		public int getCount() {
			return filterList == null ? 0 : filterList.size();
		}

		@Override
		public Object getItem(int position) {
			return filterList == null ? null : filterList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Returns -1 when there is no list; otherwise the position serves as the id.
			return filterList == null ? -1 : position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FilterItemHolder holder;
			if (convertView == null) {
				holder = new FilterItemHolder();
				convertView = inflater.inflate(
						R.layout.item_workattendance_showtime, null);
				holder.nameView = (TextImageNormalForm) convertView;
				convertView.setTag(holder);
			} else {
				holder = (FilterItemHolder) convertView.getTag();
			}
			// The row text is the label followed by the count in brackets with the person string;
			// for example, label "A" with filterValue 3 gives "A(3" plus that string and ")".
			String name = filterList.get(position).label;
			int count = filterList.get(position).filterValue;
			String person = getString(R.string.person)+')';
			holder.nameView.setName(name + "("+ count + person);
			// The editable state is set on every bind, so a recycled row does not keep the
			// selected look of another position.
			if (selectedIndex == position) {
				holder.nameView.setEditable(true);
			} else {
				holder.nameView.setEditable(false);
			}
			return convertView;
		}
	}

	private class FilterItemHolder {
		TextImageNormalForm nameView;

	}
}
