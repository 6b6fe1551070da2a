/*
 * Process-wide singleton holding a short list of recently received location points, each stamped
 * with the time it was cached. It hands back the oldest point while that point is no more than a
 * minute old.
 */
package com.garsadex.pocket.workattendance.api;

import android.text.TextUtils;

import com.garsadex.pocket.location.LocationPointInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class LocationCache {

    private static final String TAG = LocationCache.class.getSimpleName();

    private static LocationCache instance = null;

    public ArrayList<CachedPoint> points;

    private LocationCache() {
        points = new ArrayList<CachedPoint>();
    }

    public static LocationCache getInstance() {
        // The instance is created lazily, with a check both outside and inside the class lock, so
        // concurrent first calls end up sharing one instance.
        if (instance == null) {
            synchronized (LocationCache.class) {
                if (instance == null) {
                    instance = new LocationCache();
                }
            }
        }
        return instance;
    }

    public synchronized void addPoint(LocationPointInfo info) {
        if (info == null) {
            return;
        }

        // The oldest point is dropped only when more than five are held, so at most six remain
        // after adding. With six points, the first is removed and the new one appended, leaving
        // six.
        if (points.size() > 5) {
            points.remove(0);
        }
        CachedPoint p = new CachedPoint();
        // An empty short address leaves the default empty string rather than null.
        if (!TextUtils.isEmpty(info.shortAddress)) {
            p.address = info.shortAddress;
        }
        p.latitude = info.latitude;
        p.longitude = info.longitude;
        // The one-minute check in getRecentLocation measures from this caching time.
        p.time = System.currentTimeMillis();
        points.add(p);
    }

    public void clear() {
        points.clear();
    }

    public synchronized LocationPointInfo getRecentLocation() {
        if (points.size() <= 0) {
            return null;
        }
        long currentTime = System.currentTimeMillis();
        Iterator<CachedPoint> iterator = points.iterator();
        // 只检查最早缓存的位置，超过一分钟则移除并返回null
        if (iterator.hasNext()) {
            CachedPoint nextReq = iterator.next();
            // A hit returns a copy and leaves the list unchanged. A fresh point queued behind a
            // stale oldest one is only reached on a later call, after the stale one has been
            // removed.
            if ((nextReq.time + 60 * 1000) >= currentTime) {
                LocationPointInfo info = new LocationPointInfo();
                info.longitude = nextReq.longitude;
                info.latitude = nextReq.latitude;
                info.shortAddress = nextReq.address;
                return info;
            } else {
                iterator.remove();
            }
        }
        return null;
    }

    public static class CachedPoint {

        public String address = "";
        public double latitude;
        public double longitude;
        public long time;

        @Override
        public String toString() {
            return "time: " + time + "  longitude: " + longitude + "  latitude: " + latitude
                    + "  address: " + address;
        }

    }
}
