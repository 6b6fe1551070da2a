/*
 * Shows a product detail header, attachments and a service-period tip, plus, for managers, a staff
 * row that shows and edits a contact selection. For managers, showServiceInfo loads the stored
 * selection through StoreContactHelper.loadContacts with type 2, keeps its selectedId and
 * contacts, and sets the row to open the contact chooser. The chooser's result arrives in
 * onNewIntent, which calls StoreContactHelper.submitChosenContacts with the stored selectedId, and
 * its callback refreshes selectedContacts and the row text. Throughout, a list holding one contact
 * with serverId 1 is shown as all members.
 */
package com.garsadex.pocket.store.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.store.adapter.AttachmentGridAdapter;
import com.garsadex.pocket.store.dialog.StoreContactHelper;
import com.garsadex.pocket.store.dialog.StoreFormatUtils;
import com.garsadex.pocket.store.dialog.StoreTextHelper;
import com.garsadex.pocket.store.entity.Product;
import com.garsadex.pocket.store.entity.ServerItemInfo;
import com.garsadex.pocket.store.widget.StoreDetailTextView;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workflow.widget.TextFieldView;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 报销导出
 */
public class ExpensesExportDetailActivity extends BaseStoreDetailActivity implements View.OnClickListener {
    /* 服务信息 */
    private View serviceInfoView;
    private TextFieldView staffNumView;
    private View staffNumLineView;
    /**
     * Set by the loadContacts callback and passed back on submit; 0 until that callback runs.
     */
    private long selectedId;
    /**
     * Shared by the load callback, the row's click handler and onNewIntent; a single entry with
     * serverId 1 is displayed as all members.
     */
    private List<Contact> selectedContacts = new ArrayList<>();
    @Override
    public View createContentView() {
        View v = LayoutInflater.from(this).inflate(R.layout.store_expenses_detail_activity, null);
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_main);
        storeDetailView = (StoreDetailTextView) v.findViewById(R.id.detail);
        storeDetailView.setVisibility(View.GONE);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        tipView = (TextView) v.findViewById(R.id.store_period);
        tipView.setVisibility(View.GONE);

        staffNumView = (TextFieldView) v.findViewById(R.id.staff_num);
        staffNumView.getItemLabelTextView().setMaxWidth(getResources().getDimensionPixelSize(R.dimen.lable_max_width2));

        serviceInfoView = v.findViewById(R.id.service_info);
        staffNumLineView = v.findViewById(R.id.staff_num_line);

        serviceInfoView.setVisibility(View.GONE);
        // Placeholder text until the loaded selection replaces it.
        staffNumView.setTextItemValue(R.string.notify_all_persons);

        // For managers this listener is replaced in showServiceInfo; until then a tap reaches
        // onClick, whose staff_num case adds nothing beyond super.onClick.
        staffNumView.setOnClickListener(this);
        return v;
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

