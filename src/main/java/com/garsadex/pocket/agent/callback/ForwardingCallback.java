/*
 * Wraps another Callback: each delivery first passes through the overridable preprocess hook, then
 * goes to the delegate if one was given.
 */
package com.garsadex.pocket.agent.callback;

import com.garsadex.pocket.common.callback.Callback;

public class ForwardingCallback implements Callback {
    private Callback delegate;

    public ForwardingCallback(Callback c) {
        this.delegate = c;
    }

    public <T> void preprocess(CallbackInfo<T> ci) {

    }

    @Override
    public <T> void deliver(CallbackInfo<T> ci) {
        preprocess(ci);
        if (delegate != null) {
            delegate.deliver(ci);
        }
    }
}
