/*
 * Adapts a list-shaped group reply into a single-group reply for the wrapped delegate. Errors are
 * passed on unchanged. A list with exactly one Group is delivered as data in a new CallbackInfo. A
 * null, empty or longer list is delivered with data null.
 */
package com.garsadex.pocket.roster.callback;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.roster.pojo.Group;

import java.util.List;

/**
 * 单群回调
 */
public class SingleGroupCallback implements Callback {

    private Callback delegate = null;

    public SingleGroupCallback(Callback delegate) {
        this.delegate = delegate;
    }

    @Override
    public <T> void deliver(CallbackInfo<T> callbackInfo) {
        if (callbackInfo.error) {
            delegate.deliver(callbackInfo);
        } else {
            List<T> groups = callbackInfo.dataList;
            // Two or more groups are treated the same as none: the delegate receives null data.
            if (groups != null && groups.size() == 1) {
                Group g = (Group) groups.get(0);
                CallbackInfo<Group> result = new CallbackInfo<Group>();
                result.data = g;
                delegate.deliver(result);
            } else {
                CallbackInfo<Group> result = new CallbackInfo<Group>();
                result.data = null;
                delegate.deliver(result);
            }
        }
    }
}
