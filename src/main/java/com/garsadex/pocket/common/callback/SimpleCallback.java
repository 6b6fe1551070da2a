package com.garsadex.pocket.common.callback;

/**
 * Callback whose users override only the hook they need: onResult(CallbackInfo) for the outcome
 * as delivered, or onResult(Result) for it as a Callback.Result.
 */
public abstract class SimpleCallback implements Callback {

    @Override
    public <T> void deliver(CallbackInfo<T> info) {
        onResult(info);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void onResult(CallbackInfo<?> info) {
        onResult(new Result(info));
    }

    /** Hook for users reading the outcome as a Result; the outcome is dropped otherwise. */
    public <T> void onResult(Result<T> result) {
    }
}
