/*
 * Shows a product's detail header, its picture attachments, a service-period tip and a count of
 * staff entries, and can start the submit-order screen by three routes. showProduct fills the
 * header and sizes the attachment list, and showServiceInfo sets the staff count and the tip from
 * the ServerItemInfo. Tapping the header clears the application's shared roster chooser and opens
 * a person chooser; onNewIntent then passes each new intent to sendSelectedPersons, which reads
 * the chosen contacts from that shared chooser. Tapping the staff row opens KeyPayActivity with
 * the server's persons, and a RESULT_OK result for request code 10002 also starts the submit-order
 * screen. Every order route uses the product field set by showProduct.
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

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.AppRouter;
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
 * 跟进日期提醒
 */
public class CustomerFollowTimeDetailActivity extends BaseStoreDetailActivity {
    /* 服务信息 */
    private View serviceInfoView;
    /**
     * Row whose value is the count from StoreTextHelper.countExpiring(info.persons); tapping it
     * opens KeyPayActivity.
     */
    private TextFieldView staffNumView;
    /**
     * Divider shown and hidden together with the service-period tip.
     */
    private View staffNumLineView;
    @Override
    public View createContentView() {
        View v = LayoutInflater.from(this).inflate(R.layout.store_customer_followup_time_detail_layout_activity, null);
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_main);
        storeDetailView = (StoreDetailTextView) v.findViewById(R.id.detail);

        staffNumView = (TextFieldView) v.findViewById(R.id.staff_num);
        // Limits the label to the lable_max_width2 dimension so the value keeps room on the same
        // row.
        staffNumView.getItemLabelTextView().setMaxWidth(getResources().getDimensionPixelSize(R.dimen.lable_max_width2));
        serviceInfoView = v.findViewById(R.id.service_info);
        tipView = (TextView) v.findViewById(R.id.store_period);
        staffNumLineView = v.findViewById(R.id.staff_num_line);
        // Both start hidden: showProduct reveals the header once a product arrives, and
        // showServiceInfo decides on the service section.
        serviceInfoView.setVisibility(View.GONE);
        storeDetailView.setVisibility(View.GONE);

