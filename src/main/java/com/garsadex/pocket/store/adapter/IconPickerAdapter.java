/*
 * Shows selectable icons in a RecyclerView grid and pads the list with blank, non-clickable cells
 * up to a multiple of columnCount. Item type 0 is a real icon inflated from a layout; type 1 is a
 * bare View used as padding. Both get the fixed height and the selector background from
 * IconViewHolder. Each icon is parsed from its attachment through VoHelper, loaded as a small
 * picture requested as ARGB_8888, and highlighted when its file key equals selectedKey. Taps hand
 * the attachment to the OnIconClickListener.
 */
package com.garsadex.pocket.store.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.common.vo.VoHelper;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图标选择器
 */
public class IconPickerAdapter extends RecyclerView.Adapter {

	private LayoutInflater inflater;
	private List<Attachment> attachments = new ArrayList<Attachment>();
	private final ImageWorker imageLoader;
	/**
	 * Fixed row height in pixels that IconViewHolder applies to every cell.
	 */
	private final int iconSize;
	private int padding;
	/**
	 * Used as a divisor in getItemCount, so it must not be zero.
	 */
	private int columnCount;
	/**
	 * File key of the icon currently chosen; a null or empty key highlights nothing.
	 */
	private String selectedKey;
	private OnIconClickListener listener;

	public interface OnIconClickListener {
		public void onIconClick(Attachment attach);
	}

	public void setSelectListener(OnIconClickListener listener) {
		this.listener = listener;
	}

	public IconPickerAdapter(Context context, ImageWorker loader, int size, int columnCount, String selectedKey) {
		super();
		inflater = LayoutInflater.from(context);
		imageLoader = loader;
		imageLoader.setCompressFormat(Bitmap.CompressFormat.PNG);
		iconSize = size;
		this.columnCount = columnCount;
		this.selectedKey = selectedKey;
	}

	/**
	 * The list must not be null, since it is passed straight to addAll.
	 */
	public void setAttachments(List<Attachment> attachments) {
		this.attachments.clear();
		this.attachments.addAll(attachments);
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		// Positions past the real attachments are padding cells and get type 1.
		return position >= attachments.size() ? 1 : 0;
	}

	public IconViewHolder createHolder(ViewGroup parent, int type) {
		View itemView = null;
		if (type == 1) {
			itemView = new View(inflater.getContext());
		} else {
			itemView = inflater.inflate(R.layout.item_web_app_store_choose_icon, parent, false);
		}
		return new IconViewHolder(itemView, iconSize);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindHolder((IconViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	public static class IconViewHolder extends RecyclerView.ViewHolder {
		private ImageView iconView;

		/**
		 * Padding cells are plain Views with no layout params, so WRAP_CONTENT params are created
		 * before the height is forced to size. For those cells iconView stays null because the id
		 * is not found.
		 */
		public IconViewHolder(View view, int size) {
			super(view);
			view.setBackgroundResource(R.drawable.list_selector);
			if (view.getLayoutParams() == null) {
				view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			view.getLayoutParams().height = size;
			iconView = (ImageView) view.findViewById(R.id.imgvi_icon);
		}
	}

	public void bindHolder(IconViewHolder holder, int position) {
		if (position >= attachments.size()) {
			// 补齐行的空白占位项
			holder.itemView.setClickable(false);
			holder.itemView.setOnClickListener(null);
		} else {
			final Attachment attachment = attachments.get(position);
			holder.itemView.setClickable(true);
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onIconClick(attachment);
					}

				}
			});

			ImJsonParser.ImPictureOrFile pic = VoHelper.parsePicture(attachment);
			// Highlights only when a non-empty selectedKey equals the parsed picture's file key; a
			// missing picture or key never matches.
			if (!TextUtils.isEmpty(selectedKey) && pic != null && pic.getFileKey() != null
					&& pic.getFileKey().equals(selectedKey)) {
				// 被选中的选项的背景色
				holder.itemView.setBackgroundColor(Color.parseColor("#f4f4f4"));
			} else {
				// The selector background is restored on every bind so a reused holder does not
				// keep the highlight color.
				holder.itemView.setBackgroundResource(R.drawable.list_selector);
			}
			if (pic != null) {
				PictureInfo info = PictureInfo.newImageSmall(pic.toString(), false);
				// Requests ARGB_8888 decoding, the bitmap config with a full alpha channel.
				info.isARGB8888 = true;
				imageLoader.displayImage(info, holder.iconView);
			} else {
				// Attachments that fail to parse still call the loader, with a null picture info
				// for this view.
				imageLoader.displayImage(null, holder.iconView);
			}
		}

	}

	/**
	 * With 10 items and 4 columns, padding is 4 - 2 = 2 and the count is 12. With 8 items, 8 % 4
	 * is 0, so padding is a full 4 and the count is also 12.
	 */
	public int getItemCount() {
		int attachSize = attachments.size();
		padding = columnCount - attachSize % columnCount;
		return attachSize + padding;
	}
}
