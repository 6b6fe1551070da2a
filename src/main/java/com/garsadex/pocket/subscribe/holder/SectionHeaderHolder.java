/*
 * Looks up the views of a header that has a weekly and a monthly section, plus time and
 * person-count text and two divider images. The views are kept in public fields for the caller to
 * fill.
 */
package com.garsadex.pocket.subscribe.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.procuratorate.R;

/**
 * 周、月分区头部的视图持有者
 */
public class SectionHeaderHolder {

    public LinearLayout weeklySection;

    public TextView weeklyHeaderText;

    public LinearLayout monthlySection;

    public TextView monthlyHeaderText;

    public ImageView topLine;

    public TextView copyTimeText;

    public TextView copyPersonNumText;

    public ImageView sectionLine;

    public SectionHeaderHolder(View view) {
        bindViews(view);
    }

    public void bindViews(View view) {
        weeklySection = (LinearLayout) view.findViewById(R.id.view_sticky_section_weekly);
        // Both sections use the id txt_header, so each header text is found inside its own section
        // container, and that container has to be found first.
        weeklyHeaderText = (TextView) weeklySection.findViewById(R.id.txt_header);
        monthlySection = (LinearLayout) view.findViewById(R.id.view_sticky_section_monthly);
        monthlyHeaderText = (TextView) monthlySection.findViewById(R.id.txt_header);

        topLine = (ImageView) view.findViewById(R.id.img_top_line);
        copyTimeText = (TextView) view.findViewById(R.id.txt_copy_time);
        copyPersonNumText = (TextView) view.findViewById(R.id.txt_copy_person_number);
        sectionLine = (ImageView) view.findViewById(R.id.img_section_line);
    }
}
