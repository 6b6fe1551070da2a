/*
 * Lists the two shelf states as text and returns the tapped one to the caller. onCreate builds the
 * states array from string resources, and both the adapter and onItemClick index that array, so
 * the result is the shown text, not a numeric code; ProductStateHelper.parseShelfState turns that
 * text back into 1 or 0.
 */
package com.garsadex.pocket.crm_product.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.procuratorate.R;

/**
 * 选择产品状态: on shelf or off shelf. The chosen text goes back as "str_product_choose_state".
 */
public class CrmProductChooseStateActivity extends BaseFragmentActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private static final String EXTRA_STATE = "str_product_choose_state";

    /**
     * Index 0 is on shelf and index 1 off shelf; filled in onCreate before the adapter is
     * attached.
     */
    private String[] states;
    /**
     * Text passed in by the caller; when it is null no row is ticked.
     */
    private String selectedState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectedState = getIntent().getStringExtra(EXTRA_STATE);
        // The array is built from resources each time, so its texts follow the current locale and
        // match what parseShelfState compares against.
        states = new String[]{getString(R.string.crm_product_on_shelf), getString(R.string.crm_product_off_shelf)};

        setContentView(R.layout.activity_crm_product_choose_unit);
        TitleBar.create(this, this, this, this, R.string.crm_product_choose_state, this, ImageButton.class,
                R.drawable.new_back_btn, TitleBar.LEFT_MARKER);
        PullListView pullListView = (PullListView) findViewById(R.id.listView);
        pullListView.setPullLoadEnabled(false);
        pullListView.setPullRefreshEnabled(false);
        ListView listView = pullListView.getRefreshableView();
        listView.setBackgroundResource(R.color.activity_bg2);
        listView.setAdapter(new StateAdapter());
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_title_left) {
            // Closes without setResult, so the caller receives RESULT_CANCELED and no data.
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions outside the two states are ignored.
        if (position < 0 || position >= states.length) {
            return;
        }
        Intent data = new Intent();
        // The chosen label itself is returned under the same extra name the caller used to pass
        // the current state in.
        data.putExtra(EXTRA_STATE, states[position]);
        setResult(RESULT_OK, data);
        finish();
    }

    private class StateAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return states.length;
        }

        @Override
        public Object getItem(int position) {
            return states[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(CrmProductChooseStateActivity.this)
                        .inflate(R.layout.view_crm_product_slect_unit, parent, false);
            }
            TextImageNormalForm form = (TextImageNormalForm) convertView.findViewById(R.id.text_form);
            form.setName(states[position]);
            // Compared as text, so a tick shows only when the caller passed exactly one of the two
            // resource strings.
            boolean checked = states[position].equals(selectedState);
            form.setArrowVisible(checked);
            if (checked) {
                form.setExtraIcon(R.drawable.list_item_check);
            }
            // Only the last of the two rows keeps an unindented bottom divider.
            form.setBottomDividerIndent(position != states.length - 1);
            return convertView;
        }
    }
}
