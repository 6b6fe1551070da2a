/*
 * Lists people as rows with an avatar, a name and department/post text, plus a delete icon that
 * setDeleteVisible(true) shows on every row. Rows are inflated once and reused through a view
 * holder kept in the row's tag. Each bind rewrites the texts, tags and listeners so a reused row
 * reflects its new person. Tapping the avatar opens the person detail for the id held in the
 * avatar's tag. Tapping the delete icon passes that view, tagged with its row position, to the
 * registered delete callback.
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
import com.garsadex.pocket.store.callback.OnViewClickCallback;
import com.garsadex.pocket.store.entity.PersonInfo;
import com.garsadex.pocket.workattendance.api.AttendanceUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Owned copy that is never null; replaceContacts swaps its whole content.
	 */
	private List<PersonInfo> contacts = new ArrayList<PersonInfo>();
	private ImageWorker imageLoader;
	/**
	 * Applies to all rows at once and is read on every getView.
	 */
	private boolean deleteVisible;
	private OnViewClickCallback deleteListener;
	private Context context;

	public ContactAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		ImageWorker2 imageWorker2 = new ImageWorker2(context);
		imageLoader = imageWorker2.getImageFetcher();
		imageLoader.setPaused(false);
	}

	public int getCount() {
		return contacts.size();
	}

	/**
	 * A null list clears the adapter. Null entries are kept, and getView then leaves that row's
	 * views as they were.
	 */
	public void replaceContacts(List<PersonInfo> contacts) {
		this.contacts.clear();
		if (contacts != null) {
			this.contacts.addAll(contacts);
		}
		notifyDataSetChanged();
	}

	public void setDeleteVisible(boolean deleteVisible) {
		this.deleteVisible = deleteVisible;
		notifyDataSetChanged();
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
		ContactViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ContactViewHolder();
			convertView = inflater.inflate(R.layout.view_pay_contact_item, null);
			viewHolder.headView = (ImageView) convertView.findViewById(R.id.pay_head);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.pay_name);
			viewHolder.deptView = (TextView) convertView.findViewById(R.id.pay_dept);
			viewHolder.deleteView = (ImageView) convertView.findViewById(R.id.member_delete);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ContactViewHolder) convertView.getTag();
		}
		PersonInfo person = contacts.get(position);
		if (person != null) {
			if (person.contact != null) {
				PictureInfo pictureInfo = PictureInfo.newContactSmall(person.contact.getThumbLabel());
				imageLoader.displayImage(pictureInfo, person.contact.name, viewHolder.headView);
				viewHolder.nameView.setText(person.contact.name);
				String deptPost = AttendanceUtils.getDeptPost(person.contact);
				viewHolder.deptView.setText(deptPost);
				// This tag carries the server id for the avatar click. With no contact it becomes
				// -1L, which is not null and so still reaches openPersonDetail.
				viewHolder.headView.setTag(person.contact.serverId);
			} else {
				viewHolder.nameView.setText("");
				viewHolder.deptView.setText("");
				viewHolder.headView.setTag(-1L);
			}
			if (deleteVisible) {
				viewHolder.deleteView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.deleteView.setVisibility(View.GONE);
			}
			// The row position on the delete icon lets the callback tell which person was tapped.
			viewHolder.deleteView.setTag(position);
			viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The listener field is read at click time, so a listener set after rows were
					// bound still receives their clicks.
					if (deleteListener != null) {
						deleteListener.onClick(v);
					}
				}
			});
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

	public void setDeleteListener(OnViewClickCallback deleteListener) {
		this.deleteListener = deleteListener;
	}

	private class ContactViewHolder {
		ImageView headView;
		TextView nameView;
		TextView deptView;
		ImageView deleteView;
	}

}
