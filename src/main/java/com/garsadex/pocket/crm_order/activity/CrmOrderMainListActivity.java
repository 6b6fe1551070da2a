/*
 * Main order list screen built on CrmOrderBaseListActivity, adding a header row, title bar actions
 * and a list banner once loading finishes. The header click asks for a permission check through a
 * callback: a holder of the CRM management privilege whose returned entry has index 0 gets a
 * notice screen, and otherwise the returned contact opens the look-permission check. Title buttons
 * start order creation or the manager screen. When the intent asks for it, finishing first starts
 * the main screen.
 */
package com.garsadex.pocket.crm_order.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.acl.service.PrivilegeChecker;
import com.garsadex.pocket.acl.pojo.PrivilegeType;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.util.FastClickUtils;
import com.garsadex.pocket.crm_order.CrmOrderLauncher;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.main.MainIntentManager;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.widget.banner.AdvertBanner;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.procuratorate.R;

/**
 * 订单模块主界面
 */
public class CrmOrderMainListActivity extends CrmOrderBaseListActivity {


    private ViewGroup headerView;
    private ImageView iconView;
    private TextView nameView;
    private TextView countView;
    private ImageView arrowView;
    private ImageView lineView;
    /**
     * Read from the intent; when true, finish starts the main screen before closing this one.
     */
    private boolean returnToRoot = false;

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        // Defaults to false, so a missing extra gives a plain finish.
        returnToRoot = intent.getBooleanExtra("is_return_root_maintivity", false);
        return super.parseIntentExtras(intent);
    }

    @Override
    public void onResume2() {
        super.onResume2();
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();

        // The header is built here, after loading finishes, and is inserted at list position 0.
        initHeader();
        titleBar.hideRightItem(1);
        checkAclAndUpdateView(PrivilegeType.PRVLG_MNG_CRM, titleBar);

        AdvertBanner.showListAdvert(this, getListView(), adapter, "crmOrder");
    }


    @Override
    public String getTitleText() {
        return getString(R.string.app_name_crm_order);
    }


    @Override
    public Object[] getTitleArgs() {
        // Class and resource pairs describe the title items: the back button before LEFT_MARKER,
        // then an add image and a manager text. onRightButtonClick starts order creation, and
        // onRightButtonClick2 opens the manager screen.
        return new Object[]{ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER,
                /*  添加按钮*/
                ImageButton.class, R.drawable.title_add, TextView.class, R.string.manager,};
    }

    @Override
    public void finish() {

        if (!returnToRoot) {
            super.finish();
        } else {
            MainIntentManager manager = new MainIntentManager();
            // Starts the main screen at index 2 with a source tag, then still calls super.finish
            // so this screen closes.
            manager.startAtIndex(this, 2, "from_crm_order_main");
            super.finish();
        }

    }

    @Override
    protected void onRightButtonClick() {
        CrmOrderLauncher.startCreate(this);
    }

    @Override
    protected void onRightButtonClick2() {
            CrmOrderLauncher.startManager(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void initHeader() {
        headerView = (ViewGroup) inflateView(R.layout.item_crm_list_header, getContentContainer(), false);
        // Margins are only adjusted when the inflated header has layout params; a 5 dp bottom gap
        // is converted to pixels for this screen's density.
        final ViewGroup.MarginLayoutParams lparams = (ViewGroup.MarginLayoutParams) headerView.getLayoutParams();
        if (lparams != null) {
            lparams.setMargins(0, 0, 0, DensityUtils.dpToPx(this, 5.0F));
            headerView.setLayoutParams(lparams);
        }

        iconView = (ImageView) headerView.findViewById(R.id.iv_icon);
        nameView = (TextView) headerView.findViewById(R.id.tv_name);
        countView = (TextView) headerView.findViewById(R.id.tv_count);
        arrowView = (ImageView) headerView.findViewById(R.id.iv_arrow);
        lineView = (ImageView) headerView.findViewById(R.id.iv_item_line);

        nameView.setText(R.string.crm_order_list_mylook);
        headerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Quick repeat taps are ignored so one tap does not launch several screens.
                if (FastClickUtils.isFastClick())
                    return;
                requestAclCheck(new Callback() {
                    @Override
                    public <T> void deliver(Callback.CallbackInfo<T> info) {
                        // The callback's data is read as a ContactEntry; a privileged user whose
                        // entry has index 0 sees the no-permission notice, and otherwise a
                        // non-null contact is passed on with its index.
                        CustomerService.ContactEntry entry = (CustomerService.ContactEntry) info.data;
                        if (PrivilegeChecker.hasPrivilege(PrivilegeType.PRVLG_MNG_CRM) && entry.index == 0) {
                            AppRouter.CustomerIntents.startUnModifyAdmin(CrmOrderMainListActivity.this,
                                    getString(R.string.admin_crm_order_not_permission_hit),
                                    getString(R.string.apply_no_order_look_title));
                        } else {
                            if (entry.contact != null) {
                                showContact(entry.index, entry.contact);
                            }
                        }
                    }
                });

            }
        });

        // Placed at index 0 so it sits above the list rows.
        addHeaderViewAt(headerView, 0);
    }

    protected void showContact(int index, Contact contact) {
        CrmOrderLauncher.startLookPermissionCheck(this, index, contact);
    }
}
