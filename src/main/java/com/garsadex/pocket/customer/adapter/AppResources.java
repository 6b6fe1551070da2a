package com.garsadex.pocket.customer.adapter;

import com.garsadex.pocket.MoaApplication;

/**
 * Strings for the customer line adapters, resolved against the application so rows can be bound
 * without holding a context.
 */
class AppResources {

    static String getString(int resId) {
        return MoaApplication.getInstance2().getString(resId);
    }

    static String getString(int resId, Object... formatArgs) {
        return MoaApplication.getInstance2().getString(resId, formatArgs);
    }
}
