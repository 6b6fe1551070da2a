/*
 * Fills one customer row from a CustomerLineVo: the name, a followers line, an optional distance
 * and the location tag. The list type given at construction only decides whether the distance may
 * show. bindCustomer sets every view it touches on each call, so the same holder can be bound
 * again to another customer.
 */
package com.garsadex.pocket.subscribe.controller;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.procuratorate.R;

public class CustomerLineHolder {


    public View view;
    TextView mainText;
    TextView subText;
    TextView distanceText;
    TextView sectionsText;
    View sectionsContainer;
    ImageView lineImage;
    ImageView locationTagImage;

    int listType;


    public CustomerLineHolder(View view, int listType) {
        this.view = view;
        this.listType = listType;
        bindViews();
    }

    public Context getContext() {
        return view.getContext();
    }

    public void bindViews() {
        mainText = (TextView) view.findViewById(R.id.txt_main_text);
        subText = (TextView) view.findViewById(R.id.txt_sub_text);
        distanceText = (TextView) view.findViewById(R.id.txt_distance);
        sectionsContainer = view.findViewById(R.id.sections);
        sectionsText = (TextView) view.findViewById(R.id.txt_sections);
        lineImage = (ImageView) view.findViewById(R.id.img_line);
        locationTagImage = (ImageView) view.findViewById(R.id.img_location_tag);
    }

    public void bindCustomer(CustomerLineVo customer, int position) {
        // INVISIBLE rather than GONE keeps the tag's space, so rows line up whether or not a
        // location exists.
        locationTagImage.setVisibility(customer.hasLocation ? View.VISIBLE : View.INVISIBLE);
        mainText.setText(customer.name);
        subText.setSingleLine(true);
        // Empty names are skipped and each kept name gets ", " after it; the last two characters
        // are then cut, so ["A", "", "B"] becomes "A, B", and an all-empty list leaves nothing
        // after the label.
        String servicemen = "";
        for (String serviceman : customer.followers) {
            if (!TextUtils.isEmpty(serviceman))
                servicemen += serviceman + ", ";
        }
        if (servicemen.length() > 0) {
            servicemen = servicemen.substring(0, servicemen.length() - 2);
        }
        subText.setText(getContext().getString(R.string.follow_people) + ": " + servicemen);
        // list type 10 never shows the distance
        if (listType == 10) {
            distanceText.setVisibility(View.GONE);
        } else if (customer.hasDistance) {
            // Below 1000 the value is cast to int, which drops the fraction: 999.7 shows as 999 in
            // the meters string. 1500 becomes 1.5 and is formatted as "1.50" in the kilometers
            // string.
            if (customer.distance < 1000) {
                distanceText.setText(getContext().getString(R.string.distance_n_meters, "" + (int) (customer.distance)));
            } else {
                double res = customer.distance / 1000.0;
                distanceText.setText(getContext().getString(R.string.distance_n_kms, String.format("%.2f", res)));
            }
            distanceText.setVisibility(View.VISIBLE);
        } else {
            distanceText.setVisibility(View.GONE);
        }
        // Hidden on every bind; nothing in this holder ever shows it.
        sectionsContainer.setVisibility(View.GONE);
    }
}
