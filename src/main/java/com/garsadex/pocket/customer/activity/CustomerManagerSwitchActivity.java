/*
 * Shows a one-choice list of strings from a string-array resource picked through the intent, marks
 * the current choice with a check drawable, and returns the tapped option to the caller. initViews
 * reads every extra (network check flag, preset index or text, title, array id) before the adapter
 * is built, so the first getView pass already sees the final selectedIndex. A tap stores the
 * position, puts both index and text into a RESULT_OK intent and finishes. When "check_net" is set
 * and no network is available, the tap only shows a toast and nothing is returned.
 */
package com.garsadex.pocket.customer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.ui.widget.CusListView;
import com.garsadex.procuratorate.R;

public class CustomerManagerSwitchActivity extends BaseFragmentActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private TitleBar titleBar;

	private String[] items;
	private CusListView listView;
	private boolean checkNet;
	private SwitchOptionAdapter adapter;

	/**
	 * -1 marks no option; the value is set from "index_switch", can then be overridden by a text
	 * match, and is finally set by a tap.
	 */
	private int selectedIndex = -1;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		this.setContentView(R.layout.activity_customer_switch);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initViews() {
		titleBar = TitleBar.create(this, this, this, this, R.string.setting_person_data, this,
				ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER);

		checkNet = getIntent().getBooleanExtra("check_net", false);
		selectedIndex = getIntent().getIntExtra("index_switch", -1);
		String titleName = getIntent().getStringExtra("title_name");
		// Without a "string_data_id" extra the list falls back to R.array.customer_switch.
		int dataId = getIntent().getIntExtra("string_data_id", R.array.customer_switch);
		String indexText = getIntent().getStringExtra("index_text");
		items = getResources().getStringArray(dataId);

		if (!TextUtils.isEmpty(titleName)) {
			titleBar.setCenterTextValue(titleName);
		}

		// This must run after items is loaded, and a text match wins over the "index_switch"
		// value; if the extra is present but null, equals(null) matches nothing and the index
		// stays unchanged.
		if (getIntent().hasExtra("index_text")) {
			selectIndexByText(indexText);
		}

		listView = (CusListView) findViewById(android.R.id.list);
		adapter = new SwitchOptionAdapter(this);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void selectIndexByText(String name) {
		// The loop has no break, so with duplicate strings the last matching index is kept; no
		// match leaves selectedIndex as it was.
		for (int i = 0; i < (items.length); i++) {
			if (items[i].equals(name)) {
				selectedIndex = i;
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_title_left:
			finish();
			break;

		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
		if (checkNet) {
			if (!NetChangeReciver.isNetworkAvailable()) {
				showCenterToastById(R.string.error_no_net);
				return;
			}
		}
		// The redraw runs before finish so the check mark moves to the tapped row.
		selectedIndex = position;
		adapter.notifyDataSetChanged();

		Intent intent = new Intent();
		intent.putExtra("index_switch", selectedIndex);
		// position comes from the list, so it is always a valid index into items.
		intent.putExtra("index_text", items[selectedIndex]);
		setResult(RESULT_OK, intent);
		finish();

	}

	private class SwitchOptionAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;

		public SwitchOptionAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.length;
		}

		@Override
		public Object getItem(int position) {
			return items == null ? null : items[position];
		}

		@Override
		public long getItemId(int position) {
			return items == null ? -1 : position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			OptionViewHolder holder;

			if (v == null) {
				holder = new OptionViewHolder();
				v = inflater.inflate(R.layout.item_sign_select, null);
				holder.text = (TextView) v;
				v.setTag(holder);
			} else {
				// A recycled row already carries the holder set when it was inflated, so only its
				// text and drawable are rebound.
				holder = (OptionViewHolder) convertView.getTag();
			}
			holder.text.setText(items[position]);
			// Both branches set the drawable because a recycled row may still show the check of
			// the position it last displayed.
			if (selectedIndex == position) {
				holder.text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.selected, 0);
			} else {
				holder.text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			return v;
		}

	}

	private class OptionViewHolder {
		TextView text;
	}
}
