/*
 * Shows a store product and the buyer's current service for it, and starts an order for chosen
 * staff. createContentView inflates the layout and hides the detail and service sections until
 * showProduct and showServiceInfo fill them in. Tapping the detail view opens CommonChooseActivity
 * with fresh chooser parameters. handleChooseTypeIntent, called from onNewIntent, reads the picked
 * contacts from the application-wide roster chooser, wraps them as PersonInfo and passes them to
 * the submit-order route. Tapping the staff count opens KeyPayActivity with the loaded service
 * items. onActivityResult sends any person list from an OK result for request 10002 to the same
 * route.
 */
package com.garsadex.pocket.store.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserType;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.roster.activity.chooser.ContactCheckState;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.store.adapter.AttachmentGridAdapter;
import com.garsadex.pocket.store.activity.order.KeyPayActivity;
import com.garsadex.pocket.store.callback.OnViewClickCallback;
import com.garsadex.pocket.store.dialog.StoreFormatUtils;
import com.garsadex.pocket.store.dialog.StoreTextHelper;
import com.garsadex.pocket.store.entity.PersonInfo;
import com.garsadex.pocket.store.entity.Product;
import com.garsadex.pocket.store.entity.ServerItemInfo;
import com.garsadex.pocket.store.widget.StoreDetailTextView;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workflow.widget.TextFieldView;
import com.garsadex.procuratorate.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * 周边客户商城详情
 *
 */
public class NearbyCustomersStoreDetailActivity extends BaseStoreDetailActivity implements View.OnClickListener {

    /**
     * Block holding the available-staff count; showServiceInfo shows it only when that count is
     * positive and fromIm is false.
     */
    private View serviceInfoView;//服务信息
    private TextFieldView staffNumView; //可用员工数
    /**
     * Divider shown and hidden together with the service-period tip.
     */
    private View staffNumLine;


    @Override
    public int getLayoutResId() {
        return R.string.staff_service_detail;
    }

    @Override
    public View createContentView() {
        View view = LayoutInflater.from(this).inflate(R.layout.store_customer_detail_activity, null);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_main);
        storeDetailView = (StoreDetailTextView) view.findViewById(R.id.detail);
        staffNumView = (TextFieldView) view.findViewById(R.id.staff_num);
        staffNumView.getItemLabelTextView().setMaxWidth(getResources().getDimensionPixelSize(R.dimen.lable_max_width2));
        serviceInfoView = view.findViewById(R.id.service_info);
        tipView = (TextView) view.findViewById(R.id.store_period); //期限 xxxx-xx-xx 到期
        staffNumLine = view.findViewById(R.id.staff_num_line);


        // Both stay hidden until showProduct or showServiceInfo receives data.
        serviceInfoView.setVisibility(View.GONE);
        storeDetailView.setVisibility(View.GONE);

        staffNumView.setOnClickListener(this);
        staffNumView.setTextItemLabelColor(Color.parseColor("#4FB744"));

