/*
 * Shows one row per AnalysisDataEntity with a title, a count with its unit, and a rounded progress
 * bar scaled against maxSum. setMaxSum must be called before the rows bind, because every bar
 * length is computed relative to it during getView.
 */
package com.garsadex.pocket.workflow.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.uin.widget.progressbar.RoundCornerProgressBar;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.pocket.workflow.entity.AnalysisDataEntity;
import com.garsadex.procuratorate.R;

import java.util.List;

public class WorkflowAnalysisAdapter<T> extends BaseListAdapter<T> {

	/**
	 * This holds the largest sum in the list as supplied by the caller. It stays 0 until setMaxSum
	 * is called.
	 */
	private int maxSum = 0;
	private int maxCount = 0;

	public WorkflowAnalysisAdapter(Context context, List<T> items) {
		super(context, items);
		int px = DensityUtils.dpToPx(context.getResources(), 10);
	}

	public void setMaxSum(int max) {
		maxSum = max;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_workflow_analysis_item, parent, false);
		}

		AnalysisDataEntity data = (AnalysisDataEntity) items2.get(index);
		TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		TextView tv_sum = (TextView) convertView.findViewById(R.id.tv_sum);
		RoundCornerProgressBar bar = (RoundCornerProgressBar) convertView.findViewById(R.id.rc_progress_bar);
		View view_top = convertView.findViewById(R.id.view_top);

		// The top spacer appears only above the first row. Both branches set visibility because a
		// recycled view may come from any position.
		if (index == 0) {
			view_top.setVisibility(View.VISIBLE);
		}else{
			view_top.setVisibility(View.GONE);
		}
		if (data != null) {

			if (!TextUtils.isEmpty(data.info)) {
				// When info is present the title reads as processName(info), otherwise just
				// processName.
				tv_title.setText(data.processName + '(' + data.info + ')');
			} else
				tv_title.setText(data.processName);

			tv_sum.setText(data.sum + context.getString(R.string.num_time_unit));

			// the largest sum fills 80 of the bar, the others scale against it
			if (data.sum == maxSum)
				bar.setProgress(80.0f);
			else if(data.sum > 0){
				// For example, with maxSum 30 and sum 7 the ratio is about 0.233, giving 18.67,
				// which the int cast truncates to 18.
				float lengh = data.sum / (float)maxSum;
				bar.setProgress((int)(lengh * 80.0f));
			}else
				bar.setProgress(0);
			
		} else {
			// A null entry is cleared so the recycled view shows none of the previous row's title,
			// count or bar.
			tv_title.setText("");
			tv_sum.setText("");
			bar.setProgress(0);
		}

		return convertView;
	}


}
