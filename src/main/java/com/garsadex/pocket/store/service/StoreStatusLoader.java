/*
 * Loads one of two values off the main thread, chosen by type, and keeps the last result in a
 * field. On start it hands back the cached result at once, or forces a background load when
 * nothing is cached yet. loadInBackground stores what it fetched in that same field and returns
 * it.
 */
package com.garsadex.pocket.store.service;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.common.loader.LoaderRequest;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.dao.ContactGroupDao;

import java.sql.SQLException;

/**
 * BaseStatusLoader 使用的加载器：
 * id 1 加载聊天记录漫游的购买状态（ProductStatus），
 * id 2 加载 request.startId 对应群组的接收设置（ContactGroup）。
 */
public class StoreStatusLoader extends AsyncTaskLoader<Object> {

    private final LoaderRequest request;
    private final int type;
    private Object result;

    public StoreStatusLoader(Context context, LoaderRequest request, int type) {
        super(context);
        this.request = request;
        this.type = type;
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        } else {
            forceLoad();
        }
    }

    @Override
    public Object loadInBackground() {
        // Any type other than 1 or 2 skips loading and returns whatever result already holds,
        // which is null if nothing has loaded yet.
        switch (type) {
            case 1:
                result = StoreService3.getProductStatus(ConfigureModule.IM_RECORD_ROAM);
                break;
            case 2:
                if (request != null) {
                    try {
                        result = new ContactGroupDao().queryContactGroup(request.startId, ApplicationUtils.getServerId());
                    } catch (SQLException e) {
                        // A failed query is only logged, so result keeps its earlier value, or
                        // null on a first load.
                        AppLogger.logException("StoreStatusLoader", e);
                    }
                }
                break;
            default:
                break;
        }
        return result;
    }
}
