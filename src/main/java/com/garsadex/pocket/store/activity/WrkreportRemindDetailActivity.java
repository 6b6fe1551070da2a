/*
 * Shows the store detail page for the work-report reminder service, which is bought per person. A
 * tap on the product card clears the shared roster chooser and opens a single-person picker. The
 * picked contact comes back through onNewIntent, handleChooseIntent turns it into a PersonInfo
 * list, and an order is started. showServiceInfo shows how many people
 * StoreTextHelper.countExpiring counts. A tap on that row opens KeyPayActivity with the people
 * from the inherited serverItemInfo.
 */
package com.garsadex.pocket.store.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserType;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.roster.activity.chooser.ContactCheckState;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.salesopp.MoneyFormatter;
import com.garsadex.pocket.store.activity.order.KeyPayActivity;
import com.garsadex.pocket.store.adapter.AttachmentGridAdapter;
import com.garsadex.pocket.store.callback.OnViewClickCallback;
import com.garsadex.pocket.store.dialog.StoreTextHelper;
import com.garsadex.pocket.store.entity.PersonInfo;
import com.garsadex.pocket.store.entity.Product;
import com.garsadex.pocket.store.entity.ServerItemInfo;
import com.garsadex.pocket.store.widget.StoreDetailTextView;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作报告提醒商品详情页
 */
public class WrkreportRemindDetailActivity extends BaseStoreDetailActivity {

    private TextImageNormalForm membersForm;
    private LinearLayout serviceInfoLayout;

