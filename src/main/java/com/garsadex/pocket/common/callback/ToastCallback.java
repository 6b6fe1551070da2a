/*
 * Shows an error toast for a failed delivery, using context or, when context is null, the
 * application instance; successful deliveries go to delegate.
 */
package com.garsadex.pocket.common.callback;

import android.content.Context;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.ErrorMessages;

/**
 * 请求之后，如果有错误，会显示情况，可以使用context 设置Toast内容的context
 * 
 */
public class ToastCallback implements Callback {

	@Override
	public <T> void deliver(final CallbackInfo<T> info) {
		if (info.error) {
			if (context != null) {
				new ErrorMessages().showErrorToast(context, info.errorCode);
			} else {
				new ErrorMessages().showErrorToast(MoaApplication.getInstance2(), info.errorCode);
			}
		} else {
			// delegate must be set before a success arrives; errors never reach it.
			delegate.deliver(info);
		}
	}

	public Callback delegate;
	public Context context;
}
