/*
 * Shows a store error as a centred toast, using the server message when it is non-empty and
 * otherwise the text ErrorMessages maps from the code.
 */
package com.garsadex.pocket.store.dialog;

import android.text.TextUtils;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.ErrorMessages;

/**
 * 商店模块错误信息显示类
 */
public class StoreErrorHelper {
	public static void showError(BaseFragmentActivity activity, int errCode, String msg) {
		if (!TextUtils.isEmpty(msg)) {
			activity.showCenterToast(msg);
		} else {
			new ErrorMessages().showErrorToast(activity, errCode);
		}
	}
}
