/*
 * Shows the staff who have opened a service, passed in through the starting intent together with
 * the product. onCreate reads the extras first, then builds the views, then fills the list, so the
 * title count and the list both use the list read from the intent. The title's right button hands
 * the same product and staff list on to the purchase screen, and the left button closes the
 * screen.
 */
package com.garsadex.pocket.store.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.ActivityRouter;
import com.garsadex.pocket.store.adapter.PersonInfoAdapter;
import com.garsadex.pocket.store.entity.PersonInfo;
import com.garsadex.pocket.store.entity.Product;
import com.garsadex.pocket.ui.common.TitleBarHelper;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class KeyPayActivity extends BaseImageCacheActivity implements View.OnClickListener {

    private ListView initViews; // 展示已开通的员工列表
    private TextView emptyView; // 显示list列表为空时
    private PersonInfoAdapter adapter; // 员工列表适配器
    private ArrayList<PersonInfo> personInfos = new ArrayList<PersonInfo>(); // 开通了这种服务的人员
    private Product product;// 关于服务的信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_key_pay);
        readExtras();
        setupViews();
        updateList();

    }

    private void setupViews() {
        // size stays 0 when the extra is missing or empty, so the title is then formatted with a
        // count of 0; with three staff it is formatted with 3.
        int size = 0;
        if (CollectionUtils.isNotEmpty(personInfos)) {
            size = personInfos.size();
        }
        String topText = getString(R.string.already_opened, size);
        TitleBarHelper.create(this, R.string.already_opened, this, ImageButton.class, R.drawable.new_back_btn, TitleBarHelper.EMPTY, TextView.class, R.string.key_pay)
                .setTitle(topText);
        initViews = (ListView) findViewById(R.id.list);
        emptyView = (TextView) findViewById(R.id.try_load);
        adapter = new PersonInfoAdapter(this);
        initViews.setAdapter(adapter);
    }

    private void readExtras() {
        Intent intent = getIntent();
        personInfos = intent.getParcelableArrayListExtra("key_extra");
        product = intent.getParcelableExtra("extra_product_key");
    }

    private void updateList() {

        if (CollectionUtils.isNotEmpty(personInfos)) {
            // Sorts in place by ascending sortValue with null entries first, so the purchase
            // screen later receives the list in this order.
            Collections.sort(personInfos, new PersonInfoComparator());
            adapter.setData(personInfos);
        } else {
            // With no staff the list is hidden and the empty view shown instead; the adapter is
            // given no data.
            initViews.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.view_title_left:
            finish();
            break;
        case R.id.view_title_right:
            ActivityRouter.store.openPurchase(this, product, personInfos);
        default:
            break;
        }

    }

    private class PersonInfoComparator implements Comparator<PersonInfo> {

        @Override
        public int compare(final PersonInfo lhs, final PersonInfo rhs) {

            // Starts at 1, which is the result kept when lhs is set and rhs is null, or when
            // lhs.sortValue is the greater; for example sortValue 5 against 3 gives 1, and 3
            // against 5 gives -1.
            int result = 1;
            if (lhs == null && rhs == null) {
                result = 0;
            } else if (lhs != null) {
                if (rhs != null) {
                    if (lhs.sortValue == rhs.sortValue) {
                        result = 0;
                    } else if (lhs.sortValue <= rhs.sortValue) {
                        result = -1;
                    }
                }
            } else {
                result = -1;
            }
            return result;
        }

    }
}