    /**
     * 显示商品信息
     */
    @Override
    public void showProduct(Product product, boolean cancelSent) {
        if (product != null) {
            this.product = product;
            storeDetailView.setStoreIcon(product.getLogo());
            storeDetailView.setVisibility(View.VISIBLE);
            storeDetailView.setStoreTxt(product.name);
            storeDetailView.setStoreDetail(product.descD);
            // Default yearly price text; periodTimeType "2" switches it to monthly, "1" sets the
            // yearly text again, and other values keep the default.
            storeDetailView.setStorePriceValue(getString(R.string.price_of_year,
                    StoreTextHelper.formatYuanAmount(product.price),
                    StoreFormatUtils.getPeriodTimeText(this.product.attrMap)));

                if (this.product != null && this.product.getAttrMap() != null) {
                String format = this.product.attrMap.get("periodTimeType");
                if ("1".equals(format)) {
                    storeDetailView.setStorePriceValue(getString(R.string.price_of_year,
                            StoreTextHelper.formatYuanAmount(product.price),
                            StoreFormatUtils.getPeriodTimeText(this.product.attrMap)));
                } else if ("2".equals(format)) {
                    storeDetailView.setStorePriceValue(getString(R.string.price_of_month,
                            StoreTextHelper.formatYuanAmount(product.price),
                            StoreFormatUtils.getPeriodTimeText(this.product.attrMap)));
                }
            }
            // Attachments are set before isHorizontalLayout is read; the cast below assumes a
            // LinearLayout parent.
            adapter.setAttachments(getPictureAttachments(product));
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            if (adapter.isHorizontalLayout()) {
                params.height = getResources().getDimensionPixelSize(R.dimen.store_image_horizontal);
            } else {
                params.height = getResources().getDimensionPixelSize(R.dimen.store_image_vertical);
            }
            recyclerView.setLayoutParams(params);
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.staff_num:
                break;
            default:
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Type 2 and the stored selectedId go back with the chooser result. In the callback, size
        // comes from contactIds; null counts as 0. Example: ids [1] replace the list with one
        // placeholder contact with serverId 1 and show the all-members text; ids [5, 7] copy the
        // given contacts and show 2 followed by person_title.
        StoreContactHelper.submitChosenContacts(intent, this, selectedId, 2, new StoreContactHelper.SelectionCallback() {
            @Override
            public void onSelected(List<Long> contactIds, List<Contact> contacts) {
                int size = contactIds == null ? 0 : contactIds.size();
                if (size == 1 && contactIds.get(0) == 1) {
                    selectedContacts.clear();
                    Contact contact = new Contact();
                    contact.serverId = 1;
                    selectedContacts.add(contact);
                    staffNumView.setTextItemValue(getString(R.string.all_member));
                } else {
                    selectedContacts.clear();
                    if (contacts != null) {
                        selectedContacts.addAll(contacts);
                    }
                    staffNumView.setTextItemValue(size + getString(R.string.person_title));
                }

            }
        });
    }

    @Override
    public void showServiceInfo(ServerItemInfo info) {
        if (info != null) {
            serviceInfoView.setVisibility(View.VISIBLE);
            // isServiceAvailable decides the tip; the section itself stays visible for any
            // non-null info.
            if (isServiceAvailable(info)) {
                tipView.setText(getString(R.string.buy_service_period,
                        TimeUtils.formatTime(info.endTime, TimeUtils.DATE_FORMAT)));
                tipView.setVisibility(View.VISIBLE);
            } else {
                tipView.setVisibility(View.GONE);
            }
        } else {
            AppLogger.warn("BaseStoreDetailActivity", "data is null");
            serviceInfoView.setVisibility(View.GONE);
        }
        // Non-managers never see the staff row, and the whole section hides when there is no tip
        // to show either.
        if (!isManager) {
            staffNumView.setVisibility(View.GONE);
            staffNumLineView.setVisibility(View.GONE);
            if (tipView.getVisibility() == View.GONE) {
                serviceInfoView.setVisibility(View.GONE);
            }
        } else {
            staffNumView.setVisibility(View.VISIBLE);
            staffNumLineView.setVisibility(View.VISIBLE);
            // Each call reloads the stored selection and re-creates the row's click handler.
            StoreContactHelper.loadContacts(ExpensesExportDetailActivity.this, 2, new StoreContactHelper.ContactCallback() {
                @Override
                public void onResult(long selectedId, List<Contact> contacts) {
                    ExpensesExportDetailActivity.this.selectedId = selectedId;
                    // Null contacts keep the previous list, but the row text below is still
                    // recomputed from it.
                    if (contacts != null) {
                        selectedContacts.clear();
                        selectedContacts.addAll(contacts);
                    }
                    // selectedContacts is created with the field, so size is simply its length
                    // here.
                    int size = selectedContacts == null ? 0 : selectedContacts.size();
                    if (size == 1 && selectedContacts.get(0).serverId == 1) {
                        staffNumView.setTextItemValue(getString(R.string.all_member));
                    } else {
                        staffNumView.setTextItemValue(size + getString(R.string.person_title));
                    }
                    staffNumView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Evaluated at tap time, so it reflects any selection made since
                            // loading via onNewIntent.
                            boolean selectAll = selectedContacts.size() == 1 && selectedContacts.get(0).serverId == 1;
                            startContactChooser(
                                    ExpensesExportDetailActivity.this,
                                    getString(R.string.expenses_export_staff_select),
                                    selectAll,//是否全选
                                    selectedContacts);
                        }
                    });
                }
            });

        }

        // Opening from IM hides the service section whatever the role or dates.
        if (fromIm) {
            serviceInfoView.setVisibility(View.GONE);
        }
    }
}
