/*
 * Shows a list of contacts as rows with a round avatar, the name and a "department post" line, and
 * opens the person's detail page when the avatar is tapped. A contact marked deleted and a null
 * entry are drawn the same way: a placeholder title, empty detail, the default avatar, and a
 * detail page opened with -1L instead of a server id. A single image fetcher created in the
 * constructor loads avatars for all rows. The divider line is hidden under the last row, and the
 * perfect marker is always hidden here.
 */
package com.garsadex.pocket.planwork.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.roster.RosterNavigator;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.procuratorate.R;

import java.util.List;

public class PwReportContactAdapter extends BaseListAdapter<Contact> {
	private final LayoutInflater inflater;
	private ImageWorker imageLoader;

	public PwReportContactAdapter(Context context, List<Contact> list) {
		super(context, list);
		inflater = LayoutInflater.from(context);
		// Created once per adapter and shared by every row's avatar load.
		imageLoader = new ImageWorker2(context).getImageFetcher();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PwReportContactViewHolder viewHolder = null;
		View currentView = convertView;
		if (convertView == null) {
			currentView = inflater.inflate(R.layout.view_pw_report_item, parent, false);
			viewHolder = new PwReportContactViewHolder(currentView);
			currentView.setTag(viewHolder);
		} else {
			viewHolder = (PwReportContactViewHolder) currentView.getTag();
		}
		// Hides the divider on the final row only; with 3 items, position 2 hides it and positions
		// 0 and 1 show it, and both states are set each time because rows are recycled.
		if (position == getCount() - 1) {
			viewHolder.lineImage.setVisibility(View.GONE);
		} else {
			viewHolder.lineImage.setVisibility(View.VISIBLE);
		}
		final Contact contact = getItem(position);
		if (contact != null) {
			if (contact.isDelete == IsDelete.YES) {
				viewHolder.nameText.setText(context.getString(R.string.no_title));
				viewHolder.detailText.setText("");
				// The default avatar is decoded and rounded anew on each bind of such a row.
				Bitmap defaultBitmap = BitmapUtils.decodeResource(context.getResources(),
						R.drawable.ic_user_default);
				viewHolder.headImage.setImageBitmap(BitmapUtils.getRoundedCornerBitmap(defaultBitmap));
				viewHolder.headImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						RosterNavigator.openPersonDetail(context, -1L);
					}
				});
			} else {
				String name = "";
				String dep = "";
				String post = "";
				// Null or empty fields become empty strings so the joined detail never reads
				// "null"; for example, department "Office" with no post gives "Office ".
				if (!TextUtils.isEmpty(contact.name)) {
					name = contact.name;
				}
				if (!TextUtils.isEmpty(contact.department)) {
					dep = contact.department;
				}
				if (!TextUtils.isEmpty(contact.post)) {
					post = contact.post;
				}

				viewHolder.nameText.setText(name);
				viewHolder.detailText.setText(dep + " " + post);
				
				PictureInfo pi = PictureInfo.newContactSmall(contact.getThumbLabel());
				// The avatar is loaded through the shared fetcher from the contact's thumbnail
				// label, with the name also passed in.
				imageLoader.displayImage(pi, name, viewHolder.headImage);

				viewHolder.headImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Uses the contact captured when this row was bound, so each listener
						// opens its own person.
						RosterNavigator.openPersonDetail(context, contact.serverId);
					}
				});
			}
		} else {
			viewHolder.nameText.setText(context.getString(R.string.no_title));
			viewHolder.detailText.setText("");
			Bitmap defaultBitmap = BitmapUtils.decodeResource(context.getResources(), R.drawable.ic_user_default);
			viewHolder.headImage.setImageBitmap(BitmapUtils.getRoundedCornerBitmap(defaultBitmap));
			viewHolder.headImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RosterNavigator.openPersonDetail(context, -1L);
				}
			});
		}

		// Set on every bind, so the shared row layout's perfect marker never appears in this list.
		viewHolder.prefectText.setVisibility(View.GONE);

		return currentView;
	}

	private class PwReportContactViewHolder {
		public ImageView headImage;// 人员头像
		public TextView nameText;// 人员姓名
		public TextView detailText;// 人员信息
		public TextView prefectText;// 是否巡更完美
		public ImageView lineImage;
		public LinearLayout rootLayout;

		public PwReportContactViewHolder(View contentView) {
			headImage = (ImageView) contentView.findViewById(R.id.contact_item_head);
			nameText = (TextView) contentView.findViewById(R.id.item_name);
			detailText = (TextView) contentView.findViewById(R.id.item_detail);
			prefectText = (TextView) contentView.findViewById(R.id.normal_prefect);
			lineImage = (ImageView) contentView.findViewById(R.id.img_line);
			rootLayout = (LinearLayout) contentView.findViewById(R.id.layout_root);
		}
	}
}