        staffNumView.setOnClickListener(this);
        staffNumView.setTextItemLabelColor(Color.parseColor("#4FB744"));
        // Horizontal attachment strip; showProduct sets its height later, once the adapter knows
        // its layout.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        return v;
    }

    @Override
    protected void applyImMode() {
        super.applyImMode();
        // Hides the service section again after the base IM-mode handling; showServiceInfo also
        // hides it when fromIm is set.
        serviceInfoView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.staff_num:
                // Without server info or with an empty persons list the click is logged and
                // dropped; break only leaves the switch, so super.onClick below still runs.
                if (serverItemInfo == null || !CollectionUtils.isNotEmpty(serverItemInfo.persons)) {
                    AppLogger.warn("BaseStoreDetailActivity","数据不合法");
                    break;
                }
                // putParcelableArrayListExtra takes an ArrayList, so the persons are placed into
                // one before sending.
                ArrayList<PersonInfo> data = new ArrayList<>();
                data.addAll(serverItemInfo.persons);
                Intent intent = new Intent(CustomerFollowTimeDetailActivity.this, KeyPayActivity.class);
                intent.putParcelableArrayListExtra("key_extra",data);
                intent.putExtra("extra_product_key",product);
                startActivity(intent);
                break;
            default:
                break;
        }
        // Runs for every click, staff_num included, after the local handling.
        super.onClick(v);
    }

    @Override
    public int getLayoutResId() {
        // Returns a string resource (the staff service detail title), not a layout id.
        return R.string.staff_service_detail;
    }

    @Override
    public void initSubviews() {
        // Relies on createContentView having already set recyclerView.
        adapter = new AttachmentGridAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Each intent delivered to this running activity is checked for a person selection.
        sendSelectedPersons(intent);
    }

    /**
     * Acts only when has_choose_type is 1; a missing extra reads as 0 and does nothing. The
     * contacts come from the shared roster chooser, not from the intent, and each non-null contact
     * becomes a PersonInfo whose personId is its serverId. Example: three selected contacts, one
     * of them null, give two PersonInfo entries and the submit-order screen opens with them.
     */
    public void sendSelectedPersons(Intent data) {
        int selectedType = data.getIntExtra("has_choose_type", 0);
        if (selectedType == 1) {
            List<Contact> contacts = new ArrayList<>();
            contacts.addAll(MoaApplication.getInstance2().getRosterChooser().getSelectedContacts());
            if (CollectionUtils.isNotEmpty(contacts)) {
                ArrayList<PersonInfo> selectedData = new ArrayList<>();
                for (Contact contact : contacts) {
                    if (contact != null) {
                        PersonInfo data1 = new PersonInfo();
                        data1.personId = contact.serverId;
                        data1.contact = contact;
                        selectedData.add(data1);
                    }
                }
                // selectedData cannot be null here; the size check stops an order with no persons,
                // e.g. when every contact was null.
                if (selectedData != null && selectedData.size() > 0) {
                    AppRouter.StoreIntents.startSubmitOrder(this, product, selectedData, returnWhenBoughtClass);
                }
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 10002 counts; the persons are read under "key_extra",
        // the same key used when sending them to KeyPayActivity. A missing or empty list starts
        // nothing.
        if (Activity.RESULT_OK == resultCode && 10002 == requestCode) {
            if (data != null) {
                ArrayList<PersonInfo> extra = data.getParcelableArrayListExtra("key_extra");
                if (extra != null && extra.size() > 0) {
                    AppRouter.StoreIntents.startSubmitOrder(this, product, extra, returnWhenBoughtClass);
                }
            }
        }
    }

    /**
     * 显示商品信息
     */
    @Override
    public void showProduct(Product product, boolean cancelSent) {
        // A null product changes nothing, so the header stays hidden.
        if (product != null) {
            this.product = product;
            storeDetailView.setStoreIcon(product.getLogo());
            storeDetailView.setVisibility(View.VISIBLE);
            storeDetailView.setStoreTxt(product.name);
            storeDetailView.setStoreDetail(product.descD);
            // Default yearly price text; periodTimeType "1" or "2" replaces it below, and any
            // other value keeps it.
            storeDetailView.setStorePriceValue(getString(R.string.price_of_year,
                    StoreTextHelper.formatYuanAmount(product.price),
                    StoreFormatUtils.getPeriodTimeText(this.product.attrMap)));
            // The chooser and its parameters are reset before opening, so a previous selection
            // does not reach sendSelectedPersons.
            storeDetailView.setClickListener(new OnViewClickCallback() {
                @Override
                public void onClick(View v) {
                    MoaApplication.getInstance2().getRosterChooser().clear();
                    ChooserParamHolder.resetAll();
                    ChooserParamHolder.ChooserParamBuilder builder = new ChooserParamHolder.ChooserParamBuilder();
                    builder.setChooseType(ChooserType.TYPE_CHOOSE_PERSON_NORMAL)
                            .setMaxNum(0)
                            .setChoiceMode(false)
                            .setEnabled(false)
                            .setActivity(CustomerFollowTimeDetailActivity.this)
                            .setConfirmRequired(false)
                            .setSelectionType(ContactCheckState.TYPE_DISABLE)
                            .setTitle(getString(R.string.customer_store_add_member));

                    Intent intent = new Intent(CustomerFollowTimeDetailActivity.this, CommonChooseActivity.class);
                    intent.putExtra("choose_param", builder.build());
                    intent.putExtra("animType", true);
                    startActivity(intent);
                }
            });
            // this.product was assigned just above; the check mainly guards a null attribute map.
            if (this.product != null && this.product.getAttrMap() != null) {
                String format = this.product.attrMap.get("periodTimeType");
                // "1" picks the staff per-year text, "2" the staff per-month text; both use the
                // same amount and period text.
                if ("1".equals(format)) {
                    storeDetailView.setStorePriceValue(getString(R.string.staff_price_of_year,
                            StoreTextHelper.formatYuanAmount(product.price),
                            StoreFormatUtils.getPeriodTimeText(this.product.attrMap)));
                } else if ("2".equals(format)) {
                    storeDetailView.setStorePriceValue(getString(R.string.staff_price_of_month,
                            StoreTextHelper.formatYuanAmount(product.price),
                            StoreFormatUtils.getPeriodTimeText(this.product.attrMap)));
                }
            }

            // Attachments are set before isHorizontalLayout is read, so the height matches the
            // current pictures.
            adapter.setAttachments(getPictureAttachments(product));
            // The cast assumes the list sits in a LinearLayout; any other parent throws
            // ClassCastException.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            if (adapter.isHorizontalLayout() ){
                params.height = getResources().getDimensionPixelSize(R.dimen.store_image_horizontal);
            }else {
                params.height = getResources().getDimensionPixelSize(R.dimen.store_image_vertical);
            }
            recyclerView.setLayoutParams(params);
        }
    }


    @Override
    public void showServiceInfo(ServerItemInfo info) {
        // Stays 0 when info is null, which later hides the service section.
        int staffNum = 0;
        if (info != null) {
            staffNum = StoreTextHelper.countExpiring(info.persons);
            // Start of the current day: the current time is formatted as a date, " 00:00:00" is
            // appended and the result is parsed back. If parsing fails, the value stays 0 and any
            // positive endTime counts as active.
            long serverTime = 0;
            try {
                serverTime = TimeUtils.parseToMillis(TimeUtils.formatTime(
                        ApplicationUtils.getCurrentTime(), TimeUtils.DATE_FORMAT) + " 00:00:00");
            } catch (ParseException e) {
                e.printStackTrace();
            }
            AppLogger.warn("BaseStoreDetailActivity", "endTIme:" + info.endTime + " server time:" + serverTime);
            // Example: an endTime at noon today is later than today's midnight, so the tip and
            // divider show; an endTime of yesterday hides both.
            if (info.endTime > serverTime) {
                tipView.setText(getString(R.string.buy_service_period,
                        TimeUtils.formatTime(info.endTime, TimeUtils.DATE_FORMAT)));
                tipView.setVisibility(View.VISIBLE);
                staffNumLineView.setVisibility(View.VISIBLE);
            } else {
                tipView.setVisibility(View.GONE);
                staffNumLineView.setVisibility(View.GONE);
            }
        } else {
            AppLogger.warn("BaseStoreDetailActivity", "data is null");
            tipView.setVisibility(View.GONE);
            staffNumLineView.setVisibility(View.GONE);
        }
        // Value is the count followed by the people string, e.g. 3 followed by that text.
        staffNumView.setTextItemValue(staffNum + getString(R.string.people));
        // The section shows only when at least one person is counted; the fromIm check below
        // overrides this to hidden.
        serviceInfoView.setVisibility(staffNum <= 0 ? View.GONE : View.VISIBLE);
        if (fromIm) {
            serviceInfoView.setVisibility(View.GONE);
        }

    }
}
