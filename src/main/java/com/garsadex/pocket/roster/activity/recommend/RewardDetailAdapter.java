/*
 * Binds each explanation entry to a row of two text views, the ask as title and the answer as
 * content. Recycled rows are reused through a ViewHolder kept in the view's tag.
 */
package com.garsadex.pocket.roster.activity.recommend;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * 推荐说明adapter
 */
public class RewardDetailAdapter extends BaseListAdapter<RecommendExplainInfo> {

	public RewardDetailAdapter(Context context, List<RecommendExplainInfo> items2) {
		super(context, items2);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated and its two text views are looked up once. A recycled row reads
		// the holder back from its tag, which skips repeated findViewById calls.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_reward_detail, parent, false);
			holder.titleView = (TextView)convertView.findViewById(R.id.txt_reward_title);
			holder.contentView = (TextView)convertView.findViewById(R.id.txt_reward_content);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// position indexes items2 directly, the list passed to the constructor, which
		// RewardDetailActivity fills.
		RecommendExplainInfo explainInfo = items2.get(position);
		holder.titleView.setText(explainInfo.getAsk());
		holder.contentView.setText(explainInfo.getAnswer());
		return convertView;
	}
	
	public class ViewHolder{
		TextView titleView;
		TextView contentView;
	}

}
