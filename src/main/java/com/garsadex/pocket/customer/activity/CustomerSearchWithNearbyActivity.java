/*
 * Customer search screen whose item tap returns the chosen customer to a caller. If the intent
 * carries a Class in "extra_activity_return_to", the result is delivered by starting that
 * activity. Otherwise it goes back through setResult with RESULT_OK. Either way the screen
 * finishes after a single tap.
 */
package com.garsadex.pocket.customer.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.utils.KeyboardUtils2;

import java.util.ArrayList;

public class CustomerSearchWithNearbyActivity extends CustomerSearchActivity {

    private Class returnActivityClass;

    @Override
    public void readExtras() {
        super.readExtras();

        returnActivityClass = (Class) getIntent().getSerializableExtra("extra_activity_return_to");
    }

    @Override
    public void initViews() {
        super.initViews();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                KeyboardUtils2.hideKeyboard(CustomerSearchWithNearbyActivity.this);

                // Adapter positions exclude list headers, so the header count is subtracted. For
                // example, with one header, tapping position 1 reads adapter item 0.
                int listViewHeaderCount = ((ListView) parent).getHeaderViewsCount();
                CustomerLineVo vo = (CustomerLineVo) adapter.getItem(position - listViewHeaderCount);

                Intent returnIntent;
                if (returnActivityClass != null) {
                    returnIntent = new Intent(CustomerSearchWithNearbyActivity.this, returnActivityClass);
                    // CLEAR_TOP with SINGLE_TOP brings back an existing instance of the target
                    // activity in the task, which then receives this intent as a new intent.
                    returnIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                } else {
                    returnIntent = new Intent();
                }
                // A missing item sends sid 0, and the list extras below are added only for a real
                // item.
                returnIntent.putExtra("extra_customer_sid_selected", vo != null ? vo.serverId : 0L);

                if (vo != null) {
                    ArrayList<Long> sids = new ArrayList<Long>();
                    sids.add(vo.serverId);
                    returnIntent.putExtra("extra_customer_sids_selected", sids);

                    ArrayList<CustomerLineVo> vos = new ArrayList<CustomerLineVo>();
                    vos.add(vo);
                    returnIntent.putParcelableArrayListExtra("extra_customer_vos_selected", vos);
                }

                if(returnActivityClass != null){
                    CustomerSearchWithNearbyActivity.this.startActivity(returnIntent);
                }else{
                    setResult(RESULT_OK, returnIntent);
                }
                finish();
            }
        });
    }
}
