/*
 * Process-wide singleton that owns one location client and turns its point callbacks into
 * LocationResult objects for the single registered listener. The client is made lazily, by init or
 * by the first request through client(). refreshState or release drop the client so the next
 * request builds a new one, and release also forgets the listener. Contexts are reduced to the
 * application context, so the singleton does not hold on to a screen.
 */
package com.garsadex.pocket.location;

import android.content.Context;

/**
 * 自动签到的定位：包装 GarsadexLocationClient，结果以 LocationResult 回调。
 */
public class LocationProvider {
    public interface LocationListener {
        void onLocationResult(LocationResult result);
    }

    private static LocationProvider instance;

    public static synchronized LocationProvider getInstance(Context context) {
        if (instance == null) {
            instance = new LocationProvider(context);
        }
        return instance;
    }

    private GarsadexLocationClient client;
    private Context context;
    private LocationListener listener;

    private final GarsadexLocationClient.LocationListener clientListener = new GarsadexLocationClient.LocationListener() {
        @Override
        public void onLocationChanged(LocationPointInfo info) {
            // Read once into a local, so a concurrent setListener(null) or release between the
            // check and the call cannot lead to a call on null.
            LocationListener l = listener;
            if (l != null) {
                l.onLocationResult(LocationResult.from(info));
            }
        }
    };

    private LocationProvider(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public synchronized void init(Context context) {
        bindContext(context);
        if (client == null) {
            // An existing client is kept; a second init only rebinds its context.
            client = GarsadexLocationClient.create(this.context, 2);
        }
    }

    public void bindContext(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (client != null) {
            client.init(this.context);
        }
    }

    public void setListener(LocationListener listener) {
        this.listener = listener;
    }

    /**
     * Creates the client on demand, so requests made after refreshState or release still work.
     */
    private GarsadexLocationClient client() {
        if (client == null) {
            init(context);
        }
        return client;
    }

    /** 单次定位，结果带地址 */
    public void requestSingleLocation() {
        client().requestSingleLocation(1000L, true, clientListener);
    }

    /** 单次定位，timeout 毫秒内没有结果时回调失败 */
    public void startLocation(long timeout) {
        // Unlike requestSingleLocation, the result passes through AddressResolvingListener before
        // it reaches clientListener.
        client().start(1000L, 0, timeout, true, new AddressResolvingListener(clientListener));
    }

    public void stop() {
        if (client != null) {
            client.stop();
        }
    }

    /** 重新创建定位客户端（如定位开关、权限变化后） */
    public synchronized void refreshState() {
        if (client != null) {
            client.release();
            client = null;
        }
    }

    public synchronized void release() {
        if (client != null) {
            client.release();
            client = null;
        }
        listener = null;
    }
}