    @Override
    public View createContentView() {
        View v = LayoutInflater.from(this).inflate(R.layout.store_wrkreport_remind_detail_activity, null);
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_main);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        storeDetailView = (StoreDetailTextView) v.findViewById(R.id.detail);
        storeDetailView.setVisibility(View.GONE);
        serviceInfoLayout = (LinearLayout) v.findViewById(R.id.service_info);
        membersForm = (TextImageNormalForm) v.findViewById(R.id.tinf_members_who_bought);
        // This activity's onClick handles taps on this row.
        membersForm.setOnClickListener(this);
        return v;
    }

    @Override
    public int getLayoutResId() {
        return R.string.staff_service_detail;
    }

    @Override
    public void initSubviews() {
        adapter = new AttachmentGridAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The chooser started from the product card hands its result back through this path.
        handleChooseIntent(intent);
    }

    /**
     * 购买 选人
     */
    public void handleChooseIntent(final Intent intent) {
        // Only type 1 starts an order. A missing or other value does nothing.
        int type = intent.getIntExtra("has_choose_type", 0);
        if (type == 1) {
            List<Contact> contacts = new ArrayList<Contact>();
            // Copies the shared chooser's selection, which the product-card click clears before
            // each pick, so contacts from earlier picks are not carried over.
            contacts.addAll(MoaApplication.getInstance2().getRosterChooser().getSelectedContacts());
            if (CollectionUtils.isNotEmpty(contacts)) {
                ArrayList<PersonInfo> infos = new ArrayList<PersonInfo>();
                for (Contact contact : contacts) {
                    // Null contacts are skipped, and each remaining contact gives its serverId as
                    // personId.
                    if (contact != null) {
                        PersonInfo info = new PersonInfo();
                        info.personId = contact.serverId;
                        info.contact = contact;
                        infos.add(info);
                    }
                }
                // Starts an order only when at least one usable contact is left. It uses the
                // product last shown and returnWhenBoughtClass.
                if (infos != null && infos.size() > 0) {
                    AppRouter.StoreIntents.startSubmitOrder(this, product, infos, returnWhenBoughtClass);
                }
            }
        }
    }

    @Override
    public void showProduct(Product product, boolean isAdmin) {
        if (product != null) {
            this.product = product;
            storeDetailView.setStoreIcon(product.getLogo());
            storeDetailView.setVisibility(View.VISIBLE);
            storeDetailView.setStoreTxt(product.name);
            storeDetailView.setStoreDetail(product.descD);
            int numHaveBought = product.getPeriodTimeNum();
            if (numHaveBought != 1) {
                String.valueOf(product.getPeriodTimeNum());
            }
            // The price is divided by 100.0 before formatting, so a price of 1990 passes 19.9 to
            // MoneyFormatter with 2 as the second argument. The suffix from StoreTextHelper is
            // then appended.
            storeDetailView.setStorePriceValue(getString(R.string.the_price_is) + MoneyFormatter.format(product.price / 100.0, 2) + StoreTextHelper.getPriceSuffix(product, this));
            storeDetailView.setClickListener(new OnViewClickCallback() {

                @Override
                public void onClick(View v) {
                    // Resets the shared chooser state and the parameter holder, so this pick
                    // starts empty.
                    MoaApplication.getInstance2().getRosterChooser().clear();
                    ChooserParamHolder.resetAll();
                    ChooserParamHolder.Builder builder = new ChooserParamHolder.Builder();
                    // Configures a picker for one person only, without groups or the current user,
                    // with the TYPE_DISABLE check state.
                    builder.setChooseType(ChooserType.TYPE_CHOOSE_PERSON_NORMAL)
                            .setMode(0)
                            .setShowGroups(false)
                            .setMultiChoice(false).setActivity(WrkreportRemindDetailActivity.this).setShowSelf(false)
                            .setSelectionType(ContactCheckState.TYPE_DISABLE)
                            .setTitle(WrkreportRemindDetailActivity.this.getString(R.string.customer_store_add_member));
                    Intent i = new Intent(WrkreportRemindDetailActivity.this, CommonChooseActivity.class);
                    i.putExtra("choose_param", builder.build());
                    i.putExtra("animType", true);
                    // Started without a request code, so the result is expected through
                    // onNewIntent rather than onActivityResult.
                    startActivity(i);
                }
            });
            adapter.setAttachments(getPictureAttachments(product));
            LinearLayout.LayoutParams rlp = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            if (adapter.isHorizontalLayout()) {
                rlp.height = getResources().getDimensionPixelSize(R.dimen.store_image_horizontal);
            } else {
                rlp.height = getResources().getDimensionPixelSize(R.dimen.store_image_vertical);
            }
            recyclerView.setLayoutParams(rlp);
        }
    }

    @Override
    public void showServiceInfo(ServerItemInfo info) {
        int size = 0;
        if (info != null) {
            // Stays 0 when info is null, so the row then shows 0 people and is hidden.
            size = StoreTextHelper.countExpiring(info.personInfos);
        }
        membersForm.setValue(size + getString(R.string.people));
        // Hidden when the count is zero. The IM check below runs last and can hide it even when
        // the count is positive.
        serviceInfoLayout.setVisibility(size <= 0 ? View.GONE : View.VISIBLE);
        if (fromIm) {//屏蔽掉买服务的入口
            serviceInfoLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tinf_members_who_bought:
                // Reads the inherited serverItemInfo, not the info last passed to showServiceInfo.
                // A null or empty list only logs.
                if (serverItemInfo != null && CollectionUtils.isNotEmpty(serverItemInfo.personInfos)) {
                    ArrayList<PersonInfo> serviceInfos = new ArrayList<PersonInfo>();
                    // Copied into an ArrayList because putParcelableArrayListExtra takes that
                    // type.
                    serviceInfos.addAll(serverItemInfo.personInfos);
                    Intent intent = new Intent(this, KeyPayActivity.class);
                    intent.putParcelableArrayListExtra("key_extra", serviceInfos);
                    intent.putExtra("extra_product_key", product);
                    startActivity(intent);
                } else {
                    AppLogger.info("BaseStoreDetailActivity", "数据不合法");
                }
                break;
            default:
                // Any other view falls through to the base class handler.
                super.onClick(v);
                break;
        }
    }
}
