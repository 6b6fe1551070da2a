/*
 * Binds customer rows for a list adapter. getView takes the item at a position, and bindView fills
 * a row layout with the customer's name, a joined list of follower names and a location marker.
 * Row views are reused through a holder stored in the view's tag, so the id lookups happen once
 * per inflated row.
 */
package com.garsadex.pocket.customer.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.Iterator;
import java.util.List;

public class CustomerLineViews {
    public static abstract class CustomerLineAdapter {
        /**
         * Throws on an out-of-range position, as List.get does.
         */
        protected static Object getItem(List mAmountList, int position) {
            return mAmountList.get(position);
        }

        public static View getView(Context context, List mAmountList, int position,
                View convertView, ViewGroup parent, LayoutInflater mInflater, int mDataTypeId) {
            // Elements of the list must be CustomerLineVo, or this cast fails.
            CustomerLineVo analysis = (CustomerLineVo) getItem(mAmountList, position);
            return bindView(context, analysis, convertView, parent, mInflater, mDataTypeId);
        }

        public static View bindView(Context context, CustomerLineVo item, View convertView,
                ViewGroup parent, LayoutInflater mInflater, int mDataTypeId) {
            CustomerLineViewHolder holder;

            // A new row is inflated and gets a holder in its tag. A recycled row must have been
            // made here earlier, so that its tag is a CustomerLineViewHolder.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_customer_analysis, null);
                holder = new CustomerLineViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (CustomerLineViewHolder) convertView.getTag();
            }

            // For a null item the row is returned as it was, so a recycled row keeps its previous
            // contents.
            if (item != null) {
                holder.sections.setVisibility(View.GONE);
                holder.distanceText.setVisibility(View.GONE);
                holder.mainText.setText(item.name);
                if (CollectionUtils.isNotEmpty(item.followerNames)) {
                    // Each name gets a trailing separator, and the substring drops the last one.
                    // Followers A and B give A、B、, which is shown as A、B after the label and a
                    // colon.
                    String names = "";
                    Iterator iterator = item.followerNames.iterator();
                    while (iterator.hasNext()) {
                        names += ((String) iterator.next() + "、");
                    }
                    holder.followedTimeText.setText(context.getString(R.string.follow_people)
                            + ":" + names.substring(0, names.length() - 1));
                } else {
                    holder.followedTimeText.setText(context.getString(R.string.follow_people) + ":"
                            + context.getString(R.string.none));
                }
                holder.followedTimeText.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the marker's space, so the text lines up
                // whether or not the customer has a location.
                holder.locationTag.setVisibility(item.hasLocation ? View.VISIBLE : View.INVISIBLE);
            }
            return convertView;
        }

        public static class CustomerLineViewHolder {
            public View root;
            public View sections;
            public TextView sectionsText;
            public TextView mainText;
            public TextView distanceText;
            public TextView followedTimeText;
            public LinearLayout textsLayout;
            public ImageView locationTag;
            public RelativeLayout textsContainer;
            public ImageView line;

            /**
             * Looks up every child view once per inflated row. Views that are not in the layout
             * come back null from findViewById.
             */
            public CustomerLineViewHolder(View root) {
                this.root = root;
                sections = root.findViewById(R.id.sections);
                sectionsText = (TextView) root.findViewById(R.id.txt_sections);
                mainText = (TextView) root.findViewById(R.id.txt_main_text);
                distanceText = (TextView) root.findViewById(R.id.txt_distance);
                followedTimeText = (TextView) root.findViewById(R.id.tv_followed_time);
                textsLayout = (LinearLayout) root.findViewById(R.id.linear_texts);
                locationTag = (ImageView) root.findViewById(R.id.img_location_tag);
                textsContainer = (RelativeLayout) root.findViewById(R.id.relative_texts_container);
                line = (ImageView) root.findViewById(R.id.img_line);
            }
        }
    }
}
