/*
 * Inflates one row view for each string into a vertical container. Each row's tap reports its
 * index and text to the current listener and then dismisses the popup. The width is fixed in the
 * constructor, either as given or measured from the rows, and showDropDownAt reads it back to
 * place the popup.
 */
package com.garsadex.pocket.uin.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garsadex.procuratorate.R;

/**
 * 标题栏下拉菜单：一列文字，点选后回调序号与文字。宽度在构造时量好，调用方据此算偏移。
 */
public class StringListPopup extends PopupWindow {

    public interface ItemSelectListener {
        void onItemSelected(int position, String item);
    }

    private final String[] items;
    private ItemSelectListener itemSelectListener;

    public StringListPopup(Context context, int arrayId) {
        this(context, context.getResources().getStringArray(arrayId));
    }

    public StringListPopup(Context context, String[] items) {
        this(context, items, -1, 0);
    }

    /**
     * @param checkedIndex the item shown as the current choice, -1 for none
     * @param width        the popup width in px, 0 to fit the longest item
     */
    public StringListPopup(Context context, String[] items, int checkedIndex, int width) {
        super(context);
        // A null array becomes an empty one, so the loop and the click lookups never meet null;
        // the popup then has no rows.
        this.items = items == null ? new String[0] : items;
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.popup_string_list, null, false);
        LinearLayout container = (LinearLayout) contentView.findViewById(R.id.ll_string_list_popup_items);
        for (int i = 0; i < this.items.length; i++) {
            // The final copy of i is captured by the row's click handler.
            final int index = i;
            TextView itemView = (TextView) inflater.inflate(R.layout.item_string_list_popup, container, false);
            itemView.setText(this.items[i]);
            // With checkedIndex -1 no index matches, so no row is marked as selected.
            itemView.setSelected(i == checkedIndex);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemSelectListener != null) {
                        // The listener field is read at tap time, so a listener set after
                        // construction still receives taps.
                        itemSelectListener.onItemSelected(index, StringListPopup.this.items[index]);
                    }
                    // The popup dismisses after any row tap, even when no listener is set.
                    dismiss();
                }
            });
            container.addView(itemView);
        }
        setContentView(contentView);
        // Measuring with UNSPECIFIED specs gives the natural width of the widest row, raised to
        // the minimum dimension. For example, a measured 120px against a 160px minimum gives
        // 160px.
        if (width <= 0) {
            contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            width = Math.max(contentView.getMeasuredWidth(),
                    context.getResources().getDimensionPixelSize(R.dimen.string_list_popup_min_width));
        }
        setWidth(width);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The window gets a transparent drawable, so only the inflated layout's own background is
        // visible.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setItemSelectListener(ItemSelectListener listener) {
        this.itemSelectListener = listener;
    }

    /** Drops down under the anchor with the right edges lined up. */
    public void showDropDownAt(View anchor) {
        // The x offset moves the popup's right edge onto the anchor's right edge. For example, a
        // 300px anchor and a 160px popup give an offset of 140. A popup wider than the anchor gets
        // a negative offset.
        showAsDropDown(anchor, anchor.getWidth() - getWidth(), 0);
    }
}
