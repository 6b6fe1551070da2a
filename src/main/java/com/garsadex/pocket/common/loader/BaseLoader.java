/*
 * Base for support-library async loaders that produce T from a LoaderRequest carrying V. The
 * static helpers build a request and wrap it in a Bundle under the key "params", optionally with a
 * "status" boolean, to pass as loader arguments. Subclasses read the request field.
 * getDayStartMillis truncates a timestamp to midnight in the TimeUtils zone.
 */
package com.garsadex.pocket.common.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.garsadex.pocket.utils.TimeUtils;

import java.util.Calendar;

/**
 * loader基类;
 * @param <T>
 */
public abstract class BaseLoader<T, V> extends AsyncTaskLoader<T> {

    /**
     * Set only by the three-argument constructor; it is false otherwise.
     */
    public boolean refreshing;

    public LoaderRequest<V> request;

    public BaseLoader(Context context, LoaderRequest<V> request) {
        super(context);
        this.request = request;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // Forces a load on every start, so each start reloads instead of returning a cached
        // result.
        forceLoad();
    }

    public BaseLoader(Context context, LoaderRequest<V> request,boolean refreshing) {
        super(context);
        this.request = request;
        this.refreshing = refreshing;
    }

    /**
     * Fills startId, count, isPullRefresh and data; endId stays 0.
     */
    public static <T> LoaderRequest<T> createRequest(long startId, boolean isPullRefresh, int count, T data) {
        LoaderRequest<T> r = new LoaderRequest<T>();
        r.startId = startId;
        r.data = data;
        r.count = count;
        r.isPullRefresh = isPullRefresh;
        return r;
    }

    public static <T> Bundle toBundle(LoaderRequest<T> request) {
        Bundle b = new Bundle();
        b.putParcelable("params", request);
        return b;
    }

    public static <T> Bundle createBundle(long startId, boolean isPullRefresh, int count, T data) {
        return toBundle(createRequest(startId, isPullRefresh, count, data));
    }

    /**
     * Gives the same Bundle as createBundle, plus a boolean stored under the key "status".
     */
    public static <T> Bundle createBundleWithStatus(long startId, boolean isPullRefresh, int count, T data, boolean status) {
        Bundle b = toBundle(createRequest(startId, isPullRefresh, count, data));
        b.putBoolean("status", status);
        return b;
    }


    /**
     * Clears the hour, minute, second and millisecond in the TimeUtils zone.
     */
    public static final long getDayStartMillis(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeUtils.getTimeZone());
        c.setTimeInMillis(millis);
        // Calendar.HOUR_OF_DAY is the 24-hour field, so a PM time also moves to midnight.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Example: an instant at 15:42:10.500 in that zone returns 00:00:00.000 of the same day in
        // that zone.
        return c.getTimeInMillis();
    }//getDayStartMillis()

}
