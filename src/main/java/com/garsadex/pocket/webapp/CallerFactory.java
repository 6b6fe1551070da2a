/*
 * Turns one queued JS bridge call into the Caller that handles it. createCaller switches on the
 * call's function name and builds a new caller, passing it the host activity and the request. A
 * single factory is shared through getInstance. The factory keeps no other state, so each call
 * gets a fresh caller object. The two names showTitle and hideTitle share one caller class and
 * differ only in the boolean they pass to it.
 */
package com.garsadex.pocket.webapp;

import com.garsadex.pocket.webapp.caller.AppLaunchCaller;
import com.garsadex.pocket.webapp.caller.BarCodeScanCaller;
import com.garsadex.pocket.webapp.caller.ClearCacheCaller;
import com.garsadex.pocket.webapp.caller.CloseActivityCaller;
import com.garsadex.pocket.webapp.caller.ConfigureCaller;
import com.garsadex.pocket.webapp.caller.CopyTextCaller;
import com.garsadex.pocket.webapp.caller.CurrentLocationCaller;
import com.garsadex.pocket.webapp.caller.FileDownloadCaller;
import com.garsadex.pocket.webapp.caller.FileTransferCaller;
import com.garsadex.pocket.webapp.caller.MenuHideCaller;
import com.garsadex.pocket.webapp.caller.MoaRequestCaller;
import com.garsadex.pocket.webapp.caller.OpenContactCaller;
import com.garsadex.pocket.webapp.caller.OpenUrlCaller;
import com.garsadex.pocket.webapp.caller.PacketDataCaller;
import com.garsadex.pocket.webapp.caller.PhotoSelectCaller;
import com.garsadex.pocket.webapp.caller.PrecheckedRunCaller;
import com.garsadex.pocket.webapp.caller.ReverseGeocodeCaller;
import com.garsadex.pocket.webapp.caller.RightListCaller;
import com.garsadex.pocket.webapp.caller.SelectPersonCaller;
import com.garsadex.pocket.webapp.caller.UnsupportedCaller;
import com.garsadex.pocket.webapp.caller.VoiceRecordCaller;
import com.garsadex.pocket.webapp.caller.WebBrowserCaller;
import com.garsadex.pocket.webapp.caller.WifiInfoCaller;

/**
 * Maps the function name of a JS bridge call to its native caller. Unknown names get an
 * UnsupportedCaller, which answers the page with an error.
 */
public class CallerFactory {
    /**
     * Created lazily by getInstance; it stays null until the first call.
     */
    private static CallerFactory instance;

    private CallerFactory() {
    }

    /**
     * Synchronized so that two threads calling for the first time cannot each create a factory;
     * after that, every call returns the same instance.
     */
    public static synchronized CallerFactory getInstance() {
        if (instance == null) {
            instance = new CallerFactory();
        }
        return instance;
    }

    public Caller createCaller(LightAppBaseActivity activity, CallRequest request) {
        // A null function name becomes the empty string, which matches no case and falls to the
        // default caller; switching on a null String would throw NullPointerException.
        String func = request.func == null ? "" : request.func;
        // Matching is exact and case-sensitive: "openurl", or "openUrl" with a trailing space,
        // reaches the default branch.
        switch (func) {
            case "launchApp":
                return new AppLaunchCaller(activity, request);
            case "scanBarCode":
                return new BarCodeScanCaller(activity, request);
            case "clearCache":
                return new ClearCacheCaller(activity, request);
            case "closeWindow":
                return new CloseActivityCaller(activity, request);
            case "configure":
                return new ConfigureCaller(activity, request);
            case "copyText":
                return new CopyTextCaller(activity, request);
            case "getLocation":
                return new CurrentLocationCaller(activity, request);
            case "downloadFile":
                return new FileDownloadCaller(activity, request);
            case "uploadFile":
                return new FileTransferCaller(activity, request);
            case "hideMenu":
                return new MenuHideCaller(activity, request);
            case "moaRequest":
                return new MoaRequestCaller(activity, request);
            case "openContact":
                return new OpenContactCaller(activity, request);
            case "openUrl":
                return new OpenUrlCaller(activity, request);
            case "getPacketData":
                return new PacketDataCaller(activity, request);
            case "selectPhoto":
                return new PhotoSelectCaller(activity, request);
            case "precheckedRun":
                return new PrecheckedRunCaller(activity, request);
            case "reverseGeocode":
                return new ReverseGeocodeCaller(activity, request);
            case "setRightList":
                return new RightListCaller(activity, request);
            case "selectPerson":
                return new SelectPersonCaller(activity, request);
            case "recordVoice":
                return new VoiceRecordCaller(activity, request);
            case "showTitle":
                // showTitle passes true and hideTitle passes false to the same WebBrowserCaller
                // constructor; the rest of the request is handed over unchanged.
                return new WebBrowserCaller(activity, request, true);
            case "hideTitle":
                return new WebBrowserCaller(activity, request, false);
            case "getWifiInfo":
                return new WifiInfoCaller(activity, request);
            default:
                // Any name not listed, the empty one included, gets an UnsupportedCaller built
                // from the same request, so createCaller never returns null.
                return new UnsupportedCaller(activity, request);
        }
    }
}
