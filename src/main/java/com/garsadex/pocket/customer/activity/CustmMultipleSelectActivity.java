/*
 * Lets the user pick several customers from the inherited list and returns the picks to the caller
 * as a result. Picks live in selectedVos, an insertion-ordered map from customer id to its line
 * object. Ids passed in without objects start as null values, which refreshSelectedList fills once
 * those customers load. Row taps toggle entries, the bottom bar shows the count and enables its
 * buttons only for a non-empty selection, and its count button opens a dialog where entries can be
 * unchecked. A search screen adds picks through request code 9394; the complete button returns ids
 * and objects, while cancel and back just finish.
 */
package com.garsadex.pocket.customer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.customer.adapter.BaseCustomerLineAdapter;
import com.garsadex.pocket.customer.adapter.CustomerMultiSelectAdapter;
import com.garsadex.pocket.customer.dao.CustomerListType;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.customer.wedget.CustmSelectBar;
import com.garsadex.pocket.sangforwidget.dialog.SelectMultiDialog;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

public class CustmMultipleSelectActivity extends CustmBaseSelectActivity {

    private CustmSelectBar selectBar;

    /** 选择的客户 */
    private LinkedHashMap<Long, CustomerLineVo> selectedVos = new LinkedHashMap<Long, CustomerLineVo>();
    private CustomerMultiSelectAdapter selectAdapter;

    /** 选中项对应的字段 */
    private String selectFieldId;
    /**
     * Rebuilt each time the count button is pressed; the dialog's listeners reach the current
     * dialog through this field.
     */
    private SelectMultiDialog<CustomerLineVo> multiDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 添加选择栏
        View bar = LayoutInflater.from(this).inflate(R.layout.widget_custm_select_bar, getBottomContainer(), false);
        selectBar = (CustmSelectBar) bar.findViewById(R.id.csb_custm_select_bar);

