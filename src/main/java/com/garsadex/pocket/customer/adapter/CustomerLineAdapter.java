/*
 * Renders one customer line per row: its name, an optional last-follow time, an optional distance
 * and a location pin. getView fixes the binding order and subclasses change it through four hooks.
 * For a new view it calls createHolder, then inflateItem, then initHolder, and stores the holder
 * as the view's tag. It calls fillHolder on every bind. Selection adapters override these hooks to
 * swap the layout and holder type and to draw extra state on top of what this class fills in.
 */
package com.garsadex.pocket.customer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * 用于显示CustomerLineVo
 */
public class CustomerLineAdapter extends BaseCustomerLineAdapter {

	private int accentColor = Color.parseColor("#FF6000");

    public CustomerLineAdapter(Context context, List<CustomerLineVo> items) {
		super(context, items);
	}

    /**
     * The first row never gets a header. Every other row gets one when the item just before it has
     * no valid distance.
     */
    @Override
    protected boolean shouldShowSectionHeader(int position) {
        if (position == 0) {
            return false;
        }
        // Index position - 1 is safe because position 0 has already returned.
        CustomerLineVo vo = items2.get(position - 1);
        return !vo.distanceValid;
    }

	/**
	 * This is final so every subclass keeps the same create, inflate, init and store-tag order and
	 * changes behaviour only through the hooks.
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
        CustomerLineViewHolder holder = null;
		if (convertView == null) {
			// The holder is created before inflation so that initHolder receives both the holder
			// and the view it must fill.
			holder = createHolder();
			convertView = inflateItem(inflater, parent);
            initHolder(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (CustomerLineViewHolder) convertView.getTag();
		}

        // fillHolder runs for new and recycled rows alike, so it must set every visibility it uses
        // and must not assume the state a recycled view was left in.
        fillHolder(items2.get(position), holder, position, convertView);

		return convertView;
	}

    /**
     * Subclasses return a holder subclass here. Their initHolder and fillHolder then cast back to
     * that type.
     */
    protected CustomerLineViewHolder createHolder() {
        return new CustomerLineViewHolder();
    }

    /**
     * The layout must contain every id that initHolder looks up, or the holder fields stay null.
     */
    protected View inflateItem(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.item_single_text, parent, false);
    }

    protected void initHolder(CustomerLineViewHolder holder, View convertView) {
        holder.sectionContainer = (FrameLayout) convertView.findViewById(R.id.sections);
        holder.sectionText = (TextView) convertView.findViewById(R.id.txt_sections);
        holder.mainText = (TextView) convertView.findViewById(R.id.txt_main_text);
        holder.distanceText = (TextView) convertView.findViewById(R.id.txt_distance);
        holder.locationIcon = (ImageView) convertView.findViewById(R.id.img_location_tag);
        holder.followedTimeText = (TextView) convertView.findViewById(R.id.tv_followed_time);
        // This only makes the time visible. fillHolder still hides it whenever followTimeEnabled
        // is off at bind time.
        if(followTimeEnabled) {
            holder.followedTimeText.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Fills the name, follow time, distance, section line and location pin for one item, resetting
     * each one so that recycled views show nothing stale.
     */
    protected void fillHolder(final CustomerLineVo vo, CustomerLineViewHolder holder, int position, View convertView) {
        holder.mainText.setText(vo.name);
        if (followTimeEnabled) {
            // A missing time still shows the label, with the text from getNullText filled in.
            if(vo.lastFollowedTime != null){
                holder.followedTimeText.setText(AppResources.getString(R.string.last_following_time, TimeUtils.formatTime(vo.lastFollowedTime.longValue(), "yyyy-MM-dd HH:mm", TimeUtils.getTimeZone())));
            }else{
                holder.followedTimeText.setText(AppResources.getString(R.string.last_following_time, getNullText()));
            }
            // The visibility is checked before it is set, so an already visible view is left
            // untouched.
            if(holder.followedTimeText.getVisibility()!=View.VISIBLE) {
                holder.followedTimeText.setVisibility(View.VISIBLE);
            }
        } else {
            holder.followedTimeText.setVisibility(View.GONE);
        }

        //处理距离
        if (displayMode == 11) {
            if (vo.distanceValid) {
                // Under 1000 the distance shows as whole meters, truncated, so 999.7 shows as 999.
                // From 1000 up it shows as kilometers with two decimals in the default locale, so
                // 1534 shows as 1.53 and 1000 shows as 1.00.
                if (vo.distance < 1000) {
                    // 距离
                    holder.distanceText.setText(AppResources.getString(
                            R.string.distance_n_meters, "" + (int) vo.distance));
                } else {
                    holder.distanceText
                            .setText(AppResources.getString(
                                    R.string.distance_n_kms,
                                    String.format("%.2f", vo.distance / 1000D)));
                }
                // The distance shows only in this display mode and only when the distance is
                // valid. Every other case hides it.
                holder.distanceText.setVisibility(View.VISIBLE);
            } else {
                holder.distanceText.setVisibility(View.GONE);
            }
        } else {
            holder.distanceText.setVisibility(View.GONE);
        }

        // The section container is always hidden here. Only its top line is switched, and only
        // position 0 shows it.
        holder.sectionContainer.setVisibility(View.GONE);
        View lineSection = holder.sectionContainer.findViewById(R.id.img_sections_line_top);
        lineSection.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

        //地图定位的图钉
        holder.locationIcon.setVisibility(vo.hasLocation ? View.VISIBLE : View.INVISIBLE);
    }

	/**
	 * The fields are filled once in initHolder and reused for every later bind of the same view.
	 */
	protected class CustomerLineViewHolder {
		TextView mainText;
		TextView sectionText;
		View sectionContainer;
		TextView distanceText;
		ImageView locationIcon;
        TextView followedTimeText;
	}

}
