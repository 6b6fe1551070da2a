/*
 * Shows the payment list with a header row that opens the user's own viewing records, plus a
 * create button and a manager entry in the title bar. getMode chooses between refund (1) and
 * payment (any other value) for creation, the header's permission lookup and the records screen.
 * The left and right sort callbacks relabel the header and switch the coupon area. Title item 1 is
 * hidden after loading and on every sort switch. The load and left-sort paths then pass the title
 * bar to checkAclAndUpdateView with the CRM manage privilege, while the right-sort path leaves the
 * item hidden.
 */
package com.garsadex.pocket.crm_backpay.activity;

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
import com.garsadex.pocket.crm_backpay.CrmBpNavigator;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.legwork.pojo.LegWorkPermission;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseListLNFilterBarActivity;
import com.garsadex.pocket.uin.widget.banner.AdvertBanner;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.procuratorate.R;

/**
 * 列表页
 */
public class CrmBpMainListActivity extends CrmBpBaseListActivity {

	/**
	 * These hold the views of the header row and are filled by initHeader; of them, only nameView
	 * is read again, by the sort callbacks.
	 */
	private ViewGroup headerView;
	private ImageView iconView;
	private TextView nameView;
	private TextView countView;
	private ImageView arrowView;
	private ImageView lineView;

	@Override
	protected Intent parseIntentExtras(Intent intent) {
		return super.parseIntentExtras(intent);
	}

	@Override
	public void onResume2() {
		super.onResume2();
		
	}

	@Override
	public void onLoadFinished2() {
		super.onLoadFinished2();
		// The header is built once (onLoadFinished2 runs when the screen is created) and added at index 0.
		initHeader();
		titleBar.hideRightItem(1);
		checkAclAndUpdateView(PrivilegeType.PRVLG_MNG_CRM, titleBar);
		AdvertBanner.showListAdvert(this, getListView(), adapter, "crmBackpay");
	}

    @Override
    protected void onLeftSortSelected() {
        super.onLeftSortSelected();
        // nameView is null until initHeader has run, so a sort switch before the first load
        // finishes only skips the relabel.
        if(nameView != null){
            nameView.setText(R.string.crm_backpay_list_mylook);
        }
        titleBar.hideRightItem(1);
        checkAclAndUpdateView(PrivilegeType.PRVLG_MNG_CRM, titleBar);
    // The coupon area is shown on the payment side and hidden by the refund sort below.
    setCouponVisible(true);
    }

    @Override
    protected void onRightSortSelected() {
        super.onRightSortSelected();
        if(nameView != null){
            nameView.setText(R.string.crm_refund_list_mylook);
        }
        titleBar.hideRightItem(1);
        setCouponVisible(false);
    }

    @Override
	public String getTitleText() {
		return getString(R.string.app_name_crm_backpay);
	}

	@Override
	public Object[] getTitleArgs() {
		return new Object[] { ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER, ImageButton.class, R.drawable.title_add,
				TextView.class, R.string.manager };
	}


	@Override
	protected void onLeftButtonClick() {
		// Closes the screen directly without calling the base handler.
		finish();
	}

	@Override
	protected void onRightButtonClick() {
		// Mode 1 creates a refund and any other mode creates a payment; both pass null, true, null
		// to the navigator.
		if(getMode() == 1){
			CrmBpNavigator.openRefundCreate(this,null,true,null);
		}else{
			CrmBpNavigator.openBpCreate(this,null,true,null);
		}
	}

	@Override
	protected void onTitleRightClick() {
		CrmBpNavigator.openBackpayManager(this);
	}

	/**
	 * 初始化顶部查看记录条
	 */
	private void initHeader() {
		// Inflated against the header container without attaching it, so the parent supplies
		// layout params that the margin code below can adjust.
		headerView = (ViewGroup) inflateView(R.layout.item_crm_list_header, getHeaderView(), false);
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)headerView.getLayoutParams();
		// The 5dp bottom margin is converted to pixels for the device; the null check skips this
		// step when no layout params were supplied.
		if(null != lp){
			lp.setMargins(0, 0, 0, DensityUtils.dpToPx(this, 5f));
			headerView.setLayoutParams(lp);
		}
		iconView = (ImageView) headerView.findViewById(R.id.iv_icon);
		nameView = (TextView) headerView.findViewById(R.id.tv_name);
		countView = (TextView) headerView.findViewById(R.id.tv_count);
		arrowView = (ImageView) headerView.findViewById(R.id.iv_arrow);
		lineView = (ImageView) headerView.findViewById(R.id.iv_item_line);

		nameView.setText(R.string.crm_backpay_list_mylook);

		headerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps that FastClickUtils flags as too quick are dropped, so the lookup and
				// navigation do not run twice.
				if (FastClickUtils.isFastClick())
					return;
                // Looks up the refund permission in mode 1 and the payment permission otherwise;
                // the answer arrives in deliver.
                CrmBpMainListActivity.this.loadPermission(
                        new Callback() {
                            @SuppressWarnings("unchecked")
                            @Override
                            public <T> void deliver(CallbackInfo<T> ci) {
                                if (ci.error) {
                                    AppLogger.error(BaseListLNFilterBarActivity.TAG, "loadPermissionToEnterCopy callback error:" + ci.errorCode);
                                } else {
                                    CustomerService.ContactEntry entry = (CustomerService.ContactEntry) ci.data;
                                    // A holder of the CRM manage privilege whose entry index is 0
                                    // gets a hint screen instead of the records (in mode 1, the
                                    // refund hint and title). Otherwise, a non-null contact opens
                                    // the records with the entry's index.
                                    if (PrivilegeChecker.hasPrivilege(PrivilegeType.PRVLG_MNG_CRM) && entry.index == 0) {
                                        if (CrmBpMainListActivity.this.getMode() == 1) {
                                            AppRouter.CustomerIntents.startUnModifyAdmin(
                                                    CrmBpMainListActivity.this,
                                                    CrmBpMainListActivity.this.getString(R.string.admin_crm_refund_not_permission_hit), CrmBpMainListActivity.this.getString(R.string.apply_no_refund_look_title));
                                        } else {
                                            AppRouter.CustomerIntents.startUnModifyAdmin(
                                                    CrmBpMainListActivity.this,
                                                    CrmBpMainListActivity.this.getString(R.string.admin_crm_backpay_not_permission_hit), CrmBpMainListActivity.this.getString(R.string.apply_no_backpay_look_title));
                                        }
                                    } else if (entry.contact != null) {
                                        CrmBpMainListActivity.this.openRecord(entry.index, entry.contact);
                                    }
                                }
                            }
                        }, CrmBpMainListActivity.this.getMode() == 1 ? LegWorkPermission.PermissionType.PERMISSION_CRM_REFUND : LegWorkPermission.PermissionType.PERMISSION_CRM_BACKPAY);

            }
		});

		// Index 0 places this row above any other header view.
		addHeaderViewAt(headerView, 0);

	}

	/**
	 * 打开记录界面
	 */
	protected void openRecord(int index, Contact contact) {
		// Mode 1 opens the refund records and any other mode opens the payment records, each with
		// the index and contact from the permission lookup.
		if(getMode() == 1){
			CrmBpNavigator.openRefundMyLook(this,index,contact);
		}else{
			CrmBpNavigator.openBpMyLook(this,index,contact);
		}
	}
}
