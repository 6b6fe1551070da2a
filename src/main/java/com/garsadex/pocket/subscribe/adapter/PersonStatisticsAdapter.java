/*
 * Shows one row per person with an avatar, a name, a progress bar scaled against the largest
 * count, and a count text whose wording depends on the type given at construction.
 * notifyDataSetChanged recomputes the maximum before the list redraws, and getView divides each
 * row's sortKey by it. The maximum is therefore only current after that call, and avatars need
 * setImageLoader to have been called first.
 */
package com.garsadex.pocket.subscribe.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.subscribe.vo.PersonStatisticsLineVo;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * 个人统计页adapter
 *
 */
public class PersonStatisticsAdapter extends BaseListAdapter<PersonStatisticsLineVo> {
    private ImageWorker imageLoader10;
    /**
     * This is the largest sortKey in items2 as of the last notifyDataSetChanged. It is 0 before
     * the first call, for an empty list, or when no key is positive, and then every bar shows 0.
     */
    private long maxValue;//在notifyDataChanged变化的时候需要计算的最大值，用于progress显示
    private int type;

    public PersonStatisticsAdapter(Context context, List<PersonStatisticsLineVo> items2, int type) {
        super(context, items2);
        this.type = type;
    }

    @Override
    public void setImageLoader(ImageWorker imageLoader) {
        imageLoader10 = imageLoader;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_progress, parent, false);
            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.img_user_avatar);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.txt_user_name);
            viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.my_progress);
            viewHolder.numberView = (TextView) convertView.findViewById(R.id.item_customer_number);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        PersonStatisticsLineVo line = items2.get(position);
        if (line.createBy != null) {
            viewHolder.nameView.setText(line.createBy.name);
            PictureInfo picInfo = PictureInfo.newContactSmall(line.createBy.thumbLabel);
            // imageLoader10 must be set before a row with a creator is bound.
            imageLoader10.displayImage(picInfo, line.createBy.name, viewHolder.avatar);
        }


        if (maxValue != 0) {
            // The bar value is sortKey times 800 divided by maxValue, then by 10, which gives 0 to
            // 80 for keys up to the maximum. For example, with maxValue 50 a key of 25 gives
            // 20000/50 = 400, then 40. Integer division truncates, so a key of 1 against 200 gives
            // 4 and then 0.
            viewHolder.progressBar.setProgress((int) (line.sortKey * 800 / maxValue / 10));
        } else {
            viewHolder.progressBar.setProgress(0);
        }

        String tmpNumText = "";
        // Types 2 and 4, 5 and 6, and 7 and 8 each share a format string, and any other type sets
        // no text here.
        switch (type) {
            case 1://客户统计
                tmpNumText = String.format(context.getString(R.string.customer_number_format), "" + line.sortKey);
                viewHolder.numberView.setText(tmpNumText);
                break;
            case 2: //沟通记录统计
                tmpNumText = String.format(context.getString(R.string.comrecord_number_format), "" + line.sortKey);
                viewHolder.numberView.setText(tmpNumText);
                break;
            case 3://商机统计
                tmpNumText = String.format(context.getString(R.string.sales_number_format), "" + line.sortKey);
                viewHolder.numberView.setText(tmpNumText);
                break;
            case 4://新建了多少条沟通记录
                tmpNumText = String.format(context.getString(R.string.comrecord_number_format), "" + line.sortKey);
                viewHolder.numberView.setText(tmpNumText);
                break;
            case 5://新建订单
            case 6://关联订单
                tmpNumText = String.format(context.getString(R.string.order_number_format), "" + line.sortKey);
                viewHolder.numberView.setText(tmpNumText);
                break;
            case 7://新增回款
            case 8://关联回款
                tmpNumText = String.format(context.getString(R.string.bp_number_format), "" + line.sortKey);
                viewHolder.numberView.setText(tmpNumText);
                break;
        }

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Scanning here rather than in getView keeps each row's binding cheap. The caller must
        // call this after changing items2 for the bars to rescale.
        maxValue = 0;
        for (PersonStatisticsLineVo line : items2) {
            if (line.sortKey > maxValue) {
                maxValue = line.sortKey;
            }
        }
        super.notifyDataSetChanged();
    }

    class ViewHolder {
        ImageView avatar;
        TextView numberView;
        TextView nameView;
        ProgressBar progressBar;
    }

}
