/*
 * Shows a read-only list of legwork records that the caller passes as a JSON array in the "datas"
 * extra. The title shows the date from the "title_str" time value, prefixed by the creator of the
 * first record when one is present. Pull-to-refresh and load-more are both off, so the list holds
 * only what came in with the intent. Tapping a row opens that record's detail.
 */
package com.garsadex.pocket.legwork.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.legwork.vo.LegWorkVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 更多页面
 */
public class LegwrkMoreListActivity extends BaseLegWrkListActivity {

    private List<LegWorkVo> records;

    private LegwrkMoreAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadIntentData();

        adapter = new LegwrkMoreAdapter(this, records);
        adapter.setImageWorker(imageWorker);
        listView.setAdapter(adapter);

        pullListView.setPullLoadEnabled(false);
        pullListView.setPullRefreshEnabled(false);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions include header rows, so the header count is subtracted before
                // indexing records.
                int index = position - listView.getHeaderViewsCount();
                LegWorkVo vo = records.get(index);
                AppRouter.LegworkIntents.startLegWrkDetail(LegwrkMoreListActivity.this, vo.serverId, 0);
            }
        });
    }

    @Override
    public String getPageName() {
        return this.getString(R.string.umengpage_legwrk_more);
    }

    public void loadIntentData() {
        Intent intent = getIntent();
        String ids = intent.getStringExtra("datas");
        long time = intent.getLongExtra("title_str", 0L);

        // The date-only title is set first and is replaced below when the first record has a
        // creator.
        titleBar.setCenterTextValue(TimeUtils.formatDate(time));
        Gson gson = new Gson();
        // Gson gives null for a missing or empty string; that case becomes an empty list below.
        records = gson.fromJson(ids, new TypeToken<List<LegWorkVo>>() {
        }.getType());
        if (CollectionUtils.isNotEmpty(records)) {
            // The creator is read before the list is reversed, so the title uses the first record
            // in the order it was received.
            Contact contact = records.get(0).creator;
            if (contact != null) {
                titleBar.setCenterTextValue(contact.getName() + "(" + TimeUtils.formatDate(time) + ")");
            }
        }

        if (records == null) {
            records = new ArrayList<LegWorkVo>();
        }
        try {
            // The list is shown in the reverse of the received order; if the list type rejects
            // in-place changes, the failure is only logged and the original order stays.
            Collections.reverse(this.records);
        } catch (Exception e) {
            AppLogger.info("LegwrkMoreListActivity", "reverse vos list unsupport." + e.getStackTrace());
        }
    }

    @Override
    public void initTitleBar() {
        super.initTitleBar();
        // Hides the right-hand title item at index 0.
        titleBar.hideRightItem(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left:
                finish();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        adapter.notifyDataSetChanged();
    }

    /**
     * Serves rows straight from the shared records list; its record callbacks do nothing here,
     * because row taps are handled by the list's item click listener.
     */
    private class LegwrkMoreAdapter extends BaseLegwrkListAdapter<LegWorkVo> {

        public LegwrkMoreAdapter(Activity context, List<LegWorkVo> items) {
            super(context, items);
        }

        @Override
        public LegWorkVo getLegWork(int position) {
            return items.get(position);
        }

        @Override
        public void onRecordClick(LegWorkVo object) {
        }

        @Override
        public int getRecordLength(int index) {
            return -1;
        }

        @Override
        public void onClickCallback(int index) {

        }
    }

}
