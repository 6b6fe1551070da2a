/*
 * Base screen for bar-statistics pages. onCreate loads the layout, builds a
 * HistogramStatisticsController and lets it set up the title bar, and subclasses fill it through
 * addStatistic. The controller is an anonymous subclass that forwards its click and load-more
 * callbacks to the overridable onClick and onStatisticChanged hooks, so subclasses can react
 * without touching the controller.
 */
package com.garsadex.pocket.uin.common;

import android.os.Bundle;
import android.view.View;

import com.garsadex.pocket.base.BaseUmengStatisActivity;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.procuratorate.R;

/**
 * 条状统计控件界面基类（用于快速实现相关界面）
 */
public class HistogramStatisticsActivity extends BaseUmengStatisActivity {
    protected HistogramStatisticsController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_histogram_statis);
        initController();
        // Runs after initController because setupTitleBar uses the controller.
        setupTitleBar();
    }

    public void initController() {
        // Shares the activity's imageCache with the controller.
        controller = new HistogramStatisticsController(this, this.imageCache) {
            @Override
            public void onClick(View view) {
                HistogramStatisticsActivity.this.onClick(view);
            }

            @Override
            public void onLoadMore() {
                HistogramStatisticsActivity.this.onStatisticChanged();
            }
        };
    }

    @Override
    public String getPageName() {
        return null;
    }

    public void setupTitleBar() {
        controller.initTitleBar();
    }

    public void addStatistic(StatisticItem item) {
        controller.setStatisticsData(item);
    }

    /**
     * 控件回调，子类可重写此方法
     */
    public void onStatisticChanged() {
    }

    /**
     * 业务代码可以重写此方法响应控件点击事件
     */
    public void onClick(View v) {
    }

    /**
     * 每一个封装不同的item，这里封装统计相关信息
     */
    public class StatisticItem {
        /**
         * StatisticItem is an inner, non-static class, so each instance needs an enclosing
         * activity to be created.
         */
        public int count;
        public int total;
        public String hint;
        public String title;
        public String subtitle;
        public String description;
        public String footer;
    }

    public abstract class ContactEntry {
        public abstract long getId();

        public abstract String getName();

        public abstract long getSortValue();

        public abstract Contact getContact();

        /**
         * Entries are equal when their contacts are equal, whatever their ids, names or sort
         * values; any other object is compared by identity.
         */
        @Override
        public boolean equals(Object o) {
            boolean result = false;
            if (o instanceof ContactEntry) {
                ContactEntry entry = (ContactEntry) o;
                result = getContact().equals(entry.getContact());
            } else {
                result = super.equals(o);
            }
            return result;
        }
    }
}
