/*
 * Builds one row of a contact list grouped under initial-letter headers, reusing recycled row
 * views through a holder kept in the view tag. getView fills name, photo, department and post from
 * the Contact at the position, hides rows of deleted contacts, and picks a section header or a
 * divider by comparing the contact's initial with the previous item's. Only neighbouring rows are
 * compared, so a header appears wherever the initial changes from the row above.
 */
package com.garsadex.pocket.IM.activity.refact.at;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.utils.CharacterUtils;
import com.garsadex.procuratorate.R;

import java.util.List;
import java.util.Locale;

public class PrivilegeMemberRow {

	public static class PrivilegeMemberViewBinder {

		public static class MemberViewHolder {
			public ImageView bottomLine;
			public ImageView topLine;
			public ImageView photo;
			public TextView nameView;
			public ImageView deleteIcon;
			public TextView sectionView;
			public TextView departmentView;
			public TextView postView;
			public Contact contact;
		}

		protected static Object getItem(List datas, int position) {
			return datas.get(position);
		}

		public static View getView(Context context, List datas, final int position, View convertView, ViewGroup parent,
		        LayoutInflater inflater, int flag, ImageWorker imageLoader) {

			View view;
			MemberViewHolder holder;
			// A fresh row is inflated and its views looked up once; a recycled row brings its
			// holder back from the tag.
			if (convertView == null) {
				holder = new MemberViewHolder();
				if (inflater == null) {
					inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				}
				view = inflater.inflate(R.layout.item_privilege_manage_show, null);
				bindViews(holder, view);
				view.setTag(holder);
			} else {
				holder = (MemberViewHolder) convertView.getTag();
				view = convertView;
			}
			// Set before the deleted check, so the icon's tag matches the current row even when
			// the row is hidden.
			holder.deleteIcon.setTag(position);

			Contact contact = (Contact) getItem(datas, position);
			// A deleted contact's row stays in the list but is made GONE, and its views keep
			// whatever a recycled row last showed.
			if (contact.isDelete == IsDelete.YES) {
				view.setVisibility(View.GONE);
			} else {

				view.setVisibility(View.VISIBLE);

				holder.contact = contact;
				holder.deleteIcon.setVisibility(View.GONE);
				holder.nameView.setText(contact.getName());
				imageLoader.displayImage(PictureInfo.newContactSmall(contact.getThumbLabel()), contact.name, holder.photo);
				String department = contact.getDepartment();
				// A leading "/" in the department path is cut off, so "/Legal/Team" shows as
				// "Legal/Team".
				if (department != null && department.startsWith("/")) {
					department = department.substring(department.indexOf("/") + 1);
				}
				holder.departmentView.setText(department);
				holder.postView.setText(contact.getPost());

				// An empty acronym leaves currentSec as '-' for the comparison below.
				String currentLetter = contact.getNameAcronym().toUpperCase(Locale.US);
				char currentSec = '-';
				if (currentLetter.length() > 0) {
					currentSec = currentLetter.toUpperCase(Locale.US).charAt(0);
				}
				char preSection = '-';
				// The first row always gets a header and no top divider.
				if (position == 0) {
					holder.topLine.setVisibility(View.GONE);
					setSectionLabel(holder.sectionView, currentLetter);
				} else {
					String preLetter = ((Contact) getItem(datas, position - 1)).getNameAcronym();
					if (preLetter.length() > 0) {
						preSection = preLetter.toUpperCase().charAt(0);
					}
					// Two non-letter initials share the "#" group, so only a divider shows; a
					// letter after a non-letter, or any change of initial, starts a new header; an
					// equal initial shows the divider. Example: "A" after "#" or "B" after "A"
					// gets a header, a second "B" gets the divider.
					if (CharacterUtils.isNonLetter(currentSec) && CharacterUtils.isNonLetter(preSection)) {
						holder.topLine.setVisibility(View.VISIBLE);
						holder.sectionView.setVisibility(View.GONE);
					} else if (!CharacterUtils.isNonLetter(currentSec) && CharacterUtils.isNonLetter(preSection)) {
						holder.topLine.setVisibility(View.GONE);
						setSectionLabel(holder.sectionView, currentLetter);
					} else if (preSection != currentSec) {
						holder.topLine.setVisibility(View.GONE);
						setSectionLabel(holder.sectionView, currentLetter);
					} else {
						holder.topLine.setVisibility(View.VISIBLE);
						holder.sectionView.setVisibility(View.GONE);
					}
				}

			}
			// Only the last row shows the bottom line.
			holder.bottomLine.setVisibility(datas.size() == position + 1 ? View.VISIBLE : View.GONE);
			return view;
		}

		/**
		 * Non-letter initials are labelled "#"; otherwise the first character of letter is shown
		 * uppercased.
		 */
		public static void setSectionLabel(TextView sectionLetterTv, String letter) {
			sectionLetterTv.setVisibility(View.VISIBLE);
			char sec = letter.length() > 0 ? letter.charAt(0) : '-';
			if (CharacterUtils.isNonLetter(sec)) {
				sectionLetterTv.setText("#");
			} else {
				sectionLetterTv.setText(letter.substring(0, 1).toUpperCase(Locale.US));
			}
		}

		private static void bindViews(MemberViewHolder holder, View view) {
			holder.topLine = (ImageView) view.findViewById(R.id.privilege_top_line);
			holder.deleteIcon = (ImageView) view.findViewById(R.id.privilege_member_delete);
			holder.photo = (ImageView) view.findViewById(R.id.privilege_member_photo);
			holder.nameView = (TextView) view.findViewById(R.id.privilege_member_name);
			holder.departmentView = (TextView) view.findViewById(R.id.privilege_member_department);
			holder.sectionView = (TextView) view.findViewById(R.id.privilege_member_section);
			holder.postView = (TextView) view.findViewById(R.id.privilege_member_post);
			// The header starts hidden until getView decides to show it.
			holder.sectionView.setVisibility(View.GONE);
			holder.bottomLine = (ImageView) view.findViewById(R.id.privilege_bottom_line);
		}

	}

}
