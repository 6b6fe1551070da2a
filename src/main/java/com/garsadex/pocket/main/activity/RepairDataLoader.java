/*
 * Background loader that clears all message caches and returns null when it is built with a type
 * equal to repairType (1); any other type does nothing. onStartLoading forces the load, so it runs
 * as soon as loading starts.
 */
package com.garsadex.pocket.main.activity;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.garsadex.pocket.IM.handler.MessageCacheService;

public class RepairDataLoader extends AsyncTaskLoader<Object> {
   
    public static int repairType = 1;
    private int type;
    public RepairDataLoader(Context context,int type) {
        super(context);
        this.type = type;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public Object loadInBackground() {
        if(type == repairType){
            new MessageCacheService().clearAllCaches();
        }
        return null;
        
    }
}
