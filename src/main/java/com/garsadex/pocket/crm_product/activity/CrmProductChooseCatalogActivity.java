/*
 * Lets the user walk down a locally stored product catalog tree and hand one catalog back to the
 * caller. onCreate reads the current choice and wires the list, then loadCatalogs reads the
 * catalogs off the main thread and builds the root list. showLevel refills the shared rows list
 * for one parent, and both the adapter and onItemClick index into that same list. currentParent
 * records the level on screen, so onBackPressed and the "all of" row both rely on every showLevel
 * call setting it.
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
import android.widget.TextView;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.crm_product.pojo.CrmProductClass;
import com.garsadex.pocket.crm_product.service.CrmProductSyncService;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择产品分类: the catalog tree one level at a time. A catalog with sub catalogs opens them, with
 * the catalog itself ("全部" + name) as the first row; any other row is chosen and goes back as the
 * parcelable "catalog_vo". Back goes up a level, or closes the screen at the top.
 */
public class CrmProductChooseCatalogActivity extends BaseFragmentActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private static final String EXTRA_CATALOG = "catalog_vo";

    /**
     * The catalog passed in by the caller, possibly null; only its id is read, to tick the
     * matching row.
     */
    private CrmProductClass selectedCatalog;
    /** The catalog whose children are shown; null at the top level. */
    private CrmProductClass currentParent;
    /**
     * Sorted top-level catalogs, replaced on each successful load; showLevel(null) copies them
     * into rows.
     */
    private List<CrmProductClass> roots = new ArrayList<CrmProductClass>();
    /**
     * Rows of the level on screen; showLevel clears and refills it, so the adapter has to be
     * notified after every change.
     */
    private final List<CrmProductClass> rows = new ArrayList<CrmProductClass>();
    private CatalogAdapter adapter;
    /**
     * Retry prompt shown when loading fails; a tap on it hides it and loads again.
     */
    private TextView tryLoadView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectedCatalog = getIntent().getParcelableExtra(EXTRA_CATALOG);

        setContentView(R.layout.activity_crm_product_choose_unit);
        TitleBar.create(this, this, this, this, R.string.crm_product_select_catalog_title, this, ImageButton.class,
                R.drawable.new_back_btn, TitleBar.LEFT_MARKER);
        PullListView pullListView = (PullListView) findViewById(R.id.listView);
        pullListView.setPullLoadEnabled(false);
        pullListView.setPullRefreshEnabled(false);
        ListView listView = pullListView.getRefreshableView();
        listView.setBackgroundResource(R.color.activity_bg2);
        adapter = new CatalogAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        tryLoadView = (TextView) findViewById(R.id.try_load);
        tryLoadView.setOnClickListener(this);
        loadCatalogs();
    }

    /** Reads the catalogs stored locally and builds their tree. */
    private void loadCatalogs() {
        new BackgroundTask2<Void, Void, Callback.CallbackInfo<CrmProductClass>>() {
            @Override
            protected Callback.CallbackInfo<CrmProductClass> doInBackground(Void... voids) {
                return CrmProductSyncService.getClassLocal();
            }

            @Override
            protected void onPostExecute(Callback.CallbackInfo<CrmProductClass> info) {
                // The task can finish after the screen has closed; returning here keeps it from
                // touching the views of a finishing activity.
                if (isFinishing()) {
                    return;
                }
                // A null result or an error flag shows the retry prompt and leaves the current
                // rows as they were.
                if (info == null || info.error) {
                    tryLoadView.setText(getString(R.string.touch_the_screen_to_retry));
                    tryLoadView.setVisibility(View.VISIBLE);
                    return;
                }
                tryLoadView.setVisibility(View.GONE);
                // Builds the tree from the flat list, with 0L and null given as the starting
                // parent; the nodes are later walked through their children and parent fields.
                roots = CrmProductClass.buildChildren(info.dataList, 0L, null);
                CrmProductClass.sortBySortId(roots);
                showLevel(null);
            }
        }.execute();
    }

    /**
     * Shows the children of parent, or the roots when parent is null. For a parent named "Fruit"
     * with children Apple and Pear, the rows become "全部Fruit" (R.string.all_of plus the name),
     * then Apple and Pear in sortId order.
     */
    private void showLevel(CrmProductClass parent) {
        currentParent = parent;
        rows.clear();
        if (parent == null) {
            rows.addAll(roots);
        } else {
            // A renamed copy is used so that the parent node, which still appears one level up,
            // keeps its own name.
            CrmProductClass all = parent.copy();
            all.isFake = true;
            all.name = getString(R.string.all_of) + parent.name;
            rows.add(all);
            if (parent.children != null) {
                // Sorts the node's own child list in place, so the tree itself keeps the new
                // order.
                CrmProductClass.sortBySortId(parent.children);
                rows.addAll(parent.children);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_title_left) {
            onBackPressed();
        } else if (v.getId() == R.id.try_load) {
            tryLoadView.setVisibility(View.GONE);
            loadCatalogs();
        }
    }

    @Override
    public void onBackPressed() {
        // Steps up one level through the parent link; at the top level there is nothing above, so
        // the screen closes without a result.
        if (currentParent != null) {
            showLevel(currentParent.parent);
        } else {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < 0 || position >= rows.size()) {
            return;
        }
        CrmProductClass row = rows.get(position);
        // A real catalog with children is opened rather than chosen; a null or empty child list
        // makes it a leaf that can be picked.
        if (!row.isFake && row.children != null && !row.children.isEmpty()) {
            showLevel(row);
            return;
        }
        // The "all of" row stands for the catalog it was made from.
        CrmProductClass chosen = row.isFake ? currentParent : row;
        Intent data = new Intent();
        // A copy is sent back, so the caller never holds a node of this screen's tree.
        data.putExtra(EXTRA_CATALOG, chosen.copy());
        setResult(RESULT_OK, data);
        finish();
    }

    private class CatalogAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(CrmProductChooseCatalogActivity.this)
                        .inflate(R.layout.view_crm_product_slect_unit, parent, false);
            }
            TextImageNormalForm form = (TextImageNormalForm) convertView.findViewById(R.id.text_form);
            CrmProductClass row = rows.get(position);
            form.setName(row.name);
            // With no catalog passed in, -1 serves as an id that no row is expected to match.
            long selectedId = selectedCatalog != null ? selectedCatalog.id : -1L;
            // A catalog with children is ticked only on its "all of" row, which carries the same
            // id, not on the row that opens it. If the selected id belongs to Fruit, the top level
            // shows Fruit unticked and inside it "全部Fruit" ticked.
            boolean checked = row.id == selectedId && (row.isFake || row.children == null || row.children.isEmpty());
            form.setArrowVisible(checked);
            if (checked) {
                form.setExtraIcon(R.drawable.list_item_check);
            }
            // Every row but the last gets an indented bottom divider.
            form.setBottomDividerIndent(position != rows.size() - 1);
            return convertView;
        }
    }
}
