/*
 * Renders entries as rows with an avatar, a name, a progress bar, a count and an optional extra
 * line. Each row reads one ContactEntry: its contact gives the avatar, the name and a click that
 * opens the person's detail; getId fills the progress bar, getSortValue fills the count text and
 * getName fills the extra line. Rows alternate backgrounds and change height depending on whether
 * the extra line is shown.
 */
package com.garsadex.pocket.uin.common;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garsadex.pocket.IntentManager;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 进度条 条状adapter
 */
public class ProgressListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private ImageWorker imageFetcher;

    private List<HistogramStatisticsActivity.ContactEntry> items;

    public ProgressListAdapter(Context context,List<HistogramStatisticsActivity.ContactEntry> items){
        this.items = items;

        // A null list is replaced by an empty one, so getCount returns 0 instead of throwing.
        if(this.items==null){
            this.items = new ArrayList<>();
        }
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * getView uses the fetcher on every row without a null check, so this must be set before the
     * list draws.
     */
    public void setImageFetcher(ImageWorker imageFetcher) {
        this.imageFetcher = imageFetcher;
    }

    @Override
    public int getCount() {
        return items.size();
    }


    @Override
    public Object getItem(int position) {
        // getItem always returns null and getItemId always returns 0; rows are bound straight from
        // items.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ProgressViewHolder holder = null;
        if(convertView==null){
            convertView = inflater.inflate(R.layout.item_progress,parent,false);
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ProgressViewHolder)convertView.getTag();
        }

        final HistogramStatisticsActivity.ContactEntry entry = items.get(position);

        // Even positions use list_selector and odd ones the gray variant, so position 3 gets
        // list_selector_gray_f.
        if(position%2==0){
            holder.rootView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_selector));
        }else{
            holder.rootView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_selector_gray_f));
        }
        //处理头像 和名字
        if(entry.getContact()!=null){
            PictureInfo info = PictureInfo.newContactSmall(entry.getContact().getThumbLabel());
            imageFetcher.displayImage(info,holder.avatar);

            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentManager.PersonDetailIntents.startPersonDetail(context, entry.getContact(), true);
                }
            });
            holder.nameText.setText(entry.getContact().getName());
        }else{
            PictureInfo info = PictureInfo.newContactSmall("");
            imageFetcher.displayImage(info,holder.avatar);
            holder.avatar.setOnClickListener(null);
            holder.nameText.setText("");
        }
        // The progress value is the entry's id cast to int.
        holder.progressBar.setProgress((int)entry.getId());
        // The sort value is cast to int, then turned into a String for the format, so a fractional
        // 12.9 would show as 12; the format must take a string argument.
        String count = String.format(context.getString(R.string.legwrk_number_format),(int)entry.getSortValue()+"");
        holder.countText.setText(count);

        // Without an extra line the row is 54dp tall; with one it is 69dp and the line is shown.
        // Height only changes when the view already has layout params.
        if(TextUtils.isEmpty(entry.getName())){
            holder.extraInfoText.setVisibility(View.GONE);
            ViewGroup.LayoutParams params = convertView.getLayoutParams();
            if(params!=null) {
                params.height = DensityUtils.dpToPx(context, 54);
                convertView.setLayoutParams(params);
            }

        }else {
            holder.extraInfoText.setText(entry.getName());
            holder.extraInfoText.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = convertView.getLayoutParams();
            if(params!=null) {
                params.height = DensityUtils.dpToPx(context, 69);
                convertView.setLayoutParams(params);
            }
        }

        return convertView;
    }

    /**
     * Holds views looked up once by createViewHolder and kept in the convertView tag.
     */
    class ProgressViewHolder{
        ViewGroup rootView;
        ImageView avatar;
        TextView nameText;
        ProgressBar progressBar;
        TextView countText;
        TextView extraInfoText;
    }

    /**
     * The root id must be a ViewGroup in item_progress, or the cast throws.
     */
    public ProgressViewHolder createViewHolder(View rootView){
        ProgressViewHolder holder = new ProgressViewHolder();
        holder.rootView = (ViewGroup)rootView.findViewById(R.id.root);
        holder.avatar  =(ImageView)rootView.findViewById(R.id.img_user_avatar);
        holder.nameText = (TextView)rootView.findViewById(R.id.txt_user_name);
        holder.progressBar = (ProgressBar)rootView.findViewById(R.id.my_progress);
        holder.countText = (TextView)rootView.findViewById(R.id.item_customer_number);
        holder.extraInfoText =(TextView)rootView.findViewById(R.id.item_extra_info);
        return holder;
    }

}
