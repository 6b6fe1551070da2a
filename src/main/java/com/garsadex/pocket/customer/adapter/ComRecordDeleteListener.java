/*
 * Click handler that deletes one communication record on the server and then drops it from the
 * list adapter. The record's lineType, the adapter's customer server id and the record's serverId
 * are passed to ComRecordFetcher.deleteRecord while a progress dialog is shown. The callback
 * closes the dialog, then either shows an error toast or updates the list.
 */
package com.garsadex.pocket.customer.adapter;

import android.view.View;

import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.interfaces.RequestSingleCallbackImpl;
import com.garsadex.pocket.legwork.permission2.ComRecordFetcher;
import com.garsadex.pocket.legwork.vo.ComRecordLineVo;
import com.garsadex.pocket.utils.ProgressDialogUtils;
import com.garsadex.procuratorate.R;

/**
 * Both fields are read on click without null checks, so they must be set before the listener is
 * attached.
 */
class ComRecordDeleteListener implements View.OnClickListener {

	CustomerRecordAdapter adapter;
	ComRecordLineVo record;

	@Override
	public void onClick(View v) {
		ProgressDialogUtils.createProgress(adapter.getHostActivity(), R.string.deleting);
		ComRecordFetcher.deleteRecord(record.lineType, adapter.getCustomerServerId(), record.serverId,
				new RequestSingleCallbackImpl() {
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
							// Removal, refresh and the onRecordRemoved hook run in this order, so
							// by the time the hook runs the list no longer holds the record.
							adapter.items2.remove(record);
							adapter.notifyDataSetChanged();
							adapter.onRecordRemoved();
						}
					}
				});
	}
}
