/*
 * Shows per-status progress statistics in a list that lives in the activity's own layout. Each row
 * pairs a status label and colour with a count out of a total, and draws that ratio as a custom
 * progress bar. The caller passes rows in through setItems, which builds the adapter and hooks up
 * clicks. addHeader can add a first row showing the shared PwStatComParam's start date. Tapping a
 * row with a count above zero opens the person list activity with that row's action type and the
 * same parameter.
 */
package com.garsadex.pocket.planwork.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.planwork.activity.PwStatisticsPersonListActivity;
import com.garsadex.pocket.planwork.pojo.PwStatComParam;
import com.garsadex.pocket.planwork.vo.PwStatisticsProgressVo;
import com.garsadex.pocket.ui.widget.ListViewForScrollView;
import com.garsadex.pocket.ui.widget.ProgressDrawableHelper;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class PwStatisticsList implements AdapterView.OnItemClickListener {
	private BaseFragmentActivity activity;
	private ListViewForScrollView listView;
	private ProgressAdapter adapter;

	/**
	 * Holds the total of the row most recently bound in getView; every bind overwrites it before
	 * passing it on as the bar's upper value.
	 */
	private int lastCount;

	private PwStatComParam statParam;
	/**
	 * Rows gathered across all setItems calls; the list is created once and only ever appended to.
	 */
	private List<PwStatisticsProgressVo> items;

	public PwStatisticsList(BaseFragmentActivity activity, PwStatComParam statParam) {
		this.statParam = statParam;
		this.activity = activity;
		items = new ArrayList<PwStatisticsProgressVo>();
		initListView();
	}

	private void initListView() {
		// The list is found by id in the activity's current layout, so the activity must have set
		// its content view before this object is built.
		listView = (ListViewForScrollView) activity.findViewById(R.id.listView);
	}

	/**
	 * 根据传入的日期设置日期的头
	 */
	private View createHeaderView() {
		// Inflated with no parent and attachToRoot false, then filled with statParam.startDate,
		// converted to millis and formatted with the year-month-day-week pattern string.
		View view = LayoutInflater.from(activity).inflate(R.layout.public_wrk_time, null,false);
		TextView dayTimeTv = (TextView) view.findViewById(R.id.day_time);
		dayTimeTv.setText(TimeUtils.formatTime(TimeUtils.toMillis(statParam.startDate),
				activity.getString(R.string.year_month_day_week_02)));
		return view;

	}

	public void setItems(List<PwStatisticsProgressVo> items) {
		// Appends to the rows already held rather than replacing them, then builds a fresh adapter
		// on each call and sets it along with this object as the click listener.
		this.items.addAll(items);
		adapter = new ProgressAdapter();
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		listView.setOnItemClickListener(this);
	}

	/**
	 * 设置顶部的列表是否可见
	 */
	public void setListVisible(boolean isVisible) {
		if (isVisible) {
			listView.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.GONE);

		}
	}

	public void addHeader() {
        // Adds the date header as the list's first row, which is why onItemClick treats position 0
        // as not being a data row.
        listView.addHeaderView(createHeaderView());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent statisticsIntent = new Intent(activity, PwStatisticsPersonListActivity.class);
		// Position 0 is skipped and later positions are shifted down by one to index items; a row
		// whose count is zero starts nothing.
		if (position > 0) {
			PwStatisticsProgressVo progressInfo = items.get(position - 1);
			if (progressInfo.count > 0) {
				statisticsIntent.putExtra("action_type", progressInfo.actionType);
				statisticsIntent.putExtra("PwStatComParam", statParam);
				activity.startActivity(statisticsIntent);
			}
		}
	}

	class ProgressAdapter extends BaseAdapter {
		private String[] statusLabels;
		private int[] statusColors;

		public ProgressAdapter() {
			// Six colours, matched by position to the labels read from the string array, so the
			// array order must follow this colour order.
			statusColors = new int[] { activity.getResources().getColor(R.color.color_on_time),
					activity.getResources().getColor(R.color.color_later),
					activity.getResources().getColor(R.color.color_on_early),
					activity.getResources().getColor(R.color.color_out_range),
					activity.getResources().getColor(R.color.color_no_sign),
					activity.getResources().getColor(R.color.color_no_work) };
			statusLabels = activity.getResources().getStringArray(R.array.pw_statistics_progress_type);
		}

		@Override
		public int getCount() {
			// Row count comes from the label array, not from items, so items must hold at least as
			// many entries as there are labels.
			return statusLabels.length;
		}

		@Override
		public Object getItem(int position) {
			return statusLabels[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ProgressItemHolder holder = null;
			// A recycled row reuses its cached holder; the row layout is inflated and a holder
			// attached only when no view is handed in.
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.layout_pw_statistics_progress_info_item, parent, false);
				holder = new ProgressItemHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ProgressItemHolder) convertView.getTag();
			}
			holder.titleView.setText(statusLabels[position]);
			int currentCount = items.get(position).count;
			lastCount = items.get(position).total;
			holder.valueView.setText(currentCount + activity.getString(R.string.people));
			holder.progressBar.setProgressDrawable(buildProgressDrawable(activity, currentCount, lastCount, statusColors[position]));
			return convertView;
		}

        /**
         * Worked example with screenWidth 1080 and 34 dp = 102 px, 12 dp = 36 px: maxWidth 978,
         * minWidth 942, average_width 195. For 3 of 4 the width is 978 × 0.25 = 244 and is kept.
         * For 4 of 4 it is 0, which is at most 195, so it becomes 195. For 1 of 100 it is 968, at
         * least 942, so it is clamped to 942. A zero count or total gives 1080, which is kept. A
         * count above the total gives a negative width, which is also kept. The result is the
         * builder's second inset value.
         */
        public Drawable buildProgressDrawable(Context context, int current, int next, int color) {
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            int maxWidth = screenWidth - DensityUtils.dpToPx(context.getResources(), 2 * 17);
            int minWidth = maxWidth - DensityUtils.dpToPx(context.getResources(), 12);
            int average_width = (int) (maxWidth * 0.2);
            int progressWidth = -1;
            if (next > 0 && current > 0) {
                progressWidth = (int) (maxWidth * (1f - current / (next * 1.0f)));
            } else {
                progressWidth = screenWidth;
            }
            if (progressWidth < 0 || progressWidth > average_width) {
                if (progressWidth >= minWidth && progressWidth < screenWidth) {
                    progressWidth = minWidth;
                }
            } else {
                progressWidth = average_width;
            }
            ProgressDrawableHelper.Builder builder = new ProgressDrawableHelper.Builder();
            builder.setColors(0xffeeeeee, color).setRadius(30f, 30f).setInset(1, progressWidth);
            return builder.build();
        }

	}

	/**
	 * Caches the three child views of a row so a rebind does not search for them again.
	 */
	class ProgressItemHolder {
		private TextView titleView;
		private TextView valueView;
		private ProgressBar progressBar;

		public ProgressItemHolder(View view) {
			titleView = (TextView) view.findViewById(R.id.title);
			valueView = (TextView) view.findViewById(R.id.value);
			progressBar = (ProgressBar) view.findViewById(R.id.bar);
		}
	}

}
