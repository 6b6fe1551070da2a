/*
 * Lists the people passed in the intent, sorted by end time, and lets the user go on to submit an
 * order for them. onCreate reads the person list and the product from the intent. It then builds a
 * title bar whose centre text shows the person count. Last, it sorts the list into the adapter, or
 * shows the placeholder view when the list is empty or absent. The right title button hands the
 * same product and list to the order submission screen.
 */
package com.garsadex.pocket.store.activity.order;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.store.adapter.PayAdapter;
import com.garsadex.pocket.store.entity.PersonInfo;
import com.garsadex.pocket.store.entity.Product;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class KeyPayActivity extends BaseImageCacheActivity implements View.OnClickListener {
    private TextView tryLoadView;
    private ListView listView;
    private PayAdapter adapter;
    private ArrayList<PersonInfo> persons = new ArrayList<PersonInfo>();
    private Product product;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_key_pay);
        // readIntent must run before initViews, which counts persons for the title text.
        readIntent();
        initViews();
        showPersons();
    }

    private void initViews() {
        int submitNum = -1;
        // A null or empty list counts as zero in the title.
        if (CollectionUtils.isNotEmpty(persons)){
            submitNum = persons.size();
        } else {
            submitNum = 0;
        }
        TitleBar titleBar = TitleBar.create(this, this, this, this
                , R.string.already_opened, this, ImageButton.class, R.drawable.new_back_btn
                , TitleBar.LEFT_MARKER, TextView.class, R.string.key_pay);
        titleBar.setCenterTextValue(getString(R.string.already_opened, submitNum));
        listView = (ListView) findViewById(R.id.list);
        tryLoadView = (TextView) findViewById(R.id.try_load);
        adapter = new PayAdapter(KeyPayActivity.this);
        listView.setAdapter(adapter);
    }

    private void readIntent() {
        // Replaces the initial empty list and leaves persons null when the extra is absent.
        persons = getIntent().getParcelableArrayListExtra("key_extra");
        product = (Product) getIntent().getParcelableExtra("extra_product_key");
    }

    private void showPersons() {
        if (CollectionUtils.isNotEmpty(persons)) {
            // Sorting is done in place, so the list later sent to the order screen is in this
            // order too.
            Collections.sort(persons, new PersonComparator());
            adapter.appendPersons(persons);
        } else {
            listView.setVisibility(View.GONE);
            tryLoadView.setVisibility(View.VISIBLE);
        }
    }

    // nulls first, then ascending by end time
    private class PersonComparator implements Comparator<PersonInfo> {

        @Override
        public int compare(PersonInfo personInfo, PersonInfo personInfo2) {
            return compareInfo(personInfo, personInfo2);
        }

        /**
         * Example: end times 5 and 9 give -1, while 9 and 5 fall through to the initial 1. A null
         * first argument gives -1, and a null second argument keeps 1.
         */
        public int compareInfo(PersonInfo personInfo, PersonInfo personInfo2) {
            int result = 1;
            if (personInfo == null && personInfo2 == null) {
                result = 0;
            } else if (personInfo != null && personInfo2 != null) {
                if (personInfo.endTime == personInfo2.endTime) {
                    result = 0;
                } else if (personInfo.endTime <= personInfo2.endTime) {
                    result = -1;
                }
            } else if (personInfo == null) {
                result = -1;
            }
            return result;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_title_left:
                finish();
                break;
            case R.id.view_title_right:
                // Forwards the product and the sorted persons from the intent, with null as the
                // last argument.
                AppRouter.StoreIntents.startSubmitOrder(this, product,persons, null);
                break;
            default:
                break;
        }
    }
}
