package com.garsadex.pocket.common.callback;

/**
 * Callback whose users take the outcome as a CallBackInfo: deliver(CallBackInfo).
 */
public abstract class CallBack implements Callback {

    @Override
    public <T> void deliver(CallbackInfo<T> info) {
        deliver(new CallBackInfo<T>(info));
    }

    public abstract <T> void deliver(CallBackInfo<T> info);

    /** The delivered outcome, fields as in CallbackInfo. */
    public static class CallBackInfo<T> extends CallbackInfo<T> {

        public CallBackInfo() {
        }

        public CallBackInfo(CallbackInfo<T> info) {
            if (info != null) {
                error = info.error;
                errorCode = info.errorCode;
                data = info.data;
                dataList = info.dataList;
                total = info.total;
            }
        }
    }
}
