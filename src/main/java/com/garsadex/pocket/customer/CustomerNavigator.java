/*
 * Static helpers that start customer screens, each packing its arguments into Intent extras under
 * the fixed keys its target activity reads. Some launch through AppRouter.startActivityWithSource,
 * others call startActivity directly. openAnalysisCustomerList uses startActivityForResult so the
 * caller gets a result tagged with requestCode. Several helpers return silently when the activity
 * is null.
 */
package com.garsadex.pocket.customer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.common.pojo.MapPosition;
import com.garsadex.pocket.customer.activity.CusEditHistoryActivity;
import com.garsadex.pocket.customer.activity.CustmerPhotoAttachmentActivity;
import com.garsadex.pocket.customer.activity.CustomerMapModelActivity;
import com.garsadex.pocket.customer.activity.CustomerNearlyActivity;
import com.garsadex.pocket.customer.activity.CustomerNoneAddrActivity;
import com.garsadex.pocket.customer.activity.analysis.CustomerAnalysisCustomerListActivity;
import com.garsadex.pocket.customer.activity.analysis.CustomerAnalysisMainActivity;
import com.garsadex.pocket.customer.activity.analysis.CustomerAnalysisTrendActivity;
import com.garsadex.pocket.customer.activity.info.CustmTabListActivity;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.roster.pojo.Contact;

public class CustomerNavigator {

    public static void openNearby(Activity activity, long customerSid, MapPosition position) {
        // With no position there is no map to centre on, so the no-address screen opens instead.
        if (position == null) {
            openNoneAddr(activity, customerSid);
        } else {
            Intent intent = new Intent();
            intent.setClass(activity, CustomerNearlyActivity.class);
            intent.putExtra("customer_sid", customerSid);
            if (position != null) {
                // Latitude and longitude travel as separate extras, not as a single MapPosition
                // object.
                intent.putExtra("position.lat", position.lat);
                intent.putExtra("position.lon", position.lon);
            }
            AppRouter.startActivityWithSource(activity, intent);
        }
    }

    public static void openNoneAddr(Activity activity, long customerSid) {
        Intent intent = new Intent();
        intent.setClass(activity, CustomerNoneAddrActivity.class);
        intent.putExtra("customer_sid", customerSid);
        AppRouter.startActivityWithSource(activity, intent);
    }

    public static void openPhotoAttachments(Activity activity, long customerSid, boolean showAdd) {
        Intent intent = new Intent(activity, CustmerPhotoAttachmentActivity.class);
        intent.putExtra("customer_sid", customerSid);
        intent.putExtra("extra_show_add", showAdd);
        AppRouter.startActivityWithSource(activity, intent);
    }

    public static void openMapModel(Activity activity, int type, boolean add) {
        Intent intent = new Intent(activity, CustomerMapModelActivity.class);
        intent.putExtra("from_type", type);
        // The boolean argument travels under "has_permission", while the analysis helpers pass an
        // int under "extra_permission".
        intent.putExtra("has_permission", add);
        activity.startActivity(intent);
    }

    public static void openAnalysisMain(Activity activity, int activityType, int add) {
        if (activity != null) {
            Intent intent = new Intent(activity, CustomerAnalysisMainActivity.class);
            intent.putExtra("extra_activity_type", activityType);
            intent.putExtra("extra_permission", add);
            activity.startActivity(intent);
        }
    }

    public static void openAnalysisTrend(Activity activity, int activityType, int add,Contact contract) {
        if (activity != null)
        {
            Intent intent = new Intent(activity, CustomerAnalysisTrendActivity.class);
            intent.putExtra("extra_activity_type", activityType);
            intent.putExtra("extra_permission", add);
            // This compiles only because Contact is Parcelable or Serializable, which picks the
            // matching putExtra overload.
            intent.putExtra("extra_contract",contract);
            activity.startActivity(intent);
        }
    }

    public static void openAnalysisCustomerList(Activity activity, int activityType, int type, Parcelable add, int requestCode) {
        if (activity != null)
        {
            Intent intent = new Intent(activity, CustomerAnalysisCustomerListActivity.class);
            intent.putExtra("extra_activity_type", activityType);
            intent.putExtra("extra_type", type);
            intent.putExtra("extra_data",add);
            // requestCode comes back in the caller's onActivityResult, which lets it tell this
            // result apart from others.
            activity.startActivityForResult(intent,requestCode);
        }
    }

    public static void openTabList(Activity activity, long customerSid, int tab_type, String address, Long mUiCount, CustomerLineVo customerLineVo, boolean add) {
        if (activity != null) {
            Intent intent = new Intent(activity, CustmTabListActivity.class);
            intent.putExtra("key_custom_id", customerSid);
            intent.putExtra("key_tab_type", tab_type);
            intent.putExtra("key_title", address);
            // A null count becomes 0L, so the extra is always a primitive long.
            intent.putExtra("key_count", mUiCount == null ? 0L : mUiCount.longValue());
            intent.putExtra("key_custom_vo", customerLineVo);
            intent.putExtra("extra_show_add", add);
            activity.startActivity(intent);
        }
    }

    public static void openEditHistory(Context ctx, Long customerLineVoId) {
        Intent intent = new Intent(ctx, CusEditHistoryActivity.class);
        // A Long argument binds to the Serializable overload, so the boxed value, possibly null,
        // is stored. The other helpers use a primitive long under the same key.
        intent.putExtra("customer_sid", customerLineVoId);
        ctx.startActivity(intent);
    }
}
