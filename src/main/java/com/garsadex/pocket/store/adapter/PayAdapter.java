/*
 * Lists payers as rows with an avatar, a name, department/post text and a formatted start time.
 * Rows are reused through a view holder kept in the row's tag. The list only grows: appendPersons
 * adds to the end and nothing here removes entries. Tapping an avatar opens the person detail for
 * the id held in its tag.
 */
package com.garsadex.pocket.store.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.roster.RosterNavigator;
import com.garsadex.pocket.store.entity.PersonInfo;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workattendance.api.AttendanceUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class PayAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ImageWorker imageLoader;
	/**
	 * Only grows; getCount and getView both read it.
	 */
	private List<PersonInfo> persons = new ArrayList<PersonInfo>();
	private Context context;

	public PayAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		ImageWorker2 imageWorker2 = new ImageWorker2(context);
		imageLoader = imageWorker2.getImageFetcher();
		imageLoader.setPaused(false);
	}

	/**
	 * A null list only triggers a refresh. Entries go after the existing ones, so appending the
	 * same page twice shows it twice.
	 */
	public void appendPersons(List<PersonInfo> persons) {
		if (persons != null) {
			this.persons.addAll(persons);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return persons.size();
	}

	/**
	 * Nothing is exposed per row: every position gives null here and 0 from getItemId.
	 */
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
		PayViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new PayViewHolder();
			convertView = inflater.inflate(R.layout.view_pay_item, null);
			viewHolder.headView = (ImageView) convertView.findViewById(R.id.pay_head);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.pay_name);
			viewHolder.deptView = (TextView) convertView.findViewById(R.id.pay_dept);
			viewHolder.timeView = (TextView) convertView.findViewById(R.id.pay_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (PayViewHolder) convertView.getTag();
		}
		PersonInfo person = persons.get(position);
		if (person != null) {
			if (person.contact != null) {
				PictureInfo pictureInfo = PictureInfo.newContactSmall(person.contact.getThumbLabel());
				imageLoader.displayImage(pictureInfo, person.contact.name, viewHolder.headView);
				viewHolder.nameView.setText(person.contact.name);
				String deptPost = AttendanceUtils.getDeptPost(person.contact);
				viewHolder.deptView.setText(deptPost);
				// The avatar click reads this tag. With no contact it is -1L, which is not null
				// and is passed on as well.
				viewHolder.headView.setTag(person.contact.serverId);
			} else {
				viewHolder.nameView.setText("");
				viewHolder.deptView.setText("");
				viewHolder.headView.setTag(-1L);
			}
			// period_time is filled with startTime formatted by DATE_TIME_FORMAT, and this happens
			// whether or not the contact is present.
			viewHolder.timeView.setText(context.getString(R.string.period_time,
					TimeUtils.formatTime(person.startTime, TimeUtils.DATE_TIME_FORMAT)));
			viewHolder.headView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The cast relies on the tag being a Long, as set during this bind.
					Long umId = (Long) v.getTag();
					if (umId != null) {
						RosterNavigator.openPersonDetail(context, umId);
					}
				}
			});
		}
		return convertView;
	}

	private class PayViewHolder {
		ImageView headView;
		TextView nameView;
		TextView deptView;
		TextView timeView;
	}

}
