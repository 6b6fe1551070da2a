/*
 * Runs a list screen backed by a list of Serializable items. onCreate reads the launch extras into
 * fields, builds the title bar and list, then calls the set-up hooks; the private adapter takes
 * every count, item and row from dataList through the activity's own methods. Subclasses supply
 * items through onDataLoaded, may override getItemView, getViewTypeCount and getItemViewType for
 * custom rows, and implement confirmSelection. The back key and the left title button both end in
 * handleBack.
 */
package com.garsadex.pocket.uin.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.procuratorate.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 列表选择界面的基类：标题栏加一个列表，数据是 Serializable 项，子类决定每项的样子和选择的结果。
 * <p>
 * Order on create: parseIntent, initViews, initData, initListeners, loadData. Data arrives through
 * onDataLoaded. The left title button calls handleBack, the right one confirmSelection.
 */
public abstract class AbsListSelectActivity extends BaseFragmentActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener {

    /** The title passed in "extra_title". */
    protected String title;
    /** Passed in "extra_tag" and handed back with the result. */
    protected long tag;
    /** Lines of an item's text: 1 single line, above 1 a cap, 0 or less no cap. */
    protected int valueMaxLines;
    /**
     * Ellipsis applied to an item's text, parsed from the TruncateAt constant name in
     * "extra_item_ellipse"; null leaves the row layout's own setting.
     */
    protected TextUtils.TruncateAt valueEllipsize;
    /** "extra_is_form": items are shown as a form section. */
    protected boolean isForm;

    /**
     * The adapter reads this list directly; onDataLoaded refills it in place, so the adapter and
     * callers of getDataList always see the same list object.
     */
    private final List<Serializable> dataList = new ArrayList<Serializable>();
    private ListView listView;
    private ItemAdapter adapter;
    private LayoutInflater inflater;
    protected TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the list exists because the adapter hands this inflater to every
        // getItemView call.
        inflater = LayoutInflater.from(this);
        // Must run before initViews, which puts the title read here into the title bar through
        // getActivityTitle.
        parseIntent(getIntent());
        setContentView(R.layout.activity_abs_list_select);
        initViews();
        initData();
        initListeners();
        loadData();
    }

    // ---- intent ----

    protected Intent parseIntent(Intent intent) {
        title = intent.getStringExtra("extra_title");
        tag = intent.getLongExtra("extra_tag", 0);
        // A missing extra gives 0, so by default rows keep the layout's line settings.
        valueMaxLines = intent.getIntExtra("extra_item_max_line", 0);
        String ellipsize = intent.getStringExtra("extra_item_ellipse");
        if (ellipsize != null) {
            try {
                // valueOf needs the exact constant name; an unknown name throws
                // IllegalArgumentException, which is caught and leaves no ellipsis.
                valueEllipsize = TextUtils.TruncateAt.valueOf(ellipsize);
            } catch (IllegalArgumentException e) {
                valueEllipsize = null;
            }
        }
        isForm = intent.getBooleanExtra("extra_is_form", false);
        return intent;
    }

    // ---- set up ----

    /** The title bar items, as TitleBar.create takes them. */
    public Object[] getTitleBarItems() {
        // Default bar: only a back button, written as a view class followed by its drawable
        // resource.
        return new Object[]{ImageButton.class, R.drawable.new_back_btn};
    }

    public String getActivityTitle() {
        return title;
    }

    public void initViews() {
        titleBar = TitleBar.create(this, this, this, this, 0, this, getTitleBarItems());
        titleBar.setCenterText(getActivityTitle());
        listView = (ListView) findViewById(R.id.lv_abs_list_select);
        adapter = new ItemAdapter();
        // The adapter is set while dataList is still empty, so the list stays blank until
        // onDataLoaded is called.
        listView.setAdapter(adapter);
    }

    public void initData() {
    }

    public void initListeners() {
        listView.setOnItemClickListener(this);
    }

    public void loadData() {
    }

    // ---- data ----

    protected void onDataLoaded(List<Serializable> items) {
        // A null argument just empties the list and refreshes it.
        dataList.clear();
        if (items != null) {
            dataList.addAll(items);
        }
        notifyDataChanged();
    }

    public List<Serializable> getDataList() {
        return dataList;
    }

    public int getDataCount() {
        return dataList.size();
    }

    public Serializable getItemAt(int position) {
        // An out-of-range position gives null instead of throwing; getItemView then shows an empty
        // row.
        return position >= 0 && position < dataList.size() ? dataList.get(position) : null;
    }

    public int indexOfItem(Serializable item) {
        // Matches with equals and returns -1 when the item is not in the list.
        return dataList.indexOf(item);
    }

    public void notifyDataChanged() {
        // Skips the refresh when called before initViews has created the adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    // ---- items ----

    public int getViewTypeCount() {
        // Must stay greater than every value getItemViewType returns, because ListView keeps
        // recycled rows per type.
        return 1;
    }

    public int getItemViewType(int position) {
        return 0;
    }

    protected boolean useSectionStyle() {
        return isForm;
    }

    /** The default item: the item's text in a plain row. */
    protected View getItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        TextView view = (TextView) (convertView != null ? convertView
                : inflater.inflate(R.layout.item_abs_list_select, parent, false));
        // Line and ellipsis settings are applied only when a row is first inflated; a recycled row
        // already carries them.
        if (convertView == null) {
            addViewOnRoot(view);
        }
        Serializable item = getItemAt(position);
        // The row text is the item's toString, or empty for a null item.
        view.setText(item != null ? item.toString() : "");
        return view;
    }

    public final View inflateView(int resource, ViewGroup root, boolean attachToRoot) {
        return inflater.inflate(resource, root, attachToRoot);
    }

    /** Applies the screen's line count and ellipsis settings to an item's text view. */
    protected void addViewOnRoot(TextView view) {
        // For example 3 turns off single-line and caps the text at 3 lines; 0 or less changes
        // nothing.
        if (valueMaxLines == 1) {
            view.setSingleLine(true);
        } else if (valueMaxLines > 1) {
            view.setSingleLine(false);
            view.setMaxLines(valueMaxLines);
        }
        if (valueEllipsize != null) {
            view.setEllipsize(valueEllipsize);
        }
    }

    // ---- actions ----

    protected void handleBack() {
        finish();
    }

    /** Returns the selection to the caller. */
    protected abstract void confirmSelection();

    @Override
    public void onBackPressed() {
        // The back key goes through handleBack too, so an override of handleBack also changes what
        // the key does.
        handleBack();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.view_title_left) {
            onBackPressed(); // a multiple choice returns its choice on going back
        } else if (id == R.id.view_title_right) {
            confirmSelection();
        }
    }

    // ---- helpers the select callbacks use ----

    protected String getTag() {
        // Logs are tagged with the concrete subclass's simple name, so entries show which screen
        // wrote them.
        return getClass().getSimpleName();
    }

    public void logMessage(String message) {
        AppLogger.info(getTag(), message);
    }

    /**
     * Every adapter call is forwarded to an overridable activity method, so subclasses change rows
     * without writing their own adapter.
     */
    private class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they are not stable across onDataLoaded calls.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return AbsListSelectActivity.this.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return AbsListSelectActivity.this.getItemViewType(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getItemView(position, convertView, parent, inflater);
        }
    }
}
