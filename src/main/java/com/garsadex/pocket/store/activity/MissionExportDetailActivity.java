/*
 * Shows a store product's detail page for the mission export service and lets a manager choose
 * which members may export. createContentView inflates the layout and wires the forms,
 * initSubviews attaches the picture adapter, showProduct fills the product header, and
 * showServiceInfo shows the expiry and, for managers, loads the current export contacts. Tapping
 * the members form opens CommonChooseActivity. An intent delivered back to this activity goes
 * through onNewIntent into handleChooserResult, which submits the choice under exportGroupId and
 * rewrites selectedContacts and the form label. selectedContacts is shared by the load callback,
 * the replacement click listener and the chooser result.
 */
package com.garsadex.pocket.store.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserType;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.roster.activity.chooser.ContactCheckState;
import com.garsadex.pocket.roster.activity.chooser.fragments.ChooserFragmentFactory;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.salesopp.MoneyFormatter;
import com.garsadex.pocket.store.adapter.AttachmentGridAdapter;
import com.garsadex.pocket.store.dialog.StoreContactHelper;
import com.garsadex.pocket.store.dialog.StoreTextHelper;
import com.garsadex.pocket.store.entity.Product;
import com.garsadex.pocket.store.entity.ServerItemInfo;
import com.garsadex.pocket.store.widget.StoreDetailTextView;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务报表的详情
 */
public class MissionExportDetailActivity extends BaseStoreDetailActivity {

    private TextImageNormalForm expireTimeForm;
    private TextImageNormalForm exportMembersForm;
    /**
     * Container of both forms; it is hidden as a whole when nothing in it should show.
     */
    private View serviceInfoView;

    // 选择的联系人
    private List<Contact> selectedContacts = new ArrayList<Contact>();

    /**
     * Group id returned by the loadContacts callback. handleChooserResult submits under it, so
     * before that callback runs it still holds the default 0.
     */
    private long exportGroupId;

