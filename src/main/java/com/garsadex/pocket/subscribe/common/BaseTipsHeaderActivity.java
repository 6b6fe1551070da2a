/*
 * Supplies a list header inflated from header_sticky_section; tapping the header opens
 * NewlyHistogramActivity.
 */
package com.garsadex.pocket.subscribe.common;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garsadex.pocket.subscribe.func.cda.NewlyHistogramActivity;
import com.garsadex.procuratorate.R;

/**
 * 带指引的
 */
public class BaseTipsHeaderActivity extends BaseListActivity {

    private View headerView;

    @Override
    public View createHeaderView(LayoutInflater inflater, ViewGroup root) {
        // Inflated with root's layout params but not attached to root; the view is also kept in
        // headerView.
        headerView = inflater.inflate(R.layout.header_sticky_section, root, false);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //打开新增柱状图界面
                Intent intent = new Intent(BaseTipsHeaderActivity.this, NewlyHistogramActivity.class);
                startActivity(intent);
            }
        });
        return headerView;
    }
}
