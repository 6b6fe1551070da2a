/*
 * Checks on each broadcast whether any network is connected. If one is, and the connection manager
 * is neither connected nor connecting, it starts a login through LoginUtils. If none is, it clears
 * the manager's last error. Every path logs the context, the intent and whether a network was
 * found.
 */
package com.garsadex.pocket.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garsadex.pocket.connect.ConnectManager;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.login.session.LoginUtils;

public class ConnectReciver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isAvailable = NetChangeReciver.isNetworkConnected(context);
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("Context = ").append(context != null ? context.toString() : "").append(", intent = ").append(intent != null ? intent.toString() : "").append(", isAvailable = ").append(isAvailable);
     
        if(isAvailable){
            ConnectManager connectManager = ConnectManager.getInstance();
            // Returns early so a second login is not started while a connection exists or is still
            // being made; the log on this path does not include the two connection flags.
            if(connectManager.isConnected2() || connectManager.isConnecting()){
                AppLogger.info("ConnectReciver", sBuilder.toString());
                return;
            }
            
            sBuilder.append(", ipPortConfig.isConnected() = ").append(connectManager.isConnected2()).append(", ipPortConfig.connecting = ").append(connectManager.isConnecting());
            // Login runs only after both flags read false, and the flags are appended before it so
            // the log shows the state that led to the login.
            LoginUtils.login();
            AppLogger.info("ConnectReciver", sBuilder.toString());
            
        }else{
            ConnectManager.getInstance().lastError = null;
            AppLogger.info("ConnectReciver", sBuilder.toString());
            return;
        }
    }

}
