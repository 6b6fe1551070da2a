/*
 * Wraps a section header layout: it finds its top line, title and bottom line by id once in the
 * constructor, and exposes the title text and the visibility of the whole header.
 */
package com.garsadex.pocket.common;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.procuratorate.R;

/**
 * 分组标识
 *
 *
 */
public class SectionHeader {

    /** 顶线 */
    private ImageView topLine;

    /** 标题 */
    private TextView titleView;

    /** 底线 */
    private ImageView bottomLine;

    /** 根视图 */
    private View rootView;

    public SectionHeader(View root) {
        this.rootView = root;
        findViews();
    }

    /**
     * The root must contain txt_sections, because setTitle dereferences titleView.
     */
    public void findViews() {

        topLine = (ImageView) rootView.findViewById(R.id.img_sections_line_top);
        bottomLine = (ImageView) rootView.findViewById(R.id.img_sections_line_bottom);
        titleView = (TextView) rootView.findViewById(R.id.txt_sections);

    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleRes(int title) {
        // Resolves the string resource through the title view's resources.
        setTitle(titleView.getResources().getString(title));
    }

    public void setVisibility(int visibility) {
        this.rootView.setVisibility(visibility);
    }
}
