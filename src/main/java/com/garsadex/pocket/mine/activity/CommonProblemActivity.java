/*
 * Shows a help screen of question groups. loadProblemGroups fills problemGroups from paired string
 * arrays, then initViews attaches ProblemGroupAdapter, which renders one list row per group with
 * an inflated child view for each question. Each question is stored as a one-entry map from URL to
 * display text, and tapping a child view opens WebBrowserActivity with that URL in the "key_url"
 * extra. A click on the view with id view_title_left finishes the activity.
 */
package com.garsadex.pocket.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.ui.common.WebBrowserActivity;
import com.garsadex.pocket.ui.common.TitleBarHelper;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CommonProblemActivity extends BaseFragmentActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Kept from TitleBarHelper.create, which receives this activity as its click listener.
     */
    private TitleBarHelper titleBar;
    private ListView problemList;

    /**
     * Filled once in onCreate and read by position in the adapter; the order of this list is the
     * on-screen group order.
     */
    private List<ProblemGroup> problemGroups = new ArrayList<CommonProblemActivity.ProblemGroup>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_problem);
        // Groups are loaded before initViews so that the adapter sees the full list when it is
        // attached.
        loadProblemGroups();
        initViews();
    }

    /**
     * Builds eleven groups, each from a title string and two string arrays read in parallel:
     * element k of the text array and element k of the URL array form item k. For example, three
     * text entries give three maps, each holding one URL key and its text. The URL array must be
     * at least as long as the text array, otherwise indexing throws
     * ArrayIndexOutOfBoundsException; extra URLs are ignored. A group with an empty text array is
     * still added and shows only its title.
     */
    private void loadProblemGroups() {
        // Index for the sale group's while loop at the end; every other group uses its own loop
        // variable.
        int i = 0;
        String[] accountPlaceholders = getResources().getStringArray(R.array.account_problem);
        String[] accountUrls = getResources().getStringArray(R.array.account_problem_url);
        ProblemGroup accountGroup = new ProblemGroup();
        accountGroup.title = getString(R.string.account_problen_title);
        for (int index = 0; index < accountPlaceholders.length; index++) {
            HashMap<String, String> map = new HashMap<String, String>();
            // The URL is the key, so getFirstUrl and getFirstText later read it back as key and
            // value; a fresh map per item keeps duplicate URLs from overwriting each other.
            map.put(accountUrls[index], accountPlaceholders[index]);
            accountGroup.items.add(map);
        }
        problemGroups.add(accountGroup);
        ProblemGroup contactGroup = new ProblemGroup();
        contactGroup.title = getString(R.string.contact_problen_title);
        String[] contactPlaceholders = getResources().getStringArray(R.array.contact_problem);
        String[] contactUrls = getResources().getStringArray(R.array.contact_problem_url);
        for (int j = 0; j < contactPlaceholders.length; j++) {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put(contactUrls[j], contactPlaceholders[j]);
            contactGroup.items.add(hashMap);
        }
        problemGroups.add(contactGroup);

        ProblemGroup baseGroup = new ProblemGroup();
        baseGroup.title = getString(R.string.base_problen_title);
        String[] basePlaceholders = getResources().getStringArray(R.array.base_problem);
        String[] baseUrls = getResources().getStringArray(R.array.base_problem_url);
        for (int j = 0; j < basePlaceholders.length; j++) {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put(baseUrls[j], basePlaceholders[j]);
            baseGroup.items.add(hashMap);
        }
        problemGroups.add(baseGroup);

        String[] notifyPlaceholders = getResources().getStringArray(R.array.notify_problem);
        String[] notifyUrls = getResources().getStringArray(R.array.notify_problem_url);
        ProblemGroup notifyGroup = new ProblemGroup();
        notifyGroup.title = getString(R.string.notify_problen_title);
        for (int j = 0; j < notifyPlaceholders.length; j++) {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put(notifyUrls[j], notifyPlaceholders[j]);
            notifyGroup.items.add(hashMap);
        }

        problemGroups.add(notifyGroup);

        String[] attendPlaceholders = getResources().getStringArray(R.array.attend_problem);
        String[] attendUrls = getResources().getStringArray(R.array.attend_problem_url);
        ProblemGroup attendGroup = new ProblemGroup();
        attendGroup.title = getString(R.string.attend_problen_title);
        for (int j = 0; j < attendPlaceholders.length; j++) {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put(attendUrls[j], attendPlaceholders[j]);
            attendGroup.items.add(hashMap);
        }

        problemGroups.add(attendGroup);

        String[] processplaplaceholders = getResources().getStringArray(R.array.process_problem);
        String[] processUrls = getResources().getStringArray(R.array.process_problem_url);
        ProblemGroup processGroup = new ProblemGroup();
        processGroup.title = getString(R.string.process_problen_title);
        for (int j = 0; j < processplaplaceholders.length; j++) {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put(processUrls[j], processplaplaceholders[j]);
            processGroup.items.add(hashMap);
        }

        problemGroups.add(processGroup);

        String[] wrkReportPlaplaceholders = getResources().getStringArray(R.array.wrk_report_problem);
        String[] wrkUrls = getResources().getStringArray(R.array.wrk_report_problem_url);
        ProblemGroup wrkReportGroup = new ProblemGroup();
        wrkReportGroup.title = getString(R.string.wrk_report_problen_title);
        for (int j = 0; j < wrkReportPlaplaceholders.length; j++) {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put(wrkUrls[j], wrkReportPlaplaceholders[j]);
            wrkReportGroup.items.add(hashMap);
        }
        problemGroups.add(wrkReportGroup);

        String[] customerPlcaholders = getResources().getStringArray(R.array.customer_problem);
        String[] customerUrls = getResources().getStringArray(R.array.customer_problem_url);
        ProblemGroup customerGroup = new ProblemGroup();
        customerGroup.title = getString(R.string.customer_problen_title);
        for (int j = 0; j < customerPlcaholders.length; j++) {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put(customerUrls[j], customerPlcaholders[j]);
            customerGroup.items.add(hashMap);
        }

        problemGroups.add(customerGroup);

        // 客户签到
        ProblemGroup customervisitGroup = new ProblemGroup();
        customervisitGroup.title = getString(R.string.customer_visit_title);
        String[] customervisitPlcaholders = getResources().getStringArray(R.array.customer_visit_problem);
        String[] customervisitUrls = getResources().getStringArray(R.array.customer_visit_problem_url);
        for (int j = 0; j < customervisitPlcaholders.length; j++) {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put(customervisitUrls[j], customervisitPlcaholders[j]);
            customervisitGroup.items.add(hashMap);
        }
        problemGroups.add(customervisitGroup);

        ProblemGroup taskGroup = new ProblemGroup();
        taskGroup.title = getString(R.string.remind_task);
        String[] taskPlcaholders = getResources().getStringArray(R.array.task_problem);
        String[] taskUrls = getResources().getStringArray(R.array.task_problem_url);
        for (int j = 0; j < taskPlcaholders.length; j++) {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put(taskUrls[j], taskPlcaholders[j]);
            taskGroup.items.add(hashMap);
        }
        problemGroups.add(taskGroup);

        ProblemGroup saleGroup = new ProblemGroup();
        saleGroup.title = getString(R.string.app_name_sales_opp);
        String[] salePlcaholders = getResources().getStringArray(R.array.sale_problem);
        String[] saleUrls = getResources().getStringArray(R.array.sale_problem_url);
        // Same pairing as the for loops above, driven by the counter declared at the top of the
        // method.
        while (i < salePlcaholders.length) {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put(saleUrls[i], salePlcaholders[i]);
            saleGroup.items.add(hashMap);
            i++;
        }
        problemGroups.add(saleGroup);

    }

    private void initViews() {
        // titlebar
        titleBar = TitleBarHelper.create(this, R.string.class_problem, this, ImageButton.class,
                R.drawable.new_back_btn, TitleBarHelper.END);

        // The layout must contain a ListView with id android.R.id.list, or this lookup yields null
        // and setAdapter throws.
        problemList = (ListView) findViewById(android.R.id.list);
        problemList.setAdapter(new ProblemGroupAdapter(this));
        problemList.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the view_title_left id is handled; clicks from any other view do nothing.
        switch (v.getId()) {
        case R.id.view_title_left:
            finish();
            break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    }

    /**
     * One section of the help list: a title and the ordered questions under it, each a
     * single-entry URL-to-text map.
     */
    class ProblemGroup {
        String title = "";
        List<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
    }

    /**
     * Cached in the row's tag so that recycled rows skip the findViewById lookups.
     */
    private class ProblemGroupViewHolder {
        TextView titleView;
        LinearLayout container;
    }

    /**
     * Reads problemGroups directly by position; getItem returns null, so callers must not rely on
     * it for row data.
     */
    private class ProblemGroupAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public ProblemGroupAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return problemGroups.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ProblemGroupViewHolder vh = null;
            // A new row is inflated only when none is offered for reuse; otherwise the holder
            // stored in its tag is taken back.
            if (convertView == null) {
                vh = new ProblemGroupViewHolder();
                convertView = inflater.inflate(R.layout.class_problem_item, null);
                vh.titleView = (TextView) convertView.findViewById(R.id.help_content);
                vh.titleView = (TextView) convertView.findViewById(R.id.help_title);
                vh.container = (LinearLayout) convertView.findViewById(R.id.container);
                convertView.setTag(vh);
            } else {
                vh = (ProblemGroupViewHolder) convertView.getTag();
            }

            vh.titleView.setText(problemGroups.get(position).title);
            // Clearing first matters for recycled rows: without it, children left from the group
            // previously shown in this row would stay, and new ones would be appended after them.
            vh.container.removeAllViews();
            for (int i = 0; i < problemGroups.get(position).items.size(); i++) {
                HashMap<String, String> hashMap = problemGroups.get(position).items.get(i);
                View itemView = inflater.inflate(R.layout.problem_item, null);
                View itemline = itemView.findViewById(R.id.problem_item_line);
                TextView itemText = (TextView) itemView.findViewById(R.id.problem_item);
                // The divider shows under every question except the last: with three items,
                // indexes 0 and 1 show it and index 2 hides it.
                if (i != problemGroups.get(position).items.size() - 1) {
                    itemline.setVisibility(View.VISIBLE);
                } else {
                    itemline.setVisibility(View.GONE);
                }
                itemText.setText(getFirstText(hashMap));
                // The URL rides in the view tag so that the click listener below reads it from the
                // clicked view.
                itemView.setTag(getFirstUrl(hashMap));
                itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Object tag = v.getTag();
                        // Only a String tag starts the browser; getFirstUrl returns an empty
                        // string rather than null, so an empty URL is still passed on.
                        if (tag != null && tag instanceof String) {
                            Intent inte = new Intent(CommonProblemActivity.this, WebBrowserActivity.class);
                            inte.putExtra("key_url", (String) tag);
                            startActivity(inte);
                        }
                    }
                });
                // Appending at the current child count keeps the questions in array order.
                vh.container.addView(itemView, vh.container.getChildCount());

            }
            return convertView;
        }

    }

    // each map holds a single url -> text entry
    private String getFirstUrl(HashMap<String, String> hashMap) {
        if (hashMap != null) {
            Iterator<String> iter = hashMap.keySet().iterator();
            while (iter.hasNext()) {
                String url = iter.next();
                String text = hashMap.get(url);
                return url;
            }
        }
        return "";
    }

    /**
     * Walks the map the same way as getFirstUrl but returns the value stored under the first key,
     * so for a one-entry map it is the question text; a null or empty map gives an empty string.
     */
    private String getFirstText(HashMap<String, String> hashMap) {
        if (hashMap != null) {
            Iterator<String> iter = hashMap.keySet().iterator();
            while (iter.hasNext()) {
                String url = iter.next();
                return hashMap.get(url);
            }
        }
        return "";
    }

}
