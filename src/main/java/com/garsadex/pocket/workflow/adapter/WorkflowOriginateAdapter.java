/*
 * Turns each workflow application the user started into a list row showing its type, reason, state
 * and last update time, and opens the approval screen when a row is tapped. getView reuses a
 * recycled row or inflates a new one, and initViews caches its TextViews in a ViewHolder stored as
 * the row's tag. bindView then fills the text and hands the state label and its color to
 * updateState. Binding and the click handler both read items2 from the base adapter by position,
 * and both only log exceptions, so a bad entry leaves a row partly filled instead of failing the
 * list.
 */
package com.garsadex.pocket.workflow.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.common.util.FastClickUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workflow.activity.approval.NewWorkFlowApprovalActivity;
import com.garsadex.pocket.workflow.common.support.ApplyRequestHelper;
import com.garsadex.pocket.workflow.pojo.WorkflowEntity;
import com.garsadex.procuratorate.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WorkflowOriginateAdapter extends BaseListAdapter<WorkflowEntity> {

	public WorkflowOriginateAdapter(Context context, List<WorkflowEntity> items) {
		super(context, items);

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Only a fresh inflate needs findViewById; a recycled row already carries its holder as
		// the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_workflow_originate, null);
			initViews(holder, convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// If binding throws partway, the views not yet set on a recycled row keep the previous
		// item's text.
		try {
			bindView(position, holder);
		} catch (Exception e) {
			e.printStackTrace();
		}

		convertView.setBackgroundResource(R.drawable.list_selector);

		// The listener reads items2 when the click happens, not when the row was bound, so it
		// checks the bounds again because the list may have shrunk since.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
              if(!FastClickUtils.isFastClick()){
				try {
					if (position < items2.size() && items2.get(position) != null) {
						Intent intent = new Intent(context, NewWorkFlowApprovalActivity.class);
						// The entity is cast to Parcelable for the "dataitem" extra; a failed cast
						// is caught below and nothing opens.
						intent.putExtra("dataitem", (Parcelable) items2.get(position));
						context.startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
              }

			}
		});

		return convertView;
	}

	protected void initViews(ViewHolder holder, View convertView) {
		holder.applyReason = (TextView) convertView.findViewById(R.id.txt_apply_reason);
		holder.workflowName = (TextView) convertView.findViewById(R.id.txt_workflow_name);
		holder.applyState = (TextView) convertView.findViewById(R.id.txt_apply_state);
		holder.applyTime = (TextView) convertView.findViewById(R.id.txt_apply_time);
		convertView.setTag(holder);
	}

	protected void bindView(int position, ViewHolder holder) {
		if (position < items2.size()) {
			WorkflowEntity appEntity = items2.get(position);
			holder.workflowName.setText(appEntity.type);
			// replaceInfo wins only when it holds non-whitespace text; null, empty or blank falls
			// back to the reason label followed by the text that ApplyRequestHelper derives from
			// info.
			if (!TextUtils.isEmpty(appEntity.replaceInfo) && !"".equals(appEntity.replaceInfo.trim())) {
				holder.applyReason.setText(appEntity.replaceInfo);
			} else {
				StringBuilder sb = new StringBuilder();
				sb.append(getStringRes(R.string.workflow_reason));

				sb.append(ApplyRequestHelper.getReasonText(appEntity.info));
				holder.applyReason.setText(sb.toString());
			}

			updateState(position, holder);

			// processLastUpdate must be a 14-digit year-month-day-hour-minute-second string;
			// Locale.UK keeps parsing independent of the device locale. On a parse failure the
			// time view keeps whatever it showed before.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.UK);
			Date start;
			try {
				start = sdf.parse(appEntity.processLastUpdate);
				holder.applyTime.setText(TimeUtils.formatTime(TimeUtils.toMillis(start.getTime()), true));
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * currentState is parsed as an int. 0 gives the rejected label, 2 gives the allowed but needs
	 * confirmation label, and 1 gives status, a space, the handler names and the handling label;
	 * all three are orange. 3 (ended) and 4 (cancelled) are gray. Any other number builds the same
	 * text as 1 but without the space. Non-numeric or null input is caught and leaves the label
	 * unchanged.
	 */
	protected void updateState(int position, ViewHolder holder) {
		try {
			WorkflowEntity appEntity = items2.get(position);
			int gray = context.getResources().getColor(R.color.workflow_gray);
			int orange = context.getResources().getColor(R.color.workflow_orange3);

			switch (Integer.parseInt(appEntity.currentState)) {
			case 0:
				holder.applyState.setText(R.string.workflow_apply_rejected);
				holder.applyState.setTextColor(orange);
				break;
			case 1:
				StringBuilder sb = new StringBuilder();
				sb.append(getStringRes(R.string.workflow_status));
				sb.append(" ");
				sb.append(appEntity.currentUserNames);
				sb.append(getStringRes(R.string.workflow_handling));
				holder.applyState.setText(sb.toString());
				holder.applyState.setTextColor(orange);
				break;
			case 2:
				holder.applyState.setText(R.string.workflow_apply_allowed_need_confirm);
				holder.applyState.setTextColor(orange);
				break;
			case 3:
				holder.applyState.setText(R.string.workflow_end);
				holder.applyState.setTextColor(gray);
				break;
			case 4:
				holder.applyState.setText(R.string.workflow_cancel);
				holder.applyState.setTextColor(gray);
				break;
			default:
				StringBuilder sb2 = new StringBuilder();
				sb2.append(getStringRes(R.string.workflow_status));
				sb2.append(appEntity.currentUserNames);
				sb2.append(getStringRes(R.string.workflow_handling));
				holder.applyState.setText(sb2.toString());
				holder.applyState.setTextColor(orange);
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected class ViewHolder {
		TextView applyReason;
		TextView workflowName;
		TextView applyState;
		TextView applyTime;
	}

}
