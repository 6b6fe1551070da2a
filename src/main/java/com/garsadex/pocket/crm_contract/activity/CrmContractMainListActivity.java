/*
 * Shows the contract list, with a header row above it that opens the contracts the user may look
 * at. The title bar gives back, create and manager actions, and each one goes through
 * ContractNavigator. A tap on the header first passes the FastClickUtils guard, then asks
 * loadPermissionToEnter for a ContactEntry. Users who hold PRVLG_MNG_CRM and get entry index 0 are
 * sent to a hint screen. Otherwise, if the entry has a contact, onContactSelected opens the
 * permission-based look screen.
 */
package com.garsadex.pocket.crm_contract.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.acl.pojo.PrivilegeType;
import com.garsadex.pocket.acl.service.PrivilegeChecker;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.util.FastClickUtils;
import com.garsadex.pocket.crm_contract.ContractNavigator;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseListLNFilterBarActivity;
import com.garsadex.pocket.uin.widget.banner.AdvertBanner;
import com.garsadex.procuratorate.R;

/**
 * 合同列表
 */
public class CrmContractMainListActivity extends CrmContractBaseListActivity {

    /**
     * These views are taken from the inflated header in initHeaderView, so they stay null until
     * onLoadFinished2 has run.
     */
    private ImageView headerIconView;

    private TextView headerNameView;

    private TextView headerCountView;

    private ImageView headerArrowView;

    private ViewGroup headerView;

    private ImageView headerLineView;

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        return super.parseIntentExtras(intent);
    }

    @Override
    public void onResume2() {
        super.onResume2();
    }

    /**
     * Runs once, when the screen is created: inflates the header, hides title view 1, runs the ACL check for
     * PRVLG_MNG_CRM and shows the "crmContract" list advert.
     */
    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        initHeaderView();
        titleBar.hideRightItem(1);
        checkAclAndUpdateView(PrivilegeType.PRVLG_MNG_CRM, titleBar);
        AdvertBanner.showListAdvert(this, getListView(), adapter, "crmContract");
    }

    @Override
    public String getTitleText() {
        return getString(R.string.app_name_crm_contract);
    }

    /**
     * The title bar has a back button on the left, then an add button and a "manager" text item;
     * the add button leads to onRightButtonClick and the text item to onTitleRightClick.
     */
    @Override
    public Object[] getTitleArgs() {
        return new Object[] {
                ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER,
                ImageButton.class, R.drawable.title_add,
                TextView.class, R.string.manager
        };
    }

    @Override
    protected void onLeftButtonClick() {
        finish();
    }

    @Override
    protected void onRightButtonClick() {
        ContractNavigator.startContractCreate(this);
    }

    @Override
    protected void onTitleRightClick() {
        ContractNavigator.startContractManager(this);
    }


    private void initHeaderView() {
        // The header is inflated against the list's header container but not attached yet, because
        // it is added at the end of this method.
        headerView = (ViewGroup) inflateView(R.layout.item_crm_list_header, getHeaderView(), false);
        headerIconView = (ImageView) headerView.findViewById(R.id.iv_icon);

        headerNameView = (TextView) headerView.findViewById(R.id.tv_name);
        headerCountView = (TextView) headerView.findViewById(R.id.tv_count);
        headerArrowView = (ImageView) headerView.findViewById(R.id.iv_arrow);
        headerLineView = (ImageView) headerView.findViewById(R.id.iv_item_line);

        // Only the name label gets set here; the icon, count, arrow and line views are left as the
        // layout defines them.
        headerNameView.setText(R.string.crm_contract_list_mylook);

        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps that FastClickUtils reports as too quick are dropped, so repeated taps
                // cannot start several permission loads or screens.
                if (!FastClickUtils.isFastClick()) {
                    //检查权限
                    loadPermissionToEnter(new Callback() {
                        @Override
                        public <T> void deliver(Callback.CallbackInfo<T> callbackInfo) {
                            // On failure only the error code is logged and the user stays on this
                            // screen.
                            if (callbackInfo.error) {
                                AppLogger.info(BaseListLNFilterBarActivity.TAG, "loadPermissionToEnterCopy callback error:" + callbackInfo.errorCode);
                            } else {
                                CustomerService.ContactEntry entry = (CustomerService.ContactEntry) callbackInfo.data;
                                // A holder of PRVLG_MNG_CRM whose entry has index 0 gets the admin
                                // hint screen instead of a contract view. Every other successful
                                // result goes on to the contact check below.
                                if (PrivilegeChecker.hasPrivilege(PrivilegeType.PRVLG_MNG_CRM) && entry.index == 0) {
                                    AppRouter.CustomerIntents.startUnModifyAdmin(CrmContractMainListActivity.this, getString(R.string.admin_crm_contract_not_permission_hit), getString(R.string.apply_no_contract_look_title));
                                } else {
                                    // Without a contact there is nothing to open, so the tap
                                    // quietly does nothing.
                                    if (entry.contact != null) {
                                        onContactSelected(entry.index, entry.contact);
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });

        // Inserting at index 0 keeps this row above any other header, so it is the first list
        // position. onItemClick handlers that subtract the header count have to allow for it.
        addHeaderViewAt(headerView, 0);
    }

    /**
     * Subclasses can override this to send the selected contact somewhere else; here the index and
     * contact go straight to ContractNavigator.
     */
    protected void onContactSelected(int index, Contact contact) {
        ContractNavigator.startContractLookByPermission(this, index, contact);
    }
}
