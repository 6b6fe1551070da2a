/*
 * Backs a list of web app store entries plus one trailing "add" row. The first items.size()
 * positions show WebAppStoreItemVo rows through a recycled ItemViewHolder, and the last position
 * shows a newly inflated add row. Callers change the list with setItems, addItem, updateItem or
 * removeItem, and each of these ends in notifyDataSetChanged so the list view redraws. Row clicks,
 * edit-button clicks and add-row clicks go to the OnStoreItemActionListener set by setListener.
 * The listener is read at click time, so one set after the rows exist still receives them.
 */
package com.garsadex.pocket.store.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.vo.VoHelper;
import com.garsadex.pocket.store.vo.WebAppStoreItemVo;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class WebAppStoreAdapter extends BaseAdapter {
	/**
	 * Receives row actions: a click on the row body goes to onItemUpdate, and a click on the edit
	 * button goes to onItemEdit.
	 */
	public static interface OnStoreItemActionListener {
		public void onItemEdit(WebAppStoreItemVo vo);
		public void onItemUpdate(WebAppStoreItemVo vo);
		// called when the trailing "add" item is clicked
		public void onAddItemClick();
	}

	private final LayoutInflater inflater;
	private Context context;
	private ImageWorker imageLoader;
	private OnStoreItemActionListener listener;
	/**
	 * Adapter-owned entries. Positions 0 to size-1 map to them one-to-one, and position size is
	 * the add row.
	 */
	private List<WebAppStoreItemVo> items = new ArrayList<WebAppStoreItemVo>();

	public WebAppStoreAdapter(Context context, ImageWorker imageLoader) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = imageLoader;
		// Sets PNG on the ImageWorker instance passed in, so anything else sharing that instance
		// sees the same compress format.
		this.imageLoader.setCompressFormat(Bitmap.CompressFormat.PNG);
	}

	public void setListener(OnStoreItemActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Replaces the contents rather than the reference, so later changes to the caller's list do
	 * not reach the adapter.
	 */
	public void setItems(List<WebAppStoreItemVo> items) {
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	/**
	 * Returns the internal list itself, and changes made through it do not call
	 * notifyDataSetChanged.
	 */
	public List<WebAppStoreItemVo> getItems() {
		return items;
	}

	public void addItem(WebAppStoreItemVo item) {
		items.add(item);
		notifyDataSetChanged();
	}

	/**
	 * Matches on id with == and replaces every entry with that id. With no match the list is
	 * unchanged, but a redraw is still requested.
	 */
	public void updateItem(WebAppStoreItemVo item) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).id == item.id) {
				items.set(i, item);
			}
		}
		notifyDataSetChanged();
	}

	public void removeItem(WebAppStoreItemVo item) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).id == item.id) {
				items.remove(i);
				// Steps back because the following entries shifted down one index; without it, an
				// adjacent entry with the same id would be skipped.
				--i;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Valid only for positions below items.size(). The trailing add row has no backing item, so
	 * its position throws IndexOutOfBoundsException.
	 */
	public WebAppStoreItemVo getItemAt(int position) {
		return items.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// Two row layouts, so the list view only hands back a convertView inflated for the same
		// type as the requested position.
		return 2;
	}

	// one extra row for the "add" item at the end
	@Override
    public int getCount() {
        // With an empty list the count is 1, and position 0 is the add row.
        return items.size() + 1;
    }
	
	@Override
	public int getItemViewType(int position) {
		// Type 0 is the last position, the add row, and every other position is type 1. Example:
		// with 3 items, position 3 is type 0 and positions 0 to 2 are type 1.
		return position == getCount() - 1 ? 0 : 1;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == 0) {
			// The add row ignores convertView and inflates a new view on every call.
			convertView = inflater.inflate(R.layout.item_web_app_store_add, null);
			View root_container = convertView.findViewById(R.id.root_container);
			applyTopMargin(position, root_container);
			setAddButtonClick(root_container);
			return convertView;
		}
		
		ItemViewHolder holder = null;
		// Only type-1 views arrive here as convertView, so the tag is the ItemViewHolder set when
		// that view was first inflated.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_web_app_store_item, null);
			holder = new ItemViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}
		
		// Applied on every bind because a recycled view keeps the line visibility and margin of
		// the position it showed last.
		bindItemVisibility(position, holder);
		
		final WebAppStoreItemVo item = getItemAt(position);
		holder.nameText.setText(item.name);
		
		// Stays empty when the row has no icon view, the item has no icon, or parseAttachment
		// yields null; the loader is still called with it.
		String image_url = "";
		if (holder.iconView != null && item.icon != null) {
			ImJsonParser.ImPictureOrFile pic = VoHelper.parseAttachment(item.icon);
			if (pic != null) {
				image_url = pic.toString();
			}
		}
		PictureInfo picInfo = PictureInfo.newImageSmall(image_url, false);
		picInfo.isARGB8888 = true;
        imageLoader.displayImage(picInfo, holder.iconView);
		
        bindItemActions(holder, item);
		
		return convertView;
	}
	
	private void setAddButtonClick(View root_container) {
		root_container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onAddItemClick();
				}
			}
		});
	}
	
	/**
	 * The add row gets the single form margin only at position 0, which happens only when the list
	 * is empty. After at least one item it gets the doubled margin. The cast assumes the
	 * container's parent is a FrameLayout.
	 */
	private void applyTopMargin(int position, View root_container) {
		if (position > 0) {
			((FrameLayout.LayoutParams) root_container.getLayoutParams()).topMargin = context.getResources().getDimensionPixelOffset(R.dimen.public_form_margin_top_double);
		} else {
			((FrameLayout.LayoutParams) root_container.getLayoutParams()).topMargin = context.getResources().getDimensionPixelOffset(R.dimen.public_form_margin);
		}
	}
	
	/**
	 * Each listener captures the item bound now. Rebinding a recycled view replaces both
	 * listeners, so a click goes to the item the row currently shows.
	 */
	private void bindItemActions(ItemViewHolder holder, final WebAppStoreItemVo item){
        holder.itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemUpdate(item);
                }
            }
        });
        
        holder.editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 if (listener != null) {
                     listener.onItemEdit(item);
                 }
			}
		});
	}
	
	/**
	 * Only the first item shows line_1 and gets the form top margin. Later items hide it and get a
	 * zero top margin, and both branches reset values a recycled view may carry over.
	 */
	private void bindItemVisibility(int position, ItemViewHolder holder) {
		if (position == 0) {
			holder.line1.setVisibility(View.VISIBLE);
			((FrameLayout.LayoutParams) holder.rootContainer.getLayoutParams()).topMargin = context.getResources().getDimensionPixelOffset(R.dimen.public_form_margin);
		} else {
		    holder.line1.setVisibility(View.GONE);
			((FrameLayout.LayoutParams) holder.rootContainer.getLayoutParams()).topMargin = 0;
		}
	}
	
	/**
	 * Caches the child views of an item row, so findViewById runs once per inflated view rather
	 * than on every bind.
	 */
	class ItemViewHolder {
		public final View rootContainer;
		public final View line1;
		public final View line3;
		public final ImageButton editButton;
		public final TextView nameText;
		public final ImageView iconView;
        public final View itemContainer;
		
		public ItemViewHolder(View root) {
			rootContainer = root.findViewById(R.id.root_container);
			line1 = root.findViewById(R.id.line_1);
			line3 = root.findViewById(R.id.line_3);
			editButton = (ImageButton)root.findViewById(R.id.imgvi_edit);
			nameText = (TextView) root.findViewById(R.id.txt_name);
			iconView = (ImageView) root.findViewById(R.id.imgvi_icon);
			itemContainer = root.findViewById(R.id.rl_app_item);
		}
	}
}
