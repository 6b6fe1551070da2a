package com.garsadex.pocket.utils;

import android.content.Context;
import android.widget.Toast;

import com.garsadex.procuratorate.R;

/**
 * Whether a network connection is up.
 */
public class NetworkUtils {

    private NetworkUtils() {
    }

    public static boolean isNetworkAvailable(Context context) {
        return ActivityUtils.isNetworkAvailable(context);
    }

    /** Whether connected; when not, tells the user. */
    public static boolean checkNetwork(Context context) {
        if (isNetworkAvailable(context)) {
            return true;
        }
        Toast.makeText(context, R.string.network_is_not_currently_available, Toast.LENGTH_SHORT).show();
        return false;
    }
}
