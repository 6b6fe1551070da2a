/*
 * Backs single- or multiple-choice lists: getView inflates one of two row layouts chosen by the
 * subclass's getChooseType, caches the row's views in a ChooseViewHolder stored as the view's tag,
 * and hands that holder to bindChoiceView for each position. Subclasses supply the count and the
 * binding, while getItem and getItemId return fixed values.
 */
package com.garsadex.pocket.common.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.procuratorate.R;

public abstract class ChooseAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;

    public ChooseAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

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
        ChooseViewHolder holder = null;
        if (null == convertView) {
            // 1 means single choice, with a tag image and no check box; 2 means multiple choice,
            // with a check box and no tag image. The holder field for the other kind stays null,
            // so bindChoiceView must only touch the one for the current type.
            switch (getChooseType()) {
            // 单选
            case 1:
                convertView = inflater.inflate(R.layout.view_common_single_choose, parent, false);
                holder = new ChooseViewHolder();
                holder.contentText = (TextView) convertView.findViewById(R.id.txt_content);
                holder.tagImage = (ImageView) convertView.findViewById(R.id.img_tag);
                convertView.setTag(holder);
                break;
            // 多选
            case 2:
                convertView = inflater.inflate(R.layout.view_common_muti_choose, parent, false);
                holder = new ChooseViewHolder();
                holder.contentText = (TextView) convertView.findViewById(R.id.txt_content);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_choose);
                convertView.setTag(holder);
                break;
            default:
                // Thrown only when a new row is inflated; recycled rows skip the switch and keep
                // the holder they were built with.
                throw new IllegalArgumentException(
                        "the getChooseType must return TYPE_SINGLE_CHOOSE or TYPE_MUTI_CHOOSE");

            }
        } else {
            holder = (ChooseViewHolder) convertView.getTag();
        }
        if (null != holder) {
            bindChoiceView(position, holder);
        }
        return convertView;
    }

    public abstract int getChooseType();

    public abstract void bindChoiceView(int position, ChooseViewHolder holder);

    public class ChooseViewHolder {
        public CheckBox checkBox;
        public ImageView tagImage;
        public TextView contentText;

        protected ChooseViewHolder() {
        }

    }
}
