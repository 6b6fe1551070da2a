/*
 * Shows patrol statistics per person: each entry wraps a contact whose row gets a round avatar, a
 * name and a "department post" line. A perfect marker is shown only when the entry reports itself
 * perfect. Deleted or missing contacts get a placeholder title, empty detail, the default avatar,
 * and a detail page opened with -1L rather than a server id. Rows are recycled through a view
 * holder in the tag, one image fetcher from the constructor serves all avatars, and the divider
 * under the last row is hidden.
 */
package com.garsadex.pocket.planwork.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.planwork.vo.PwStatReportLinkVo;
import com.garsadex.pocket.roster.RosterNavigator;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.procuratorate.R;

import java.util.List;

public class PwReportStatAdapter extends BaseListAdapter<PwStatReportLinkVo> {
	private final LayoutInflater inflater;
	private ImageWorker imageLoader;

	

	public PwReportStatAdapter(Context context, List<PwStatReportLinkVo> list) {
		super(context, list);
		inflater = LayoutInflater.from(context);
		imageLoader = new ImageWorker2(context).getImageFetcher();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PwReportStatViewHolder viewHolder = null;
		View currentView = convertView;
		if (convertView == null) {
			currentView = inflater.inflate(R.layout.view_pw_report_item, parent, false);
			viewHolder = new PwReportStatViewHolder(currentView);
			currentView.setTag(viewHolder);
		} else {
			viewHolder = (PwReportStatViewHolder) currentView.getTag();
		}
		// Only the last row hides its divider; for example, with 4 entries, position 3 hides it.
		if (position == getCount() - 1) {
			viewHolder.lineImage.setVisibility(View.GONE);
		} else {
			viewHolder.lineImage.setVisibility(View.VISIBLE);
		}
		PwStatReportLinkVo linkVo = getItem(position);
		
		// For a null entry only the divider is set, and the row is returned as is.
		if(linkVo != null) {
			final Contact contact = linkVo.contact;
			if(contact != null) {
				// A deleted contact is drawn like a missing one, and its avatar tap passes -1L
				// instead of its server id.
				if (contact.isDelete == IsDelete.YES) {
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
				} else {
					String name = "";
					String dep = "";
					String post = "";
					// Empty or null fields fall back to empty strings, so department "Office" and
					// post "Clerk" give "Office Clerk", while a missing post gives "Office ".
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
					// Loads the avatar from the contact's thumbnail label through the fetcher
					// shared by all rows.
					imageLoader.displayImage(pi, name, viewHolder.headImage);

					viewHolder.headImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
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
			
			// Both visibilities are set because a recycled row may still show the marker from an
			// earlier perfect entry.
			if(linkVo.isPerfect()) {
				viewHolder.prefectText.setVisibility(View.VISIBLE);
			} else {
				viewHolder.prefectText.setVisibility(View.GONE);
			}
			
		}

		return currentView;
	}

	/**
	 * Caches the five views of view_pw_report_item that this adapter updates, looked up once per
	 * inflated row.
	 */
	private class PwReportStatViewHolder {
		public ImageView headImage;// 人员头像
		public TextView nameText;// 人员姓名
		public TextView detailText;// 人员信息
		public TextView prefectText;// 是否巡更完整
		public ImageView lineImage;

		public PwReportStatViewHolder(View contentView) {
			headImage = (ImageView) contentView.findViewById(R.id.contact_item_head);
			nameText = (TextView) contentView.findViewById(R.id.item_name);
			detailText = (TextView) contentView.findViewById(R.id.item_detail);
			prefectText = (TextView) contentView.findViewById(R.id.normal_prefect);
			lineImage = (ImageView) contentView.findViewById(R.id.img_line);
		}
	}
}
