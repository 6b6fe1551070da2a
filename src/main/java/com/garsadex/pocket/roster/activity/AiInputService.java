/*
 * Wraps the paged record-state request: each call asks OprtManRequests for up to 15 records after
 * a hash cursor, converts them to TransferInfo and passes them to the listener with the next
 * cursor, the caller's init flag and the total count.
 */
package com.garsadex.pocket.roster.activity;

import android.app.Activity;

import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.interfaces.RequestSingleCallbackImpl;
import com.garsadex.pocket.protobuf.PB_OprtManDocInfo;
import com.garsadex.pocket.protobuf.PB_OprtManFlushStatesRsp;
import com.garsadex.pocket.statistics.net.OprtManRequests;

import java.util.ArrayList;
import java.util.List;

public class AiInputService {
	public static void fetchList(final Activity activity, final OprtCallbackListener listener) {
		fetchListPage(activity, null, true, listener);
	}

	public static void fetchListPage(final Activity activity, String nextHash, final boolean init,
			final OprtCallbackListener listener) {
		// 15 is the page size; fetchList passes a null cursor.
		OprtManRequests.flushStatesAsync(nextHash, 15, new RequestSingleCallbackImpl() {

			@Override
			public void onResult(Callback.CallbackInfo<?> callbackInfo) {
				if (callbackInfo.error) {
					// The toast is skipped for a finishing activity, but onLoadFailed is always
					// called.
					if (!activity.isFinishing()) {
						new ErrorMessages().showErrorToast(activity, callbackInfo.errorCode);
					}
					listener.onLoadFailed();
				} else {
					PB_OprtManFlushStatesRsp response = (PB_OprtManFlushStatesRsp) callbackInfo.data;
					List<PB_OprtManDocInfo> pb_doc_info = response.doc_info;
					List<TransferInfo> items = new ArrayList<TransferInfo>();
					// A missing list, or records that convert to null, give fewer rows, possibly
					// none.
					if (pb_doc_info != null) {
						for (PB_OprtManDocInfo info : pb_doc_info) {
							TransferInfo transferInfo = OprtManRequests.convertDocInfo(info);
							if (transferInfo != null) {
								items.add(transferInfo);
							}
						}
					}
					Integer total_count = response.total_count;
					// A missing total becomes 0, so unboxing it into the int parameter cannot
					// throw.
					if (total_count == null)
						total_count = 0;
					listener.onOPrtCallback(response.next_hash, items, init, total_count);
				}
			}
		});
	}

	public static interface OprtCallbackListener {
		public void onOPrtCallback(String next_hash, List<TransferInfo> items, boolean init, int total_count);

		public void onLoadFailed();
	}
}
