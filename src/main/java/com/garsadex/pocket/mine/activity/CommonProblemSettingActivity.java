/*
 * Shows a flat list of help questions whose titles come from the common_problem string array;
 * tapping row k opens WebBrowserActivity with element k of common_problem_url in the "key_url"
 * extra. initViews loads both arrays before attaching CommonProblemAdapter, which reads titles by
 * position and hides the divider on the last row. A click on the view with id view_title_left
 * finishes the activity.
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
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.ui.common.WebBrowserActivity;
import com.garsadex.pocket.ui.common.TitleBarHelper;
import com.garsadex.procuratorate.R;

public class CommonProblemSettingActivity extends BaseFragmentActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private TitleBarHelper titleBar;
    private ListView listView;

    /**
     * Parallel arrays: titles[k] is shown in row k, and urls[k] is opened when that row is tapped.
     */
    private String[] titles;
    private String[] urls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_problem);
        initViews();
    }

    private void initViews() {
        // titlebar
        titleBar = TitleBarHelper.create(this, R.string.common_problem, this, ImageButton.class,
                R.drawable.new_back_btn, TitleBarHelper.END);

        listView = (ListView) findViewById(android.R.id.list);
        titles = getResources().getStringArray(R.array.common_problem);
        urls = getResources().getStringArray(R.array.common_problem_url);
        listView.setAdapter(new CommonProblemAdapter(this));
        listView.setOnItemClickListener(this);
        // Moves focus into the list and selects the first row once the adapter is set.
        listView.requestFocusFromTouch();
        listView.setSelection(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.view_title_left:
            finish();
            break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        Intent inte = new Intent(this, WebBrowserActivity.class);
        inte.putExtra("key_url", urls[position]);
        startActivity(inte);
    }

    private class CommonProblemViewHolder {
        private TextView contentView;
        private View lineView;
    }

    private class CommonProblemAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public CommonProblemAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null titles array reports zero rows, so the list is empty before initViews loads
            // it.
            return titles == null ? 0 : titles.length;
        }

        @Override
        public Object getItem(int position) {
            return titles[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommonProblemViewHolder vh = null;
            if (convertView == null) {
                vh = new CommonProblemViewHolder();
                convertView = inflater.inflate(R.layout.help_introduce_item, null);
                vh.contentView = (TextView) convertView.findViewById(R.id.help_content);
                vh.lineView = (View) convertView.findViewById(R.id.help_line);

                convertView.setTag(vh);
            } else {
                vh = (CommonProblemViewHolder) convertView.getTag();
            }
            vh.contentView.setText(titles[position]);
            // The last row hides its divider: with four titles, position 3 gets GONE and positions
            // 0 to 2 show the line.
            if (position == titles.length - 1) {
                vh.lineView.setVisibility(View.GONE);
            } else {
                vh.lineView.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

    }
}
