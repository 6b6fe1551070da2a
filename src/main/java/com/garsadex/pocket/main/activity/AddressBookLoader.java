/*
 * Loads the address book apply count on a background thread, and asks the account service only
 * when the current user holds the roster-management privilege. The count comes back through a
 * callback that writes it into a local result object. loadInBackground returns whatever that
 * object holds once the fetch call returns; without the privilege no fetch is made and null is
 * returned.
 */
package com.garsadex.pocket.main.activity;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.garsadex.pocket.acl.pojo.PrivilegeType;
import com.garsadex.pocket.acl.service.PrivilegeChecker;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.login.model.AccountService;

/**
 * 在有通讯录管理权限时加载通讯录计数
 *
 */
public class AddressBookLoader extends AsyncTaskLoader<Object> {
   
    public AddressBookLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
    }

    @Override
    public Object loadInBackground() {
        
        // An error, a null info or null data all become 0, so a callback that has run always
        // leaves a number, never null.
        final LoadResult result = new LoadResult(){
            @Override
            public <T> void deliver(Callback.CallbackInfo<T> info) {
                if(info != null && !info.error){
                    Integer data = (Integer) info.data;
                    if(data != null){
                        count = data;
                    }else {
                        count = 0;
                    }
                }else {
                    count = 0;
                }
            }
            
        };
        if (PrivilegeChecker.hasPrivilege(PrivilegeType.PRVLG_MNG_ROSTER)) {
            AccountService.fetchApplyCount(result);
        }
        return result.count;
        
    }

    /**
     * Gives the anonymous callback a field to write through; count stays null until deliver runs.
     */
    abstract class LoadResult implements Callback {
        public Integer count;
    }
}
