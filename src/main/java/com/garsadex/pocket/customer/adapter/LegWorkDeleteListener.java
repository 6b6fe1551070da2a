/*
 * Click handler that deletes a legwork record through LegWorkRepository by the record's serverId.
 * A progress dialog is shown during the request and closed in the callback. The callback then
 * either shows an error toast or removes the record from the adapter, refreshes the list and calls
 * onRecordRemoved.
 */
package com.garsadex.pocket.customer.adapter;

import android.view.View;

import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.interfaces.RequestSingleCallbackImpl;
import com.garsadex.pocket.legwork.permission2.LegWorkRepository;
import com.garsadex.pocket.legwork.vo.ComRecordLineVo;
import com.garsadex.pocket.utils.ProgressDialogUtils;
import com.garsadex.procuratorate.R;

/**
 * The adapter and record fields must be set before the click, since both are used without null
 * checks.
 */
class LegWorkDeleteListener implements View.OnClickListener {

	CustomerRecordAdapter adapter;
	ComRecordLineVo record;

	@Override
	public void onClick(View v) {
		ProgressDialogUtils.createProgress(adapter.getHostActivity(), R.string.deleting);
		LegWorkRepository.delete(record.serverId, new RequestSingleCallbackImpl() {
			@Override
			public void onResult(Callback.CallbackInfo<?> info) {
				ProgressDialogUtils.dismissProgress();
				if (info.error) {
					try {
						new ErrorMessages().showErrorToast(adapter.context, info.errorCode);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					adapter.items2.remove(record);
					adapter.notifyDataSetChanged();
					adapter.onRecordRemoved();
				}
			}
		});
	}
}
