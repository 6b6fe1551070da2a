/*
 * Detail screen for a service sold per staff member. It shows the product card with a
 * period-dependent price, a scrolling list of product pictures, and the service's current staff
 * count and end date. Tapping the product card opens the contact chooser. The selection comes back
 * through onNewIntent, where handleChooseResult wraps the chosen contacts as PersonInfo and starts
 * the submit-order flow. Tapping the staff count opens KeyPayActivity with the current persons. A
 * result carrying persons under request code 10002 also leads to submit order. The fields
 * recyclerView, adapter, product, serverItemInfo, tipView, fromIm and returnWhenBoughtClass are
 * inherited and shared with the parent's loading logic.
 */
package com.garsadex.pocket.store.activity;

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
import com.garsadex.pocket.store.activity.order.KeyPayActivity;
import com.garsadex.pocket.store.adapter.AttachmentGridAdapter;
import com.garsadex.pocket.store.callback.OnViewClickCallback;
import com.garsadex.pocket.store.entity.PersonInfo;
import com.garsadex.pocket.store.entity.Product;
import com.garsadex.pocket.store.entity.ServerItemInfo;
import com.garsadex.pocket.store.dialog.StoreFormatUtils;
import com.garsadex.pocket.store.dialog.StoreTextHelper;
import com.garsadex.pocket.store.widget.StoreDetailTextView;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workflow.widget.TextFieldView;
import com.garsadex.procuratorate.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * 客户分析服务详情界面
 */
public class CustomerAnalysisStoreDetailActivity extends BaseStoreDetailActivity implements View.OnClickListener {
    /**
     * Shows the staff count; tapping it opens KeyPayActivity.
     */
    private TextFieldView staffNumField;
    /**
     * Hidden until showServiceInfo finds at least one counted person outside the IM entry.
     */
    private View serviceInfoView;
    private View staffNumLine;//人数输入框的分隔线

    @Override
    public int getLayoutResId() {
        return R.string.staff_service_detail;
    }

    @Override
    public View createContentView() {
        // Both the service block and the detail card start hidden; showProduct and showServiceInfo
        // reveal them once data arrives.
        View view = LayoutInflater.from(this).inflate(R.layout.store_customer_detail_activity, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_main);
        storeDetailView = (StoreDetailTextView) view.findViewById(R.id.detail);
        staffNumField = (TextFieldView) view.findViewById(R.id.staff_num);
        staffNumField.getItemLabelTextView().setMaxWidth(getResources()
                .getDimensionPixelSize(R.dimen.lable_max_width2));
        serviceInfoView = view.findViewById(R.id.service_info);
        tipView = (TextView) view.findViewById(R.id.store_period);
        staffNumLine = view.findViewById(R.id.staff_num_line);

        serviceInfoView.setVisibility(View.GONE);
        storeDetailView.setVisibility(View.GONE);

        staffNumField.setOnClickListener(this);
        staffNumField.setTextItemLabelColor(Color.parseColor("#4FB744"));

        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager
                .HORIZONTAL, false);
        recyclerView.setLayoutManager(manager);

