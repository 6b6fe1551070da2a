/*
 * Shows a list of attendance offset choices and submits the chosen one for the server id passed in
 * the intent. initViews loads two string arrays: the row labels, and a matching array of numbers
 * parsed into offsetValues, where index i gives the value for row i. The adapter highlights the
 * row whose value equals the current offset. Tapping a preset row submits that value at once.
 * Tapping the last row opens a number dialog that accepts only 300 to 5000. After a successful
 * update the activity returns RESULT_OK with the new offset and finishes; on error it shows the
 * error and stays open.
 */
package com.garsadex.pocket.planwork.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.planwork.service.PlanworkFormApi;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.procuratorate.R;

public class PwChooseOffsetActivity extends BaseFragmentActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

	private OffsetAdapter adapter;

	private Dialog dialog;

	/**
	 * Parallel to the labels array, so onItemClick and updateCheckState both index it by list
	 * position. An entry of -1 is never highlighted.
	 */
	private int[] offsetValues;
	private long serverId;
	/**
	 * Current offset from the caller, 0 when the extra is absent; updateCheckState truncates it to
	 * int before comparing.
	 */
	private double offset;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deliation_select);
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initViews() {
		TitleBar.create(this, this, this, this, R.string.attendance_deviation,

		this, ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER);

		findViewById(R.id.devaliaton_grap).setVisibility(View.GONE);
		ListView list = (ListView) findViewById(android.R.id.list);
		final String[] items = getResources().getStringArray(R.array.attenance_deviation_arrays);
		final String[] values = getResources().getStringArray(R.array.attenance_deviation_arrays_value);
		offsetValues = new int[values.length];
		serverId = getIntent().getLongExtra("extra_server_id", 0);
		offset = getIntent().getDoubleExtra("extra_offset", 0);
		adapter = new OffsetAdapter(this);
		list.setAdapter(adapter);
		// Every value entry must be an integer string, or Integer.parseInt throws and initViews
		// fails.
		for (int i = 0; i < values.length; i++) {
			offsetValues[i] = Integer.parseInt(values[i]);
		}
		adapter.setItems(items);
		adapter.notifyDataSetChanged();
		list.setOnItemClickListener(this);
	}

	private void showCustomOffsetDialog() {
		// Dismisses any dialog still showing before the field is replaced, so only one custom
		// dialog is on screen.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		input.setHint("300-5000");
		dialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.workattendance_custom_deciation))
				.setView(input)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						Editable ed = input.getEditableText();
						String value = ed.toString();
						try {
							// Empty input only shows a toast; the AlertDialog button still closes
							// the dialog, so the user must tap the custom row again.
							if (value == null || value.equals("")) {
								Toast.makeText(PwChooseOffsetActivity.this,
										R.string.attendance_err_input, Toast.LENGTH_SHORT).show();
								return;
							}
							// Spaces are stripped first, so "1 000" becomes 1000 and is accepted,
							// while "200" fails the range check. A value too large for int makes
							// parseInt throw, which the catch below turns into the same toast.
							int offset = Integer.parseInt(value.replace(" ", ""));
							if (offset < 300 || offset > 5000) {
								Toast.makeText(PwChooseOffsetActivity.this,
										R.string.attendance_err_input, Toast.LENGTH_SHORT).show();
							} else {
								submitOffset(offset);
							}
						} catch (Exception e) {
							Toast.makeText(PwChooseOffsetActivity.this,
									R.string.attendance_err_input, Toast.LENGTH_SHORT).show();
						}
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).create();
		// With both flags off, the back key and outside touches do not close the dialog; only its
		// two buttons do.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Sends the offset to the server and finishes only on success; on error it returns early, so
	 * the list stays open for another try.
	 */
	private void submitOffset(final int offset) {
		showProgress(R.string.submitting);
		PlanworkFormApi.updateOffset(serverId, offset, new Callback() {
			@Override
			public <T> void deliver(Callback.CallbackInfo<T> info) {
				if (info.error) {
					new ErrorMessages().showError(PwChooseOffsetActivity.this, info.errorCode);
					return;
				}
				onRefresh();
				Intent data = new Intent();
				// Stored as a double to match getDoubleExtra in initViews, so a caller reading the
				// extra the same way gets the value back.
				data.putExtra("extra_offset", (double) offset);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 自定义
		if (position == adapter.getCount() - 1) {
			showCustomOffsetDialog();
			// 预设
		} else {
			submitOffset(offsetValues[position]);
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

	private class OffsetAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Context context;
		private String[] items = null;

		public OffsetAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}

		/**
		 * A null array is ignored and the previous items stay.
		 */
		public void setItems(String[] items) {
			if (items != null) {
				this.items = items;
			}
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
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.activity_workattendance_deviation, null);
				holder.content = (TextImageNormalForm) convertView.findViewById(R.id.select_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Only the last row hides its bottom divider.
			if (position == items.length - 1) {
				holder.content.showBottomDivider(false);
			} else {
				holder.content.showBottomDivider(true);
			}
			holder.content.setName(items[position]);
			updateCheckState(holder, position);
			return convertView;
		}

		/**
		 * Marks the row whose value equals the current offset. For example, offset 500.0 or 500.7
		 * truncates to 500 and highlights the row with value 500. A -1 entry is never marked, even
		 * when the offset is -1.
		 */
		private void updateCheckState(ViewHolder holder, int position) {
			if (offsetValues[position] == -1
					|| (offsetValues[position] != (int) offset)) {
				holder.content.setEditable(false);
			} else {

				holder.content.setEditable(true);
			}
		}
	}

	private class ViewHolder {
		TextImageNormalForm content;
	}
}
