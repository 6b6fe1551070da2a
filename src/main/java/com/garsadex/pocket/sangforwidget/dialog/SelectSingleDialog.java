/*
 * Shows a list of strings, with the item at selectedIndex drawn in SELECTED_COLOR and the others
 * in NORMAL_COLOR. Tapping a row stores its position as the selection, redraws, dismisses and then
 * calls the OnItemSelectListener with the position. The close button runs OnCloseClick if one is
 * set and then always dismisses.
 */
package com.garsadex.pocket.sangforwidget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * 单选对话框：标题、关闭按钮和一列选项，当前项标为选中色，点选一项后关闭并回调其序号。
 */
public class SelectSingleDialog extends Dialog {

    public interface OnItemSelectListener {
        /**
         * position is the zero-based row index.
         */
        void onItemSelected(int position);
    }

    public interface OnCloseClick {
        void onClick(View v);
    }

    /**
     * ARGB colour values; the alpha byte is fully opaque.
     */
    private static final int SELECTED_COLOR = 0xFFFF5000;
    private static final int NORMAL_COLOR = 0xFF333333;

    private final List<String> items;
    /**
     * An index outside the list, such as -1, highlights no row.
     */
    private int selectedIndex;
    private final TextView titleView;
    private OnItemSelectListener itemSelectListener;
    private OnCloseClick closeClick;

    public SelectSingleDialog(Context context, List<String> items, int selectedIndex) {
        super(context, R.style.theme_moa_base_dialog);
        this.items = items;
        this.selectedIndex = selectedIndex;
        setContentView(R.layout.dialog_select_single);
        titleView = (TextView) findViewById(R.id.tv_select_single_title);
        findViewById(R.id.iv_select_single_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeClick != null) {
                    closeClick.onClick(v);
                }
                // Dismisses whether or not a close callback is set.
                dismiss();
            }
        });
        ListView listView = (ListView) findViewById(R.id.lv_select_single);
        final ItemAdapter adapter = new ItemAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Set before notifying, so getView colours the new row; the selection is kept if
                // the dialog is shown again.
                SelectSingleDialog.this.selectedIndex = position;
                adapter.notifyDataSetChanged();
                // The dialog is closed before the listener is called.
                dismiss();
                if (itemSelectListener != null) {
                    itemSelectListener.onItemSelected(position);
                }
            }
        });
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.itemSelectListener = listener;
    }

    public void setOnCloseClick(OnCloseClick closeClick) {
        this.closeClick = closeClick;
    }

    public void showDialog() {
        if (!isShowing()) {
            show();
        }
    }

    private class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The root of the row layout must be a TextView, because both the reused view and a
            // newly inflated one are cast to it.
            TextView view = (TextView) (convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.item_select_single, parent, false));
            view.setText(items.get(position));
            // The colour is set on every bind, because a reused row may still carry the old
            // highlight.
            view.setTextColor(position == selectedIndex ? SELECTED_COLOR : NORMAL_COLOR);
            return view;
        }
    }
}
