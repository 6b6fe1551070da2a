/*
 * Caches marker icons for each helper instance, keyed by drawable resource id, so repeated markers
 * reuse one BitmapDescriptor.
 */
package com.garsadex.pocket.map;

import android.content.Context;
import android.util.SparseArray;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;

/**
 * 地图标记图标：按资源 id 缓存 BitmapDescriptor，同一图标只创建一次。
 */
public class MapMarkerHelper {
    private final SparseArray<BitmapDescriptor> icons = new SparseArray<BitmapDescriptor>();

    public MapMarkerHelper(Context context) {
        // Passes the application context so the factory doesn't keep the caller's activity.
        BitmapDescriptorFactory.setContext(context.getApplicationContext());
    }

    public BitmapDescriptor getIcon(int resId) {
        BitmapDescriptor icon = icons.get(resId);
        if (icon == null) {
            icon = BitmapDescriptorFactory.fromResource(resId);
            icons.put(resId, icon);
        }
        return icon;
    }
}
