/*
 * Picks the store-list header from a callback result. On the activity's UI thread it adds a
 * coupon-mission header when the call had no error and data is null or false, and an invoice
 * header otherwise.
 */
package com.garsadex.pocket.store.activity;

import android.view.View;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.procuratorate.R;

class MissionHeaderCallback implements Callback {
    
    /**
     * Has to be assigned before deliver runs, since deliver dereferences it on every call.
     */
    BaseStoreListActivity activity;

    @Override
    public <T> void deliver(final Callback.CallbackInfo<T> info) {
        activity.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {  
                // data is read as a Boolean. An error result always leads to the invoice header,
                // and so does data equal to true.
                boolean couponMission = !info.error && (info.data == null || !(Boolean) info.data);
                if (couponMission) {
                    View header = activity.inflateView(R.layout.header_coupon_mission_ads, activity.getHeaderView(), false);
                    header.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            // 代金券任务
                            AppRouter.StoreIntents.startCouponMission(activity);
                        }
                    });
                    activity.addHeaderView(header);
                } else {
                    View header = activity.inflateView(R.layout.store_invoice_header, activity.getHeaderView(), false);
                    header.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            // 企业发票
                            AppRouter.StoreIntents.startInvoiceOfStore(activity);
                        }
                    });
                    activity.addHeaderView(header);
                }
            }
        });                       
    }

}
