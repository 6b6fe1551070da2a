/*
 * Draws a group avatar of one, two or three contact photos inside a square whose side is
 * avatarDpWidth dp. setContacts removes null entries, clears the old children and picks a layout
 * by the number of contacts. Each photo inflates img_avatar, sizes the inner image to its cell
 * minus padding and, when an ImageWorker was set, loads the contact's small photo or the default
 * image for deleted or departed contacts. setImageWorker and setDpWidth only affect avatars built
 * by later setContacts calls.
 */
package com.garsadex.pocket.expenses.wedgit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.ContactViewUtils;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.WorkStatus;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 多人头像显示
 */
public class ImageAvatarView extends RelativeLayout {
	private List<Contact> contacts;
	private ImageWorker imageWorker;

	private LayoutInflater inflater;

	/**
	 * Fractions of the full square in pixels: at 47 dp and density 2 (94 px) a duo cell is
	 * (int)49.82 = 49 px, with 4 px padding and an 8 px margin.
	 */
	private float duoAvatarSizeRatio = 0.53f;
	private float duoAvatarPaddingRatio = 0.05f;
	private float duoAvatarMarginRatio = 0.09f;

	/**
	 * At 94 px a multi cell is 51 px, with 4 px padding, a 4 px top margin, 6 px side margins and
	 * a 9 px bottom margin.
	 */
	private float multiAvatarSizeRatio = 0.55f;
	private float multiAvatarPaddingRatio = 0.05f;
	private float multiAvatarTopMarginRatio = 0.05f;
	private float multiAvatarSideMarginRatio = 0.07f;
	private float multiAvatarBottomMarginRatio = 0.1f;
	/**
	 * 长宽的单位dp
	 */
	private int avatarDpWidth = 47;

	public ImageAvatarView(Context context) {
		super(context);
		initInflater();
	}