        // Horizontal strip for product pictures; showProduct sets its height.
        recyclerView.setLayoutManager(new LinearLayoutManager(NearbyCustomersStoreDetailActivity.this, LinearLayoutManager.HORIZONTAL, false));
        return view;
    }

    @Override
    public void initSubviews() {
        adapter = new AttachmentGridAdapter(this);
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void showProduct(Product product, boolean isHot) {
        if (product != null) {
            // Stored in the shared field so the chooser callback, the staff-count click and order
            // submission all use this product.
            this.product = product;
            storeDetailView.setStoreIcon(product.getLogo());
            storeDetailView.setVisibility(View.VISIBLE);
            storeDetailView.setStoreTxt(product.name);
            storeDetailView.setStoreDetail(product.descD);
            // Default price text; it is replaced below when periodTimeType is "1" or "2" and stays
            // for any other or missing value.
            storeDetailView.setStorePriceValue(getString(R.string.price_of_year,
                    StoreTextHelper.formatYuanAmount(product.price), StoreFormatUtils.getPeriodTimeText(this.product.attrMap)));

            OnViewClickCallback onClickCallback = new OnViewClickCallback() {
                @Override
                public void onClick(View v) {
                    //进入选择员工

                    MoaApplication.getInstance2().getRosterChooser().clear();
                    ChooserParamHolder.resetAll();
                    ChooserParamHolder.Builder builder = new ChooserParamHolder.Builder();
                    builder.setChooseType(ChooserType.TYPE_CHOOSE_PERSON_NORMAL)
                            .setMaxNum(0)
                            .setChoiceMode(false)
                            .setEnabled(false)
                            .setActivity(NearbyCustomersStoreDetailActivity.this)
                            .setConfirmRequired(false)
                            .setSelectionType(ContactCheckState.TYPE_DISABLE)
                            .setTitle(getString(R.string.customer_store_add_member));
                    // The chooser's parameters travel in the choose_param extra;
                    // handleChooseTypeIntent reads the selection when a new intent arrives.
                    Intent i = new Intent(NearbyCustomersStoreDetailActivity.this, CommonChooseActivity.class);

                    i.putExtra("choose_param", builder.build());
                    i.putExtra("animType", true);
                    startActivity(i);

                }
            };
            storeDetailView.setClickListener(onClickCallback);


            if (this.product != null && this.product.getAttrMap() != null) {
                String periodTimeType = this.product.attrMap.get("periodTimeType");
                if ("1".equals(periodTimeType)) { //按年
                    storeDetailView.setStorePriceValue(getString(R.string.staff_price_of_year,
                            StoreTextHelper.formatYuanAmount(product.price), StoreFormatUtils.getPeriodTimeText(this.product.attrMap)));
                } else if ("2".equals(periodTimeType)) { //按月
                    storeDetailView.setStorePriceValue(getString(R.string.staff_price_of_month,
                            StoreTextHelper.formatYuanAmount(product.price), StoreFormatUtils.getPeriodTimeText(this.product.attrMap)));
                }
            }

            adapter.setAttachments(getPictureAttachments(product));
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            // Picture strip height depends on whether the adapter lays the attachments out
            // horizontally.
            if (adapter.isHorizontalLayout()) {
                params.height = getResources().getDimensionPixelSize(R.dimen.store_image_horizontal);
            } else {
                params.height = getResources().getDimensionPixelSize(R.dimen.store_image_vertical);
            }
            recyclerView.setLayoutParams(params);
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleChooseTypeIntent(intent);
    }

    /**
     * 处理来自选择界面的结果
     */
    public void handleChooseTypeIntent(Intent intent) {
        // Only intents whose has_choose_type extra is 1 carry a selection; a missing extra
        // defaults to 0 and is ignored.
        int type = intent.getIntExtra("has_choose_type", 0);
        if (type == 1) {
            List<Contact> mSelected = new ArrayList<>();
            // Copies the selection into a new list, so later clearing of the shared chooser does
            // not empty it.
            mSelected.addAll(MoaApplication.getInstance2().getRosterChooser().getSelected());

            if (CollectionUtils.isNotEmpty(mSelected)) {
                ArrayList<PersonInfo> personInfos = new ArrayList<PersonInfo>();
                for (Contact ct : mSelected) {
                    // Null contacts are skipped; each PersonInfo keeps the contact and its server
                    // id.
                    if (ct != null) {
                        PersonInfo pi = new PersonInfo();
                        pi.personId = ct.serverId;
                        pi.contact = ct;
                        personInfos.add(pi);
                    }
                }

                // The order starts only when at least one contact was converted.
                if (personInfos != null && personInfos.size() > 0) {
                    AppRouter.StoreIntents.startSubmitOrder(NearbyCustomersStoreDetailActivity.this, product, personInfos, returnWhenBoughtClass);
                }
            }
        }
    }


    @Override
    public void showServiceInfo(ServerItemInfo data) {
        // Stays 0 when data is null, so the staff count reads zero and the service block is
        // hidden.
        int count = 0;
        if (data != null) {
            count = StoreTextHelper.countExpiring(data.items);
            long serverTime = 0;
            try {
                // Midnight of the current day: the time is formatted to a date and parsed back
                // with 00:00:00. If parsing fails serverTime stays 0, so any positive endTime
                // counts as not yet ended.
                serverTime = TimeUtils.parseDateTime(TimeUtils.formatTime(ApplicationUtils.getCurrentTime(), TimeUtils.DATE_FORMAT) + " 00:00:00");
            } catch (ParseException e) {
                e.printStackTrace();
            }
            AppLogger.info("BaseStoreDetailActivity", "endTIme:" + data.endTime + " server time:" + serverTime);
            // A service ending after today's midnight shows its end date and the divider;
            // otherwise both are hidden.
            if (data.endTime > serverTime) {
                tipView.setText(getString(R.string.buy_service_period, TimeUtils.formatTime(data.endTime, TimeUtils.DATE_FORMAT)));
                tipView.setVisibility(View.VISIBLE);
                staffNumLine.setVisibility(View.VISIBLE);
            } else {
                tipView.setVisibility(View.GONE);
                staffNumLine.setVisibility(View.GONE);
            }
        } else {
            AppLogger.info("BaseStoreDetailActivity", "data is null");
            tipView.setVisibility(View.GONE);
            staffNumLine.setVisibility(View.GONE);
        }

        //当前可用员工数
        staffNumView.setTextItemValue(count + getString(R.string.people));
        //服务期限显示条件是可用员工数大于0并且服务期限大于当前时间
        serviceInfoView.setVisibility(count <= 0 ? View.GONE : View.VISIBLE);
        // fromIm hides the service block whatever the count.
        if (fromIm) {
            serviceInfoView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.staff_num: {
                // Opens KeyPayActivity only once service items have been loaded; otherwise it just
                // logs.
                if (serverItemInfo != null && CollectionUtils.isNotEmpty(serverItemInfo.items)) {
                    // Items are copied into an ArrayList because putParcelableArrayListExtra takes
                    // that type.
                    ArrayList datas = new ArrayList<>();
                    datas.addAll(serverItemInfo.items);

                    Intent intent = new Intent(this, KeyPayActivity.class);
                    intent.putParcelableArrayListExtra("key_extra", datas);
                    intent.putExtra("extra_product_key", product);
                    startActivity(intent);
                } else {
                    AppLogger.info("BaseStoreDetailActivity", "数据不合法");
                }
                break;
            }
        }
        // Runs for every view id, including staff_num, so the base class still handles its own
        // clicks.
        super.onClick(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Needs RESULT_OK, request code 10002 and non-null data; a missing or empty key_extra list
        // starts nothing.
        if (resultCode == Activity.RESULT_OK
                && 10002 == requestCode
                && data != null) {
            ArrayList<PersonInfo> personInfos = data.getParcelableArrayListExtra("key_extra");
            if (personInfos != null && personInfos.size() > 0) {
                AppRouter.StoreIntents.startSubmitOrder(NearbyCustomersStoreDetailActivity.this, product, personInfos, returnWhenBoughtClass);
            }
        }
    }
}
