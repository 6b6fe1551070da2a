/*
 * Lists network transfer records from LogBuffer, one row per TransferInfo, and scrolls to the
 * newest. onCreate builds the title bar and list through initViews, then copies the records into
 * LogAdapter. It then either jumps to the last row or shows a toast saying there are no logs yet.
 * LogAdapter keeps its own list, so records added to the buffer's list after onCreate do not
 * appear until setEntries is called again.
 */
package com.garsadex.pockettest.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.ViewProvider;
import com.garsadex.pocket.uin.common.WindowHost;
import com.garsadex.pockettest.holder.TransferInfo;
import com.garsadex.procuratorate.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class NetLogActivity extends FragmentActivity implements ViewProvider, WindowHost {
	@SuppressWarnings("unused")
	protected static final String TAG = NetLogActivity.class.getSimpleName();

	protected ListView listView;

	protected LogAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_debug_log_operates);
		initViews();

		// initViews must have run first, because it creates the adapter used on the next line.
		List<TransferInfo> logLines = LogBuffer.getInstance().getRecords();
		
		// getRecords must return a non-null list, because addAll inside setEntries throws on null.
		adapter.setEntries(logLines);
		if (adapter.getCount() > 0 ) {
			adapter.notifyDataSetChanged();
			// Selecting count - 1 scrolls to the last record; with 12 records that is row index
			// 11.
			listView.setSelection(adapter.getCount() - 1);
		} else {
			Toast.makeText(this, "还没有日志", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initViews() {
		TitleBar.create(this, this, null, this, R.string.debug_log, backClickListener);
		listView = (ListView) findViewById(R.id.debug_log_listview);
		adapter = new LogAdapter();
		listView.setAdapter(adapter);
	}

	View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ib_title_left:
				finish();
				break;

			default:
			}
		}
	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public View getView2(int matchResId) {
		return findViewById(matchResId);
	}

	@Override
	public Window getWindow2() {
		return getWindow();
	}

	@Override
	public WindowManager getWindowManager2() {
		return getWindowManager();
	}

	public class LogAdapter extends BaseAdapter {

		/**
		 * Owned by the adapter. setEntries replaces the list's contents rather than the reference,
		 * so the list is never null.
		 */
		protected List<TransferInfo> entries = new ArrayList<TransferInfo>();

		public int getCount() {
			return entries.size();
		}

		public Object getItem(int position) {
			return entries.get(position);
		}

		public long getItemId(int position) {
			// Row ids are simply positions, so an id is only stable while the entries stay
			// unchanged.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			class ViewHolder {
				TextView logNum;
				TextView serverType;
				TextView operateType;
				TextView logTime;
				TextView requestNum;
				TextView responseNum;
				TextView responseErrorCode;
				TextView overTime;
			}
			
			// A row view is inflated only when convertView is null; otherwise the recycled row is
			// reused. In both cases the holder used below is the one stored as the view's tag.
			ViewHolder viewHolder = new ViewHolder();
			View itemView = convertView;
			if (itemView == null) {
				LayoutInflater inflater = getLayoutInflater();
				itemView = inflater.inflate(R.layout.item_debug_log_operates,
						null);
				viewHolder.logNum = ((TextView) itemView
						.findViewById(R.id.log_num));
				viewHolder.serverType = ((TextView) itemView
						.findViewById(R.id.serverType));
				viewHolder.operateType = ((TextView) itemView
						.findViewById(R.id.operateType));
				viewHolder.logTime = ((TextView) itemView
						.findViewById(R.id.log_time));
				viewHolder.requestNum = ((TextView) itemView
						.findViewById(R.id.request_num));
				viewHolder.responseNum = ((TextView) itemView
						.findViewById(R.id.response_num));
				viewHolder.responseErrorCode = ((TextView) itemView
						.findViewById(R.id.response_error_code));
				viewHolder.overTime = ((TextView) itemView
						.findViewById(R.id.over_time));
				itemView.setTag(viewHolder);
			}
			viewHolder = (ViewHolder) itemView.getTag();
			TransferInfo info = entries.get(position);
			if (info != null) {
				// Row numbers are 1-based: position 0 shows "1".
				viewHolder.logNum.setText(position + 1 + "");
				if (info.name != null) {
					viewHolder.serverType.setText("服务类型：" + info.name);
				}
				if (info.type >= 0) {
					viewHolder.operateType.setText("操作码："
							+ info.type);
				}
				if (info.date != null) {
					// The pattern gives year-month-day and 24-hour time to the second, formatted
					// in the device's default time zone.
					SimpleDateFormat sf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					String time = sf.format(info.date);
					viewHolder.logTime.setText(time);
				}
				if (info.length >= 0) {
					viewHolder.requestNum.setText("request:"
							+ info.length);
				}
				// An offset of 0 shows as "re:0" in gray. Any other value, positive or negative,
				// shows as "ERROR:" plus the value in red; offset 7 gives "ERROR:7".
				if (0 == info.offset) {
					viewHolder.responseErrorCode.setText("re:"
							+ info.offset);
					viewHolder.responseErrorCode.setTextColor(getResources()
							.getColor(R.color.gray));
				} else {
					viewHolder.responseErrorCode.setText("ERROR:"
							+ info.offset);
					viewHolder.responseErrorCode.setTextColor(getResources()
							.getColor(com.jalnenix.pullrefresh.R.color.red));
				}
				if (info.flags >= 0) {
					// flags is shown in angle brackets, so a value of 3 gives "OT<3>".
					viewHolder.overTime.setText("OT" + "<" + info.flags
							+ ">");
				}
			}
			return itemView;
		}

		/**
		 * addAll copies the element references into the adapter's own list, so later changes to
		 * the caller's list do not affect it. Callers must still call notifyDataSetChanged for the
		 * list view to redraw.
		 */
		public void setEntries(List<TransferInfo> entries) {
			this.entries.clear();
			this.entries.addAll(entries);
		}
	}
}