        selectBar.setCompleteOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSelection();
            }
        });
        selectBar.setCustmOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 显示已选客户
                reloadFilter();
            }
        });
        addBottomView(bar, (FrameLayout.LayoutParams) null);
        // Sets the bar from whatever selectedVos holds at this point.
        loadSmsPrerequisite();
    }

    private void reloadFilter() {
        // Builds the dialog from a snapshot list of the selected objects, with
        // selectedVos.values() as its selected set. Entries seeded only by id are null here and
        // get a null title.
        List<CustomerLineVo> list = new ArrayList<CustomerLineVo>(selectedVos.values());
        multiDialog = new SelectMultiDialog<CustomerLineVo>(this, list, selectedVos.values()) {

            @Override
            @Nullable
            public String getItemTitle(Object item, View convertView) {
                CustomerLineVo vo = (CustomerLineVo) item;
                return vo == null ? null : vo.name;
            }

            @Nullable
            @Override
            public String getItemSubtitle(Object item, View convertView) {
                // Hides the subtitle view and gives no subtitle, so rows show only the name.
                if (convertView.getVisibility() != View.GONE) {
                    convertView.setVisibility(View.GONE);
                }
                return null;
            }
        };
        multiDialog.setTitle(getString(R.string.custms_selected_count, list.size()));
        multiDialog.setOnItemCheckListener(new SelectMultiDialog.ItemCheckListener() {
            @Override
            public void onItemChecked(View view, int position, BaseAdapter adapter, Collection dataSet, Collection selectSet) {
                CheckBox cb = (CheckBox) view;
                // Only an uncheck acts. The row leaves the dialog list and, if non-null, the
                // selected set; when that set is selectedVos's values view, removing from it also
                // drops the map entry. The dialog, list, title and bar are then refreshed.
                if (!cb.isChecked()) {
                    Object removed = ((List) dataSet).remove(position);
                    if (removed != null) {
                        selectSet.remove(removed);
                    }

                    adapter.notifyDataSetChanged();
                    CustmMultipleSelectActivity.this.adapter.notifyDataSetChanged();
                    multiDialog.setTitle(getString(R.string.custms_selected_count, selectSet.size()));
                    loadSmsPrerequisite();
                }
                // Closes the dialog once nothing is left selected.
                if (selectSet.isEmpty()) {
                    multiDialog.dismiss();
                }


            }
        });

        multiDialog.setOnCloseClick(new SelectMultiDialog.OnCloseClick() {
            @Override
            public void onClick(View convertView) {
                multiDialog.dismiss();
            }
        });

        multiDialog.show();
    }

    private void loadSmsPrerequisite() {
        // Shows the count and enables the complete and count buttons only for a non-empty
        // selection.
        int count = selectedVos == null ? 0 : selectedVos.size();
        selectBar.setCount(count);
        selectBar.setCompleteEnable(selectedVos != null && !selectedVos.isEmpty());
        selectBar.setCountEnable(selectedVos != null && !selectedVos.isEmpty());
    }

    @Override
    public void createTitleBar() {
        super.createTitleBar();
        // The back button on the left is replaced by a "cancel" text.
        TextView cancelTv = new TextView(this);
        cancelTv.setText(R.string.title_cancel);
        // The left title item becomes a cancel text; onClick routes it to showMapEntry.
        helper.replaceItem(R.id.view_title_left, cancelTv, null);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        Intent intent = getIntent();
        selectFieldId = intent.getStringExtra("select_field_id");
        // Full objects take priority. Ids alone are used only when objects are absent, and they
        // map to null until refreshSelectedList finds the matching customers.
        if (intent.hasExtra("extra_selected_vos")) {
            List<CustomerLineVo> list = intent.getParcelableArrayListExtra("extra_selected_vos");
            if (CollectionUtils.isNotEmpty(list)) {
                for (CustomerLineVo vo : list) {
                    selectedVos.put(vo.id, vo);
                }
            }
        } else if (intent.hasExtra("extra_selected_ids")) {
            ArrayList<Long> ids = (ArrayList<Long>) intent.getSerializableExtra("extra_selected_ids");
            if (ids != null) {
                for (Long id : ids) {
                    selectedVos.put(id, null);
                }
            }
        }
        // The adapter exists only if createAdapter ran first; it receives the map's key set view.
        if (selectAdapter != null) {
            selectAdapter.setSelectedIds(selectedVos.keySet());
        }
    }


    @Override
    protected BaseCustomerLineAdapter createAdapter(List<CustomerLineVo> ls) {
        selectAdapter = new CustomerMultiSelectAdapter(this, ls);
        if (!selectedVos.keySet().isEmpty()) {
            selectAdapter.setSelectedIds(selectedVos.keySet());
        }
        return selectAdapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions include header views, so these are subtracted and taps on headers are
        // ignored; with 1 header, position 3 is customers[2].
        int headerCount = ((ListView) parent).getHeaderViewsCount();
        if (position >= headerCount) {
            CustomerLineVo vo = customers.get(position - headerCount);
            // Toggle: remove returns the old value, and null means the id was not selected, so the
            // object is added. An id held with a null value also returns null and ends up selected
            // with its object.
            if (selectedVos.remove(vo.id) == null) {
                selectedVos.put(vo.id, vo);
            }

            selectAdapter.notifyDataSetChanged();
            loadSmsPrerequisite();
        }
    }

    private void loadSelectedFromIntent(Intent intent) {
        // Merges picks from the search screen. Existing ids get the returned objects in their old
        // position, and new ids are appended.
        List<CustomerLineVo> ret = intent.getParcelableArrayListExtra("extra_customer_vos_selected");
        if (CollectionUtils.isNotEmpty(ret)) {
            for (CustomerLineVo vo : ret) {
                selectedVos.put(vo.id, vo);
            }
            adapter.notifyDataSetChanged();
            loadSmsPrerequisite();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful search result (9394) is handled here and not passed to super; all other
        // results go to the base class.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 搜索客户
                case 9394:
                    loadSelectedFromIntent(data);
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onSearchClick() {
        AppRouter.CustomerIntents.startCustomerSearchNearbyForResult(
            CustmMultipleSelectActivity.this, CustomerListType.FOLLOW, 9394);
    }

    @Override
    protected void onDataBound() {
        super.onDataBound();
        refreshSelectedList();
    }

    @Override
    protected void onListRefreshed() {
        super.onListRefreshed();
        refreshSelectedList();
    }

    private void refreshSelectedList() {
        // Replaces stored objects with freshly loaded ones for selected ids, filling nulls left by
        // id-only seeds. Ids not in customers keep their old value.
        for (CustomerLineVo vo : customers) {
            if (selectedVos.containsKey(vo.id)) {
                selectedVos.put(vo.id, vo);
            }
        }
        selectAdapter.notifyDataSetChanged();
        loadSmsPrerequisite();
    }

    private void showMapEntry() {
        // Finishes without calling setResult.
        finish();
    }

    private void confirmSelection() {
        // Returns copies of the ids and objects in selection order, plus the caller's field id.
        // Objects can be null for ids that never loaded.
        Intent data = new Intent();
        data.putExtra("extra_customer_sids_selected", new ArrayList<Long>(selectedVos.keySet()));
        data.putParcelableArrayListExtra("extra_customer_vos_selected", new ArrayList<CustomerLineVo>(selectedVos.values()));
        data.putExtra("select_field_id", selectFieldId);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The replaced left title item cancels the same way as back.
        if (id == R.id.view_title_left) {
            showMapEntry();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onBackPressed() {
        showMapEntry();
    }
}
