/*
 * Shows, for one year, how many local opportunities fall in each sales stage and their summed
 * amount. The year comes from the key_year extra, defaulting to the current year, and both
 * onCreate and onNewIntent reread it and reload. load pages through
 * SalesStageService.queryLocalOpps on an AsyncTask and groups the results by stage display name.
 * onPostExecute then replaces all rows with a year header followed by one line per group.
 */
package com.garsadex.pocket.salesopp.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.salesopp.MoneyFormatter;
import com.garsadex.pocket.salesopp.pojo.SalesOpp;
import com.garsadex.pocket.salesopp.pojo.SalesStage;
import com.garsadex.pocket.salesopp.reply.SalesStageService;
import com.garsadex.pocket.salesopp.vo.SalesOppQuery;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.procuratorate.R;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 商机分析: 一年 (key_year, 默认今年) 内预计成交的本地商机, 按销售阶段统计个数与金额.
 */
public class SalesOppAnalysisActivity extends BaseImageCacheActivity {

    private int year;
    private LinearLayout rowsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_opp_analysis);
        TitleBar.create(this, this, this, this, R.string.sales_opp_analysis_title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.view_title_left) {
                    finish();
                }
            }
        }, ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER);
        rowsLayout = (LinearLayout) findViewById(R.id.ll_analysis_rows);
        readYear(getIntent());
        load();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readYear(intent);
        load();
    }

    private void readYear(Intent intent) {
        year = intent.getIntExtra("key_year", Calendar.getInstance().get(Calendar.YEAR));
    }

    private void load() {
        // Copied into a final local so a later onNewIntent cannot change the year this task
        // queries or prints in its header.
        final int shownYear = year;
        new AsyncTask<Void, Void, Map<String, double[]>>() {
            @Override
            protected Map<String, double[]> doInBackground(Void... params) {
                SalesOppQuery query = new SalesOppQuery();
                query.period = new SalesOppQuery.Period();
                query.period.year = shownYear;
                Map<String, double[]> stats = new LinkedHashMap<String, double[]>();
                int offset = 0;
                List<SalesOpp> page;
                // The offset grows by each page's size and the loop stops at the first empty page,
                // e.g. pages of 20, 20 and 5 lead to a fourth call at offset 45, and the loop ends
                // once a call returns an empty page.
                do {
                    page = SalesStageService.queryLocalOpps(query, offset, true);
                    for (SalesOpp opp : page) {
                        SalesStage stage = opp.stage;
                        // Groups by display text, so stages with equal text share a row;
                        // opportunities without a stage go under the no-stage label.
                        String name = stage != null ? stage.toString() : getString(R.string.sales_opp_analysis_no_stage);
                        double[] stat = stats.get(name);
                        if (stat == null) {
                            // Index 0 counts opportunities and index 1 sums salePrice; the
                            // LinkedHashMap keeps groups in the order they are first met.
                            stat = new double[2];
                            stats.put(name, stat);
                        }
                        stat[0]++;
                        stat[1] += opp.salePrice;
                    }
                    offset += page.size();
                } while (!page.isEmpty());
                return stats;
            }

            @Override
            protected void onPostExecute(Map<String, double[]> stats) {
                // A result arriving after finish is dropped instead of touching the views.
                if (isFinishing()) {
                    return;
                }
                rowsLayout.removeAllViews();
                // The year header is always the first row; an empty map adds the no-data row under
                // it.
                addRow(getString(R.string.sales_opp_analysis_year, shownYear));
                if (stats.isEmpty()) {
                    addRow(getString(R.string.no_data));
                }
                for (Map.Entry<String, double[]> entry : stats.entrySet()) {
                    // The count prints as an int and the sum goes through formatMoney, e.g.
                    // amounts 1000.5 and 2000 give 2 and "3,000.50".
                    addRow(getString(R.string.sales_opp_analysis_row, entry.getKey(),
                            (int) entry.getValue()[0], MoneyFormatter.formatMoney(entry.getValue()[1])));
                }
            }
        }.execute();
    }

    private void addRow(String text) {
        TextView row = new TextView(this);
        // Converts 12 dp to pixels, e.g. 24 pixels at density 2.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setText(text);
        rowsLayout.addView(row);
    }
}
