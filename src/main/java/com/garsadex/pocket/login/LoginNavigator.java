/*
 * Opens the login flow's IP configuration screen and bar-code login screen with explicit intents;
 * the IP screen needs an instance, while the bar-code screen is reachable statically.
 */
package com.garsadex.pocket.login;

import android.app.Activity;
import android.content.Intent;

import com.garsadex.pocket.login.activity.BarCodeLoginActivity;
import com.garsadex.pocket.login.activity.PrivateIpConfigActivity;

public class LoginNavigator {
    public void openIpConfig(Activity activity) {
        activity.startActivity(new Intent(activity, PrivateIpConfigActivity.class));
    }

    public static void openBarCodeLogin(Activity activity) {
        activity.startActivity(new Intent(activity, BarCodeLoginActivity.class));
    }
}
