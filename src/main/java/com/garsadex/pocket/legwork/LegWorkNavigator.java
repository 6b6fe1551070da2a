/*
 * Each static helper builds an explicit Intent for one legwork screen, adds its extras under fixed
 * string keys, and starts the screen. Nothing is returned or waited for. The key strings here must
 * match the keys the target screens read.
 */
package com.garsadex.pocket.legwork;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.garsadex.pocket.legwork.activity.LegWrkDetailActivity;
import com.garsadex.pocket.legwork.activity.LegwrkCustomerListActivity;
import com.garsadex.pocket.legwork.activity.LegwrkCustomersActivity;
import com.garsadex.pocket.legwork.activity.LegwrkMapModelActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开外勤各页面，附上各页面读取的 extra
 */
public class LegWorkNavigator {

    /** 外勤详情 */
    public static void openDetail(Activity activity, long legworkServerId) {
        Intent intent = new Intent(activity, LegWrkDetailActivity.class);
        intent.putExtra("serverid", legworkServerId);
        activity.startActivity(intent);
    }

    /** 同一处的多条外勤：列出其客户供选择 */
    public static void openCustomerSelection(Activity activity, List<Long> legworkServerIds) {
        Intent intent = new Intent(activity, LegwrkCustomerListActivity.class);
        // Passing a fresh ArrayList, which is Serializable, uses the Serializable overload of
        // putExtra. A null input becomes an empty list, so the extra is always present.
        intent.putExtra("legwrk_sids", legworkServerIds == null ? new ArrayList<Long>() : new ArrayList<Long>(legworkServerIds));
        activity.startActivity(intent);
    }

    /** 时间段内外勤的地图模式 */
    public static void openMapModel(Context context, long startTime, long endTime) {
        Intent intent = new Intent(context, LegwrkMapModelActivity.class);
        intent.putExtra("start_time", startTime);
        intent.putExtra("end_time", endTime);
        context.startActivity(intent);
    }

    /** 拜访客户统计：日期、人员、部门和日期类型（按日或按月） */
    public static void openCustomers(Context context, long date, long personSid, List<Long> departIds, int dateType) {
        Intent intent = new Intent(context, LegwrkCustomersActivity.class);
        intent.putExtra("KEY_DATE", date);
        intent.putExtra("KEY_PERSON_SID", personSid);
        intent.putExtra("EXTRA_DATE_TYPE", dateType);
        // When departIds is null, EXTRA_GIDS is left out entirely rather than sent as an empty
        // array. An empty list still produces a zero-length array.
        if (departIds != null) {
            long[] gids = new long[departIds.size()];
            for (int i = 0; i < gids.length; i++) {
                Long g = departIds.get(i);
                // Null elements become 0 so that unboxing cannot throw. For example, [5, null, 7]
                // becomes {5, 0, 7}.
                gids[i] = g == null ? 0L : g;
            }
            intent.putExtra("EXTRA_GIDS", gids);
        }
        context.startActivity(intent);
    }
}
