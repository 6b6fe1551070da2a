/*
 * Binds each CustomerLineVo to a customer list row that shows the name and the non-empty follower
 * names, plus the last follow-up time and the distance when the base adapter's flags call for
 * them. Row views are recycled through a SectionViewHolder, so every optional view is shown or
 * hidden again on each bind rather than only when the row is created.
 */
package com.garsadex.pocket.customer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.util.List;

public class CustomerSectionAdapter extends BaseCustomerLineAdapter {

    public CustomerSectionAdapter(Context context, List<CustomerLineVo> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SectionViewHolder holder;
        if (convertView == null) {
            holder = new SectionViewHolder();
            convertView = inflater.inflate(R.layout.item_customer_section, parent, false);
            holder.mainText = (TextView) convertView.findViewById(R.id.txt_main_text);
            holder.subText = (TextView) convertView.findViewById(R.id.txt_sub_text);
            holder.distanceText = (TextView) convertView.findViewById(R.id.txt_distance);
            holder.sectionsView = convertView.findViewById(R.id.sections);
            holder.sectionsText = (TextView) convertView.findViewById(R.id.txt_sections);
            holder.lineImage = (ImageView) convertView.findViewById(R.id.img_line);
            holder.locationTagImage = (ImageView) convertView.findViewById(R.id.img_location_tag);
            holder.followedTimeText = (TextView) convertView.findViewById(R.id.tv_followed_time);
            // This sets only the initial visibility. The bind step below sets it again each time,
            // because the flag may change while views are reused.
            if (followTimeEnabled) {
                holder.followedTimeText.setVisibility(View.VISIBLE);
            }
            convertView.setTag(holder);
        } else {
            holder = (SectionViewHolder) convertView.getTag();
        }

        CustomerLineVo vo = items2.get(position);
        holder.mainText.setText(vo.name);
        if (followTimeEnabled) {
            if (vo.lastFollowedTime != null) {
                holder.followedTimeText.setText(AppResources.getString(R.string.last_following_time,
                        TimeUtils.formatTime(vo.lastFollowedTime, "yyyy-MM-dd HH:mm", TimeUtils.getTimeZone())));
            } else {
                // A missing follow time shows the cached null text in the same template.
                holder.followedTimeText.setText(AppResources.getString(R.string.last_following_time, getNullText()));
            }
            if (holder.followedTimeText.getVisibility() != View.VISIBLE) {
                holder.followedTimeText.setVisibility(View.VISIBLE);
            }
        } else {
            holder.followedTimeText.setVisibility(View.GONE);
        }
        holder.subText.setSingleLine(true);
        // Non-empty follower names are joined with "、" and the trailing separator is cut, so ["A",
        // "", "B"] becomes "A、B" and a list with no names leaves nothing after the label.
        // followerNames must not be null.
        String people = "";
        for (String s : vo.followerNames) {
            // 去除空的跟进人
            if (!TextUtils.isEmpty(s)) {
                people += s + "、";
            }
        }

        if (people.length() > 0) {
            people = people.substring(0, people.length() - 1);
        }

        holder.subText.setText(getStringRes(R.string.follow_people) + ": " + people);
        // Mode 10 hides the distance; any other mode shows it only when the row has one.
        if (displayMode == 10) {
            holder.distanceText.setVisibility(View.GONE);
        } else {
            if (vo.hasDistance) {
                // Under 1000 the distance is shown in whole meters, truncated, so 999.7 gives 999.
                // From 1000 up it is converted to kilometers with two decimals in the default
                // locale, so 1234 gives 1.23.
                if (vo.distance < 1000) {
                    holder.distanceText.setText(AppResources.getString(R.string.distance_n_meters, (int)vo.distance + ""));
                } else {
                    String kilometers = String.format("%.2f", (vo.distance / 1000.0));
                    holder.distanceText.setText(AppResources.getString(R.string.distance_n_kms, kilometers));
                }
                holder.distanceText.setVisibility(View.VISIBLE);
            } else {
                holder.distanceText.setVisibility(View.GONE);
            }
        }

        // The section header is always hidden, while its top line is visible only for the first
        // row.
        holder.sectionsView.setVisibility(View.GONE);

        View lineTop = holder.sectionsView.findViewById(R.id.img_sections_line_top);
        lineTop.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the tag's space in the row layout.
        holder.locationTagImage.setVisibility(vo.hasLocation ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    private class SectionViewHolder {
        TextView mainText;
        TextView subText;
        TextView sectionsText;
        ImageView lineImage;
        ImageView locationTagImage;
        View sectionsView;
        TextView distanceText;
        TextView followedTimeText;
    }
}