    @Override
    public View createContentView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View contentView = inflater.inflate(R.layout.store_mission_export_detail_activity, null);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_main);
        // Attachment pictures scroll horizontally in a single row.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        storeDetailView = (StoreDetailTextView) contentView.findViewById(R.id.detail);
        // Hidden until showProduct receives a non-null product.
        storeDetailView.setVisibility(View.GONE);

        expireTimeForm = (TextImageNormalForm) contentView.findViewById(R.id.tinf_expire_time);
        exportMembersForm = (TextImageNormalForm) contentView.findViewById(R.id.tinf_members_who_can_export);
        serviceInfoView = contentView.findViewById(R.id.service_info);

        // The activity itself handles the first tap through onClick. Once contacts load,
        // showServiceInfo replaces this listener, so onClick no longer sees taps on this form.
        exportMembersForm.setOnClickListener(this);
        return contentView;
    }

    @Override
    public int getLayoutResId() {
        return R.string.enterprise_service_detail;
    }

    @Override
    public void initSubviews() {
        adapter = new AttachmentGridAdapter(this);

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void showProduct(Product product, boolean userVisibleHint) {
        if (product != null) {
            this.product = product;
            storeDetailView.setStoreIcon(product.getLogo());
            storeDetailView.setVisibility(View.VISIBLE);
            storeDetailView.setStoreTxt(product.name);
            storeDetailView.setStoreDetail(product.descD);
            if (product.getPeriodTimeNum() != 1) {
                String.valueOf(product.getPeriodTimeNum());
            }

            // price is divided by 100.0 and passed to MoneyFormatter with two decimals, so 1999
            // becomes 19.99. The period suffix from StoreTextHelper is appended after it.
            storeDetailView.setStorePriceValue(getString(R.string.the_price_is) + MoneyFormatter.format(product.price / 100.0, 2) + StoreTextHelper.getPriceSuffix(product, this));
            adapter.setAttachments(getPictureAttachments(product));
            final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            // Row height follows the adapter's orientation, using one dimension for horizontal
            // images and another otherwise. The params object is modified and set back so the
            // RecyclerView lays out again.
            if (adapter.isHorizontalLayout()) {
                layoutParams.height = getResources().getDimensionPixelSize(R.dimen.store_image_horizontal);
            } else {
                layoutParams.height = getResources().getDimensionPixelSize(R.dimen.store_image_vertical);
            }
            recyclerView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void showServiceInfo(ServerItemInfo dataInfo) {
        if (dataInfo != null) {
            serviceInfoView.setVisibility(View.VISIBLE);
            // The expiry line appears only while isServiceAvailable holds. Otherwise just that
            // form is hidden, and the section itself may stay visible.
            if (isServiceAvailable(dataInfo)) {
                expireTimeForm.setName(getString(R.string.buy_service_period,
                        TimeUtils.formatTime(dataInfo.expireTime, TimeUtils.DEFAULT_FORMAT)));
                expireTimeForm.setVisibility(View.VISIBLE);
            } else {
                expireTimeForm.setVisibility(View.GONE);
            }
        } else {
            AppLogger.info("BaseStoreDetailActivity", "data is null");
            serviceInfoView.setVisibility(View.GONE);
        }
        // Non-managers do not get the members form, and if the expiry form is also gone the whole
        // section is hidden.
        if (!isManager) {
            exportMembersForm.setVisibility(View.GONE);
            if (expireTimeForm.getVisibility() == View.GONE) {
                serviceInfoView.setVisibility(View.GONE);
            }
        } else {
            exportMembersForm.setVisibility(View.VISIBLE);

            //获取默认的群联系人
            StoreContactHelper.loadContacts(this, 3, new StoreContactHelper.ContactCallback() {
                @Override
                public void onResult(long groupId, final List<Contact> contacts) {
                    // The group id is kept for handleChooserResult. A null list leaves the
                    // previous selection untouched.
                    exportGroupId = groupId;
                    if (contacts != null) {
                        selectedContacts.clear();
                        selectedContacts.addAll(contacts);
                    }
                    int count = selectedContacts == null ? 0 : selectedContacts.size();
                    // A single contact with serverId 1 stands for the all-members choice and shows
                    // the all-members label. Otherwise the label is the count, so 4 contacts show
                    // 4 followed by the person suffix.
                    if (count == 1 && selectedContacts.get(0).serverId == 1) {
                        exportMembersForm.setValue(getString(R.string.all_member));
                    } else {
                        exportMembersForm.setValue(count + getString(R.string.person_title));
                    }
                    //重新设置监听器
                    exportMembersForm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Recomputed at tap time from selectedContacts, which
                            // handleChooserResult may have changed since the load.
                            boolean enableAll = (selectedContacts.size() == 1 && selectedContacts.get(0).serverId == 1);
                            startContactChooser(MissionExportDetailActivity.this, getString(R.string.expenses_export_staff_select), enableAll, selectedContacts);
                        }
                    });
                }
            });

        }

        // Runs last so it overrides every visibility set above.
        if (fromIm) {
            //来自聊天内，就不显示时间信息
            serviceInfoView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the multi-choice member chooser from scratch. The shared roster chooser and
     * ChooserParamHolder are reset first so no earlier session's selection or parameters carry
     * over, and an all-members group is queued before launch. The built params travel in the
     * choose_param extra.
     */
    private void loadWithoutProduct() {
        MoaApplication.getInstance2().getRosterChooser().clear();
        ChooserParamHolder.resetAll();

        ChooserParamHolder.ChooserParamBuilder builder = new ChooserParamHolder.ChooserParamBuilder();
        MoaApplication.getInstance2().getPendingGroups().add(ChooserFragmentFactory.createAllMembersGroup(this));

        builder.setChooseType(ChooserType.TYPE_CHOOSE_CUSTOMIZE).setMode(0).setSingleChoice(false).setShowGroups(false).setActivity(this).setShowDepartment(false).setAllowAll(true).setShowSearch(true).setSelectionType(ContactCheckState.TYPE_DISABLE).setTitle(getString(R.string.expenses_export_staff_select));
        Intent intent = new Intent(this, CommonChooseActivity.class);
        intent.putExtra("choose_param", builder.build());
        intent.putExtra("animType", true);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tinf_members_who_can_export:
                loadWithoutProduct();
                break;
            default:
                break;
        }
        // super.onClick runs for every view, including right after the members form launches the
        // chooser.
        super.onClick(v);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleChooserResult(intent);
    }

    /**
     * Submits the chosen contacts under exportGroupId, then mirrors the outcome in
     * selectedContacts and the form label.
     */
    public void handleChooserResult(Intent intent) {
        StoreContactHelper.submitChosenContacts(intent, this, exportGroupId, 3, new StoreContactHelper.SelectionCallback() {
            @Override
            public void onSelected(List<Long> ids, List<Contact> finalContacts) {
                int count = ids == null ? 0 : ids.size();
                // A result of exactly one id equal to 1 is stored as a synthetic Contact with
                // serverId 1. This matches the all-members check in the click listener. Any other
                // result copies finalContacts, but the label count comes from ids, so 3 ids show 3
                // with the person suffix.
                if (count == 1 && ids.get(0) == 1) {
                    selectedContacts.clear();
                    Contact contact = new Contact();
                    contact.serverId = 1;
                    selectedContacts.add(contact);
                    exportMembersForm.setValue(getString(R.string.all_member));
                } else {
                    selectedContacts.clear();
                    if (finalContacts != null) {
                        selectedContacts.addAll(finalContacts);
                    }
                    exportMembersForm.setValue(count + getString(R.string.person_title));
                }
            }
        });
    }
}
