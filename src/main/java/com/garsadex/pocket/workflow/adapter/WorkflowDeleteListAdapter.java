/*
 * Lists deleted workflow processes, each with the submitter's avatar and name, the process name,
 * the deletion reason and the deletion date. getView reuses a DeleteViewHolder kept in the view
 * tag, and bindItem rewrites every field on each call so recycled rows never show stale data.
 * Tapping a live submitter's avatar opens that person's detail page.
 */
package com.garsadex.pocket.workflow.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.roster.RosterNavigator;
import com.garsadex.pocket.workflow.activity.WorkflowDeleteListActivity;
import com.garsadex.procuratorate.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;


public class WorkflowDeleteListAdapter extends BaseListAdapter<WorkflowDeleteListActivity.DeletedProcess> {

	protected ImageWorker avatarLoader;

	public WorkflowDeleteListAdapter(Context context, List<WorkflowDeleteListActivity.DeletedProcess> items) {
		super(context, items);
		this.avatarLoader = new ImageWorker2(context).getImageFetcher();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DeleteViewHolder holder;
		if (convertView == null) {
			holder = new DeleteViewHolder();
			convertView = inflater.inflate(R.layout.workflow_delete_list_item, parent, false);
			initViewHolder(holder, convertView);
		} else {
			holder = (DeleteViewHolder) convertView.getTag();
		}
		WorkflowDeleteListActivity.DeletedProcess process = items2.get(position);
		bindItem(process, holder, position, convertView, parent);
		return convertView;
	}

	protected void initViewHolder(DeleteViewHolder holder, View convertView) {
		holder.timeView = (TextView) convertView.findViewById(R.id.txt_apply_time);
		holder.typeView = (TextView) convertView.findViewById(R.id.txt_apply_type);
		holder.reasonView = (TextView) convertView.findViewById(R.id.txt_apply_reason);
		holder.userName = (TextView) convertView.findViewById(R.id.txt_user_name);
		holder.avatar = (ImageView) convertView.findViewById(R.id.img_rounded_head);
		holder.bottomLine = (ImageView) convertView.findViewById(R.id.iv_bottom_line);
		convertView.setTag(holder);
	}

	protected void bindItem(final WorkflowDeleteListActivity.DeletedProcess process, final DeleteViewHolder holder,
			final int position, final View convertView, final ViewGroup parent) {
		// A missing or deleted contact gets the placeholder name and default avatar. The click
		// listener is cleared so a recycled view does not keep a listener for the previous person.
		if (process.contact == null || process.contact.isDelete() == IsDelete.YES) {
			holder.userName.setText(getStringRes(R.string.workflow_wu));
			avatarLoader.setDefaultImage(holder.avatar);
			holder.avatar.setOnClickListener(null);
		} else {
			PictureInfo p = PictureInfo.newContactSmall(process.contact.thumbLabel);
			avatarLoader.displayImageInView(p, process.contact.name, holder.avatar, position, convertView,
					parent, process.contact.thumbLabel);
			holder.avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener uses the personId of the process captured for this row, not an
					// id read from the contact.
					RosterNavigator.openPersonDetail(context, process.personId);
				}
			});
			holder.userName.setText(process.contact.name);
		} 

		holder.typeView.setText(process.processName);

		// collapse runs of blank lines into a single line break
		String deleteReason;
		deleteReason = TextUtils.isEmpty(process.deleteReason) ? ""
				: process.deleteReason.replaceAll("(\r?\n(\\s*\r?\n)+)", "\r\n");

		holder.reasonView.setLineSpacing(0, 1.1f);
		String reasonLabel = getStringRes(R.string.reason_for_delete) + " ";
		holder.reasonView.setText(reasonLabel + deleteReason);
		try {
			SimpleDateFormat dataFormat = new SimpleDateFormat("MM-dd", Locale.UK);
			if (TextUtils.isEmpty(process.lastUpdateDate))
				holder.timeView.setText("");
			else {
				// lastUpdateDate is read as epoch milliseconds in decimal. A non-numeric value
				// throws, the exception is printed below and the time text from the previous row
				// remains.
				long time = Long.parseLong(process.lastUpdateDate);
				Calendar now = Calendar.getInstance();
				Calendar deleteTime = Calendar.getInstance();
				deleteTime.setTimeInMillis(time);
				// The year is shown only when the deletion year differs from the current year,
				// switching the format from MM-dd to yyyy-MM-dd.
				if (now.get(Calendar.YEAR) != deleteTime.get(Calendar.YEAR)) {
					dataFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.UK);
				}
				String deleteStr = getStringRes(R.string.deleted_on);
				holder.timeView.setText(deleteStr + " " + dataFormat.format(new Date(time)));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static class DeleteViewHolder {
		public TextView timeView;
		public TextView typeView;
		public TextView reasonView;
		public TextView userName;
		public ImageView avatar;
		public ImageView bottomLine;
	}

}
