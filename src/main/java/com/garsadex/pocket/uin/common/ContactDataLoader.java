/*
 * Runs one lookup on a background thread, chosen by the loadType given at construction: type 1
 * returns the store-management privilege check, and type 2 returns the admin contact from
 * ContactService.
 */
package com.garsadex.pocket.uin.common;

import android.content.Context;

import com.garsadex.pocket.acl.pojo.PrivilegeType;
import com.garsadex.pocket.acl.service.PrivilegeChecker;
import com.garsadex.pocket.common.loader.BaseLoader;
import com.garsadex.pocket.common.loader.LoaderRequest;
import com.garsadex.pocket.roster.service.ContactService;

/**
 * 根据加载类型在后台加载数据
 */
class ContactDataLoader extends BaseLoader<Object, Object> {

	private int loadType;
	private LoaderRequest<Object> request2;
    private HintNotBuy hint;

	public ContactDataLoader(Context context, LoaderRequest<Object> request, int loadType, HintNotBuy hint) {
		super(context, request);
		this.loadType = loadType;
		this.request2 = request;
        this.hint=hint;
	}

	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		// forceLoad starts a fresh background load every time loading starts.
		forceLoad();
	}

	@Override
	public Object loadInBackground() {

		// 1: 门店管理权限, 2: 联系人数据
		if ( loadType == 1) {
			return PrivilegeChecker.hasPrivilege(PrivilegeType.PRVLG_MNG_STORE);
		} else if (loadType == 2) {
			return ContactService.getAdminContact();
		}

		// Any other loadType, such as 0, gives null.
		return null;
	}
}
