/*
 * Binds a list of WaPosition addresses to rows that show the address text, a numbered label and a
 * delete icon. Delete taps go to an optional OnClickDelete listener along with the row position.
 * The adapter itself never removes items, so any removal happens in the listener's owner.
 */
package com.garsadex.pocket.workattendance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.workattendance.pojo.WaPosition;
import com.garsadex.procuratorate.R;

import java.util.List;

public class TwiceAttendMoreAddressAdapter extends BaseAdapter {
    private List<WaPosition> addresses;
    private Context context;

    public void setOnClickDeleteListener(OnClickDelete listener) {
        this.listener = listener;
    }

    private OnClickDelete listener;

    /**
     * Keeps the caller's list reference, so changes the caller makes show up after
     * notifyDataSetChanged.
     */
    public TwiceAttendMoreAddressAdapter(List<WaPosition> addresses, Context context) {
        this.addresses = addresses;
        this.context = context;
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AddressViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new AddressViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item__more_address, parent, false);
            viewHolder.addressView = (TextView) convertView.findViewById(R.id.tv_address);
            viewHolder.numberView = (TextView) convertView.findViewById(R.id.tv_address_number);
            viewHolder.deleteView = (ImageView) convertView.findViewById(R.id.image_delete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AddressViewHolder) convertView.getTag();
        }
        viewHolder.addressView.setText(addresses.get(position).address);
        // The label is the address string plus a 1-based index, so position 0 shows the prefix
        // followed by 1.
        String number = context.getString(R.string.workattendance_address) + (position + 1);
        viewHolder.numberView.setText(number);
        // The delete icon is shown only when at least two addresses exist, so the last remaining
        // address cannot be deleted from this list.
        if (addresses.size() >= 2) {
            viewHolder.deleteView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.deleteView.setVisibility(View.GONE);
        }
        // A new listener is set on every bind so the captured position matches the row's current
        // data. The size is checked again at click time because the list may have shrunk since
        // binding.
        viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //删除
                if (addresses.size() > 1) {
                    if (listener != null) {
                        listener.onClickDelete(v, position);
                    }
                }
            }
        });
        return convertView;
    }

    class AddressViewHolder {
        private TextView addressView;
        private TextView numberView;
        private ImageView deleteView;
    }

    public interface OnClickDelete {
        void onClickDelete(View view, int position);
    }
}