	public ImageAvatarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initInflater();
	}

	public void initInflater() {
		inflater = LayoutInflater.from(getContext());
	}

	public void setImageWorker(ImageWorker worker) {
		this.imageWorker = worker;
	}

	public void setContacts(List<Contact> contacts) {
		if (contacts == null) {
			contacts = new ArrayList<Contact>();
		}

		this.contacts = contacts;
		removeAllViews();

		// Removes nulls from the list in place, so a list the caller passed in loses them too.
		Iterator<Contact> iterator = contacts.iterator();
		while (iterator.hasNext()) {
			if(iterator.next() == null)
				iterator.remove();
		}

		// An empty list still gets one single-avatar slot, then the size check below returns
		// before invalidate.
		if (!CollectionUtils.isNotEmpty(contacts)) {
			addSingleAvatar(contacts);
		}

		if (contacts.size() < 1) {
			return;
		} else if (contacts.size() == 1) {
			// 只有一个人
			addSingleAvatar(contacts);
		} else if (contacts.size() == 2) {
			// 两个人
			addDuoAvatars(contacts);
		} else {
			// 多个人
			addMultiAvatars(contacts);
		}
		invalidate();
	}

	/**
	 * 设置显示的圆形图的长宽的单位dp
	 * @param dpWidth
	 */
	public void setDpWidth(int dpWidth) {
		this.avatarDpWidth = dpWidth;
	}

	public void addSingleAvatar(final List<Contact> contacts) {

		// The first contact, or null for an empty list.
		final Contact bean = CollectionUtils.isNotEmpty(contacts)?contacts.get(0):null;
        
		View view = inflater.inflate(R.layout.img_avatar, this, false);
		ImageView iv = (ImageView) view.findViewById(R.id.image_avatar);

		int width = (int) DensityUtils.dpToPx(getResources(), avatarDpWidth);
		int padding = (int) DensityUtils.dpToPx(getResources(), 3);

		view.setPadding(padding, padding, padding, padding);

		LayoutParams lp = new LayoutParams(width, width);
		view.setLayoutParams(lp);
		addView(view);

		// The inner image is the cell minus padding on both sides: 47 dp minus 2 × 3 dp gives a 41
		// dp image.
		iv.getLayoutParams().height = width - padding * 2;
		iv.getLayoutParams().width = width - padding * 2;

		if (imageWorker != null) {
			if (ContactViewUtils.isDeleted(bean) || bean.workStatus == WorkStatus.LEAVE) {
				imageWorker.setDefaultImage(iv);
			} else {
				PictureInfo photo = PictureInfo.newContactSmall(bean.thumbLabel);
				imageWorker.displayImage(photo, bean.name, iv);
			}
		}
	}

	public void addMultiAvatars(List<Contact> contacts) {

		int width = (int) DensityUtils.dpToPx(getResources(), avatarDpWidth);

		int avatarSize = (int) (width * multiAvatarSizeRatio);
		int padding = (int) (width * multiAvatarPaddingRatio);

		int topMargin = (int) (width * multiAvatarTopMarginRatio);
		int sideMargin = (int) (width * multiAvatarSideMarginRatio);
		int bottomMargin = (int) (width * multiAvatarBottomMarginRatio);

		// Walks from the last index down and skips indices of 3 or more, so only the first three
		// contacts are shown; contact 0 is added last and so is drawn above any overlapping cells.
		int index = contacts.size() - 1;
		while (index >= 0) {
			if (index >= 3) {
				// 多于3个人时 只显示3个人
				index--;
				continue;
			}
			final Contact bean = contacts.get(index);

			View view = inflater.inflate(R.layout.img_avatar, this, false);
			view.setPadding(padding, padding, padding, padding);

			LayoutParams lp = new LayoutParams(avatarSize, avatarSize);
			view.setLayoutParams(lp);

			// Contact 0 sits top centre, contact 1 bottom right and contact 2 bottom left.
			if (index == 0) {
				lp.addRule(ALIGN_PARENT_TOP);
				lp.addRule(CENTER_HORIZONTAL);
				lp.setMargins(0, topMargin, 0, 0);
			} else if (index == 1) {
				lp.addRule(ALIGN_PARENT_RIGHT);
				lp.addRule(ALIGN_PARENT_BOTTOM);
				lp.setMargins(0, 0, sideMargin, bottomMargin);
			} else if (index == 2) {
				lp.addRule(ALIGN_PARENT_LEFT);
				lp.addRule(ALIGN_PARENT_BOTTOM);
				lp.setMargins(sideMargin, 0, 0, bottomMargin);
			}

			addView(view);
			ImageView iv = (ImageView) view.findViewById(R.id.image_avatar);

			iv.getLayoutParams().height = avatarSize - padding * 2;
			iv.getLayoutParams().width = avatarSize - padding * 2;

			if (imageWorker != null) {
				if (ContactViewUtils.isDeleted(bean) || bean.workStatus == WorkStatus.LEAVE) {
					imageWorker.setDefaultImage(iv);
				} else {
					PictureInfo photo = PictureInfo.newContactSmall(bean.thumbLabel);
					imageWorker.displayImage(photo, bean.name, iv);
				}
			}
			index--;
		}
	}

	public void addDuoAvatars(List<Contact> contacts) {
		// Cell size, padding and margin are all fractions of the full square width in pixels.
		int width = (int) (DensityUtils.dpToPx(getResources(), avatarDpWidth) * duoAvatarSizeRatio);
		int padding = (int) (DensityUtils.dpToPx(getResources(), avatarDpWidth) * duoAvatarPaddingRatio);
		int margin = (int) (DensityUtils.dpToPx(getResources(), avatarDpWidth) * duoAvatarMarginRatio);

		// Only indices 0 and 1 are drawn: contact 0 top-left and contact 1 bottom-right, with
		// contact 0 added last so it is drawn on top.
		int index = contacts.size() - 1;
		while (index >= 0) {
			if (index >= 2) {
				// 多于2个人时 只显示2个人
				index--;
				continue;
			}
			final Contact bean = contacts.get(index);
			View view = inflater.inflate(R.layout.img_avatar, this, false);
			view.setPadding(padding, padding, padding, padding);

			LayoutParams lp = new LayoutParams(width, width);
			view.setLayoutParams(lp);

			if (index == 0) {
				lp.addRule(ALIGN_PARENT_LEFT);
				lp.addRule(ALIGN_PARENT_TOP);
				lp.setMargins(margin, margin, 0, 0);
			} else if (index == 1) {
				lp.addRule(ALIGN_PARENT_RIGHT);
				lp.addRule(ALIGN_PARENT_BOTTOM);
				lp.setMargins(0, 0, margin, margin);
			}

			addView(view);
			ImageView iv = (ImageView) view.findViewById(R.id.image_avatar);

			iv.getLayoutParams().height = width - padding * 2;
			iv.getLayoutParams().width = width - padding * 2;

			if (imageWorker != null) {
				if (ContactViewUtils.isDeleted(bean) || bean.workStatus == WorkStatus.LEAVE) {
					imageWorker.setDefaultImage(iv);
				} else {
					PictureInfo photo = PictureInfo.newContactSmall(bean.thumbLabel);
					imageWorker.displayImage(photo, bean.name, iv);
				}
			}
			index--;
		}
	}

}