        return view;
    }

    @Override
    public void initSubviews() {
        // Relies on recyclerView having been assigned in createContentView.
        adapter = new AttachmentGridAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void showProduct(final Product product, boolean isActon) {
        if (product != null) {
            this.product = product;

            storeDetailView.setStoreIcon(product.getLogo());
            storeDetailView.setVisibility(View.VISIBLE);
            storeDetailView.setStoreTxt(product.name);
            storeDetailView.setStoreDetail(product.descD);
            storeDetailView.setStorePriceValue(getString(R
                            .string.price_of_year,
                    StoreTextHelper
                            .formatYuanAmount(product.price),
                    StoreFormatUtils.getPeriodTimeText(this.product.attrMap)));
            storeDetailView.setClickListener(new OnViewClickCallback() {
                @Override
                public void onClick(View v) {
                    //选择要添加的成员
                    MoaApplication.getInstance2().getRosterChooser().clear();
                    ChooserParamHolder.resetAll();
                    ChooserParamHolder.ChooserParamBuilder paramBuilder = new ChooserParamHolder.ChooserParamBuilder();
                    paramBuilder.setChooseType(ChooserType.TYPE_CHOOSE_PERSON_NORMAL)
                            .setMode(0)
                            .setCanChooseSelf(false)
                            .setSingleChoice(false)
                            .setActivity(CustomerAnalysisStoreDetailActivity.this)
                            .setShowDepartment(false)
                            .setSelectionType(ContactCheckState.TYPE_DISABLE)
                            .setTitle(getString(R.string.customer_store_add_member));
                    Intent intent = new Intent(CustomerAnalysisStoreDetailActivity.this, CommonChooseActivity.class);
                    intent.putExtra("choose_param", paramBuilder.build());
                    intent.putExtra("animType", true);
                    startActivity(intent);
                }
            });

            if (this.product != null && this.product.getAttrMap() != null) {
                String store_time = this.product.attrMap.get("periodTimeType");
                if ("1".equals(store_time)) {
                    storeDetailView.setStorePriceValue(getString(R.string.staff_price_of_year,
                            StoreTextHelper.formatYuanAmount(product.price),
                            StoreFormatUtils.getPeriodTimeText(this.product.attrMap)));
                } else if ("2".equals(store_time)) {
                    storeDetailView.setStorePriceValue(getString(R.string
                                    .staff_price_of_month,
                            StoreTextHelper
                                    .formatYuanAmount(product.price),
                            StoreFormatUtils.getPeriodTimeText(this.product.attrMap)));
                }
            }

            // The list height follows the adapter's orientation: horizontal pictures use
            // store_image_horizontal and vertical ones use store_image_vertical.
            adapter.setAttachments(getPictureAttachments(product));
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            if (adapter.isHorizontalLayout()) {
                layoutParams.height = getResources().getDimensionPixelSize(R.dimen.store_image_horizontal);
            } else {
                layoutParams.height = getResources().getDimensionPixelSize(R.dimen.store_image_vertical);
            }

            recyclerView.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleChooseResult(intent);
    }

    /**
     * Acts only when has_choose_type is 1; a missing extra reads as 0 and is ignored. Selected
     * contacts are copied from the shared chooser, null entries are skipped and each personId is
     * taken from serverId. The order starts only if at least one person remains.
     */
    public void handleChooseResult(Intent intent) {
        if (intent.getIntExtra("has_choose_type", 0) == 1) {
            List<Contact> contacts = new ArrayList<Contact>();
            contacts.addAll(MoaApplication.getInstance2().getRosterChooser().getSelectedContacts());
            if (CollectionUtils.isNotEmpty(contacts)) {
                ArrayList<PersonInfo> contactList = new ArrayList<PersonInfo>();
                for (Contact contact : contacts) {
                    if (contact != null) {
                        PersonInfo personInfo = new PersonInfo();
                        personInfo.personId = contact.serverId;
                        personInfo.contact = contact;
                        contactList.add(personInfo);
                    }
                }
                if (contactList != null && contactList.size() > 0) {
                    AppRouter.StoreIntents.startSubmitOrder(this, this.product, contactList, returnWhenBoughtClass);
                }
            }
        }
    }

    /**
     * staff_num comes from StoreTextHelper.countExpiring over the service's persons and stays 0
     * when info is null.
     */
    @Override
    public void showServiceInfo(ServerItemInfo info) {
        int staff_num = 0;

        if (info != null) {
            staff_num = StoreTextHelper.countExpiring(info.persons);

            long endTime = info.endTime;

            long serverTime = 0;
            try {
                // Compares against midnight of the current day. The current time is formatted to a
                // date, " 00:00:00" is appended and the result is parsed back. A service ending
                // any time later than today's midnight shows the tip with its end date. If parsing
                // fails, serverTime stays 0, so any positive endTime shows the tip.
                serverTime = TimeUtils.parseToMillis(
                        TimeUtils.formatTime(
                                ApplicationUtils
                                        .getCurrentTime(),
                                TimeUtils.DATE_PATTERN)
                                + " 00:00:00");
            } catch (ParseException e) {
                e.printStackTrace();
            }

            AppLogger.info("BaseStoreDetailActivity", "endTIme:" + endTime
                    + " server time:" + serverTime);

            if (endTime > serverTime) {
                tipView.setText(getString(R.string
                                .buy_service_period,
                        TimeUtils.formatTime(info.endTime,
                                TimeUtils.DATE_PATTERN)));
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

        // The count is always written, even when it is 0 and the block is hidden.
        staffNumField.setTextItemValue(staff_num + getString(R.string.people));

        serviceInfoView.setVisibility(staff_num <= 0 ? View.GONE : View.VISIBLE);
        if (fromIm) {
            // 来自IM时不显示服务信息
            serviceInfoView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Opens KeyPayActivity only when persons exist, passing a copy of them and the product.
        // super.onClick then runs for every view, including staff_num.
        switch (v.getId()) {
            case R.id.staff_num:
                if (serverItemInfo != null && CollectionUtils.isNotEmpty(serverItemInfo.persons)) {
                    ArrayList<PersonInfo> contacts = new ArrayList<PersonInfo>();
                    contacts.addAll(serverItemInfo.persons);

                    Intent intent = new Intent(this, KeyPayActivity.class);
                    intent.putParcelableArrayListExtra("key_extra", contacts);
                    intent.putExtra("extra_product_key", product);
                    startActivity(intent);
                } else {
                    AppLogger.info("BaseStoreDetailActivity", "数据不合法");
                }
                break;
        }
        super.onClick(v);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK for request 10002 with a non-empty PersonInfo list under key_extra starts
        // submit order for those persons. Any other result is ignored.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (10002 == requestCode && data != null) {
                ArrayList<PersonInfo> array = data.getParcelableArrayListExtra("key_extra");
                if (array != null && array.size() > 0) {
                    AppRouter.StoreIntents.startSubmitOrder(this, this.product, array, returnWhenBoughtClass);
                }
            }
        }
    }
}
