/*
 * Lets the user pick one customer from the list built by CustmBaseSelectActivity and returns it to
 * the caller. The Intent supplies an optional preselected id and whether to mark it, and these
 * reach the CustomerSingleSelectAdapter whichever of createAdapter and readIntentExtras runs
 * first. A tap on a data row sends back the customer's id, a one-element id list, a one-element
 * row list and the caller's field id, then finishes with RESULT_OK.
 */
package com.garsadex.pocket.customer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.customer.adapter.BaseCustomerLineAdapter;
import com.garsadex.pocket.customer.adapter.CustomerSingleSelectAdapter;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户列表：单选
 * <p/>
 */
public class CustomerListSelectActivity extends CustmBaseSelectActivity {
    /** 用于标识业务归属 */
    private String fieldId;

    /** 是否显示已经选择的那个用户 */
    private Boolean showSelectedTag;

    /** 已经选择的客户的id */
    private Long selectedId;

    /**
     * Kept so that a later reading of the extras can update an adapter that already exists.
     */
    private CustomerSingleSelectAdapter singleSelectAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The left title item is swapped for a text view so it can show the cancel label.
        helper.replaceItem(R.id.view_title_left, new TextView(this), null);
        helper.setLeftItemResource(0, R.string.title_cancel);

    }

    @Override
    protected BaseCustomerLineAdapter createAdapter(List<CustomerLineVo> vos) {
        singleSelectAdapter = new CustomerSingleSelectAdapter(this, vos);
        // Null means the extras have not been read yet; readIntentExtras applies them to this
        // adapter in that case.
        if (showSelectedTag != null) {
            singleSelectAdapter.setShowSelection(showSelectedTag);
        }
        if (selectedId != null) {
            singleSelectAdapter.setSelectedId(selectedId);
        }
        return singleSelectAdapter;
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        Intent intent = getIntent();
        fieldId = intent.getStringExtra("select_field_id");

        showSelectedTag = intent.getBooleanExtra("extra_show_selected_tag", false);
        // Missing extras give false and 0, so without a preselection the selected id is 0.
        selectedId = intent.getLongExtra("extra_selected_id", 0);
        // When the adapter already exists, the new values are applied and the list redrawn.
        if (singleSelectAdapter != null) {
            singleSelectAdapter.setSelectedId(selectedId);
            singleSelectAdapter.setShowSelection(showSelectedTag);
            singleSelectAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
        int headerViewsCount = ((ListView) parent).getHeaderViewsCount();
        // Positions below the header count are headers and are ignored; the rest are shifted by
        // that count, e.g. with one header position 3 selects customerList entry 2.
        if (pos >= headerViewsCount) {
            Intent data = new Intent();
            data.putExtra("extra_customer_sid_selected",
                    customerList.get(pos - headerViewsCount).id);
            // The field id passed in is echoed back so the caller can tell which selection this
            // result answers.
            data.putExtra("select_field_id", fieldId);
            List<Long> returnIds = new ArrayList<Long>();
            returnIds.add(customerList.get(pos - headerViewsCount).id);
            data.putExtra("extra_customer_sids_selected",
                    (ArrayList<Long>) returnIds);
            ArrayList<CustomerLineVo> returnVos = new ArrayList<CustomerLineVo>();
            returnVos.add(customerList.get(pos - headerViewsCount));
            data.putParcelableArrayListExtra(
                    "extra_customer_vos_selected", returnVos);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    /**
     * Only delegates to the parent implementation.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
