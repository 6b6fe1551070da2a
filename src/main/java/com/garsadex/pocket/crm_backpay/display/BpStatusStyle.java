/*
 * Maps an integer status code to a display string, a background color and a text color, each
 * through its own switch over the same codes 1 to 5. Codes 1 and 5 are grouped in every method, so
 * they always render the same. Any code outside 1 to 5 matches no case: the text stays an empty
 * string and both colors stay the white color from the pull-refresh library's resources. The list
 * row adapter calls all three methods with the same status, so a new code needs a case in each
 * switch.
 */
package com.garsadex.pocket.crm_backpay.display;

import android.content.Context;
import android.graphics.Color;

import com.garsadex.procuratorate.R;

public class BpStatusStyle {
    public static String getStatusText(Context context, int status) {
        // Left unchanged for any code that matches no case below, and list rows put it straight
        // into the status text view.
        String statusString = "";
        switch (status) {
            case 1:
            case 5: // 审批中
                statusString = context.getString(R.string.crm_backpay_status_confirming);
                break;
            case 4:  // 已取消
                statusString = context.getString(R.string.crm_backpay_status_cancelled);
                break;
            case 2:  // 已审批通过
                statusString = context.getString(R.string.crm_backpay_status_confirmed);
                break;
            case 3:  // 已驳回
                statusString = context.getString(R.string.crm_backpay_status_rejected);
                break;
        }
        return statusString;
    }

    public static int getStatusBackgroundColor(Context context, int status) {
        // Fallback used when the status matches no case below.
        int statusColor = context.getResources().getColor(com.jalnenix.pullrefresh.R.color.white);
        switch (status) {
            case 1:
            case 5: // 审批中
                statusColor = Color.parseColor("#f39c12");
                break;
            case 4:  // 已取消
                statusColor = Color.parseColor("#7f8c8d");
                break;
            case 2:  // 已审批通过
                statusColor = Color.parseColor("#445c95");
                break;
            case 3:  // 已驳回
                statusColor = Color.parseColor("#de454a");
                break;
        }
        return statusColor;
    }
    public static int getStatusTextColor(Context context, int status) {
        // Codes 1/5 and 3 use the same values as their background colors, while codes 4 and 2 get
        // text colors that differ from their backgrounds.
        int statusColor = context.getResources().getColor(com.jalnenix.pullrefresh.R.color.white);
        switch (status) {
            case 1:
            case 5: // 审批中
                statusColor = Color.parseColor("#f39c12");
                break;
            case 4:  // 已取消
                statusColor = Color.parseColor("#cccccc");
                break;
            case 2:  // 已审批通过
                statusColor = Color.parseColor("#999999");
                break;
            case 3:  // 已驳回
                statusColor = Color.parseColor("#de454a");
                break;
        }
        return statusColor;
    }
}
