/*
 * Lists the payment records the current user may look at (mode 0, kind 1), with a "want more"
 * title item that leads to a hint screen for requesting more access. onResume2 hides that item,
 * and after each load checkPermission decides whether to show it again. An ad banner is attached
 * to the list under the "crmMyLookBackpay" key.
 */
package com.garsadex.pocket.crm_backpay.activity;

import android.content.Intent;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsadex.pocket.acl.service.PrivilegeChecker;
import com.garsadex.pocket.acl.pojo.PrivilegeType;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.legwork.pojo.LegWorkPermission;
import com.garsadex.pocket.mine.activity.UnPermissionModifyHintActivity;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseListLNFilterBarActivity;
import com.garsadex.pocket.uin.widget.banner.AdvertBanner;
import com.garsadex.procuratorate.R;

/**
 * crm我的回款
 */
public class CrmBpMyLookListActivity extends CrmBpBaseListActivity {
	
	protected boolean permissionChecked = false;
	@Override
	protected int getKind() {
		return 1;
	}
	
	@Override
	protected Intent parseIntentExtras(Intent intent) {
		return super.parseIntentExtras(intent);
	}

	@Override
	public void onResume2() {
		super.onResume2();
		// Hidden on every resume, so only checkPermission can bring it back.
		titleBar.hideRightItem(0);
	}

	@Override
	public void onLoadFinished2() {
		super.onLoadFinished2();
		checkPermission();
		AdvertBanner.showListAdvert(this, getListView(), adapter, "crmMyLookBackpay");
	}


	@Override
	public String getTitleText() {
		return getString(R.string.crm_backpay_list_mylook);
	}
	
	@Override
	public Object[] getTitleArgs() {
		return new Object[] { ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER,
				TextView.class, R.string.want_more };
	}
	
	@Override
	protected void onLeftButtonClick() {
		finish();
	}
	
	@Override
	protected void onRightButtonClick() {
		
		// Opens the hint screen with its title, body and button texts and contact_action 14; the
		// refund look list sends 16.
		Intent intent = new Intent(this,UnPermissionModifyHintActivity.class);
		intent.putExtra("key_title", getString(R.string.want_more));
		intent.putExtra("key_content", getString(R.string.cur_look));
		intent.putExtra("key_btn", getString(R.string.apply_look_more));
		intent.putExtra("contact_action", 14);
		startActivity(intent);
	}
	
	@Override
	protected void onBeforeLoad() {
	}
	
	public void checkPermission(){
		// Holders of the CRM manage privilege return at once, so the item stays hidden from
		// onResume2.
		if(PrivilegeChecker.hasPrivilege(PrivilegeType.PRVLG_MNG_CRM)){
			return;
		}
		loadPermission(new Callback() {
			@SuppressWarnings("unchecked")
			@Override
			public <T> void deliver(CallbackInfo<T> ci) {
				if(ci.error){
					Log.e(BaseListLNFilterBarActivity.TAG, "callback error:" + ci.error);
					return;
				}
				CustomerService.ContactEntry entry = (CustomerService.ContactEntry) ci.data;
				// Entry index 1 shows the item while permissionChecked is false; a null entry or
				// any other index hides it. A failed lookup only logs and leaves the item as it
				// was.
				if(entry!=null && entry.index == 1){
					if(!CrmBpMyLookListActivity.this.permissionChecked){
						CrmBpMyLookListActivity.this.titleBar.showRightItem(0);
					}
				}else{
					CrmBpMyLookListActivity.this.titleBar.hideRightItem(0);
				}

			}
		},LegWorkPermission.PermissionType.PERMISSION_CRM_BACKPAY);
	}

	@Override
	public int getMode() {
		return 0;
	}

}
