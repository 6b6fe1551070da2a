/*
 * Maps an integer order status to a localized label and to display colors. Statuses 1 and 5 share
 * the same text and color, while 2, 3 and 4 each have their own. Any other value falls back to an
 * empty label or the white resource color.
 */
package com.garsadex.pocket.crm_order.display;

import android.content.Context;
import android.graphics.Color;

import com.garsadex.procuratorate.R;

public class CrmOrderStatusHelper {

	public static String getStatusText(Context context, int status) {
		// Stays empty for any status outside 1 to 5, so callers get an empty string, never null.
		String statusText = "";
		switch (status) {
		case 1:
		case 5:
			statusText = context.getString(R.string.crm_backpay_status_confirming);
			break;
		case 2:
			statusText = context.getString(R.string.crm_backpay_status_confirmed);
			break;
		case 3:
			statusText = context.getString(R.string.crm_backpay_status_rejected);
			break;
		case 4:
			statusText = context.getString(R.string.crm_backpay_status_cancelled);
			break;
		}
		return statusText;
	}

	public static int getStatusColor(Context context, int status) {
		int color;
		// White is only the fallback for unlisted statuses; the switch overwrites it for 1 to 5.
		color = context.getResources().getColor(com.jalnenix.pullrefresh.R.color.white);
		switch (status) {
		case 1:
		case 5:
			color = Color.parseColor("#f39c12");
			break;
		case 2:
			color = Color.parseColor("#445c95");
			break;
		case 3:
			color = Color.parseColor("#de454a");
			break;
		case 4:
			color = Color.parseColor("#7f8c8d");
			break;
		}
		return color;
	}

	/**
	 * Matches getStatusColor for statuses 1, 3 and 5 and differs only for 2 and 4, which get their
	 * own values here.
	 */
	public static int getStatusMutedColor(Context context, int status) {
		int color;
		color = context.getResources().getColor(com.jalnenix.pullrefresh.R.color.white);
		switch (status) {
		case 1:
		case 5:
			color = Color.parseColor("#f39c12");
			break;
		case 2:
			color = Color.parseColor("#999999");
			break;
		case 3:
			color = Color.parseColor("#de454a");
			break;
		case 4:
			color = Color.parseColor("#cccccc");
			break;
		}
		return color;
	}
}
