/*
 * Sends webpages and text to WeChat through the WeChat open SDK and logs the responses WeChat
 * sends back. The constructor creates the IWXAPI client and registers the app id; create() also
 * passes the Activity's launch intent to handleIntent, so a pending WeChat callback goes to onReq
 * or onResp. Each share method builds a WXMediaMessage wrapped in a SendMessageToWX.Req, with a
 * transaction tag and the caller's scene. Before sending, it calls the application's
 * suppressBackgroundSwitch.
 */
package com.garsadex.pocket.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.AppConstants2;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.FragmentUtils;
import com.garsadex.procuratorate.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeChatShareUtils extends ShareHelper implements IWXAPIEventHandler {

	/**
	 * Created once per instance with the app id, and shared by every send and by handleIntent.
	 */
	private IWXAPI wxApi;
	private Activity activity;
	
	/**
	 * Use this factory when the Activity may have been opened by WeChat, so the intent that
	 * started it is handled at once.
	 */
	public static WeChatShareUtils create(Activity ac) {
		WeChatShareUtils u = new WeChatShareUtils(ac);
		u.handleIntent(ac.getIntent());
		return u;
	}
	
	public WeChatShareUtils(Activity ac) {
		activity = ac;
		wxApi = WXAPIFactory.createWXAPI(activity, AppConstants2.WECHAT_APP_ID, false);
		// The registerApp result is only logged; a false result does not stop the object from
		// being used.
		Log.i("WeChatShareUtils", "register wx app result:" + wxApi.registerApp(AppConstants2.WECHAT_APP_ID));
	}
	
	/**
	 * The SDK passes a matching request or response from the intent back to onReq or onResp on
	 * this object.
	 */
	public void handleIntent(Intent data) {
		wxApi.handleIntent(data, this); 
	}
	
	/** 分享链接到微信 */
	public void shareWebpage(String title, String url, int scene, Bitmap thumbBitmap) {
		// Only "com.tencent.mm" is checked; when it fails, a dialog is shown and nothing is sent.
		if (!isAppInstalled(activity, "com.tencent.mm")) {
			new AlertDialog.Builder(activity).setMessage(R.string.no_install_wechat)
                    .setNegativeButton(R.string.ok, null).show();
			return;
		}
		
		// 初始化一个WXWebpageObject，填写url  
		WXWebpageObject webpage = new WXWebpageObject();  
		webpage.webpageUrl = url;  
		
		WXMediaMessage msg = new WXMediaMessage();  
		msg.title = title;  
		// With no thumbnail from the caller, the share_logo drawable is decoded and used instead.
		if (thumbBitmap == null) {
			Bitmap thumb = FragmentUtils.decodeResource(activity.getResources(), R.drawable.share_logo);
			msg.setThumbImage(thumb);
		} else {
			msg.setThumbImage(thumbBitmap);
		}
		msg.mediaObject = webpage;
	    // The description is always the share_from_pocket string here; use
	    // shareWebpageWithDescription to pass your own.
	    msg.description = activity.getString(R.string.share_from_pocket);
	    SendMessageToWX.Req req = new SendMessageToWX.Req();  
	    req.transaction = buildTransaction("webpage");  
	    req.message = msg;  
	    req.scene = scene;  
	    MoaApplication.getInstance2().suppressBackgroundSwitch();
	    Log.i("WeChatShareUtils", "send request result:" + wxApi.sendReq(req));
	}
	
	/**
	 * 分享网页和详细描述
	 * @param title 标题
	 * @param desc 描述
	 * @param url 链接
	 * @param scene SendMessageToWX.Req.WXSceneSession or SendMessageToWX.Req.WXSceneTimeline
	 */
	public void shareWebpageWithDescription(String title, String desc, String url, int scene, Bitmap thumbBitmap) {
		if (!isAppInstalled(activity, "com.tencent.mm")) {
			new AlertDialog.Builder(activity).setMessage(R.string.no_install_wechat)
                    .setNegativeButton(R.string.ok, null).show();
			return;
		}
		
		WXWebpageObject webpage = new WXWebpageObject();  
		webpage.webpageUrl = url;  
		
		WXMediaMessage msg = new WXMediaMessage();  
		msg.title = title;  
		if (thumbBitmap == null) {
			Bitmap thumb = FragmentUtils.decodeResource(activity.getResources(), R.drawable.share_logo);
			msg.setThumbImage(thumb);
		} else {
			msg.setThumbImage(thumbBitmap);
		}
		msg.mediaObject = webpage;
		msg.description = desc;
	    SendMessageToWX.Req req = new SendMessageToWX.Req();  
	    req.transaction = buildTransaction("webpage");  
	    req.message = msg;  
	    req.scene = scene;  
	    MoaApplication.getInstance2().suppressBackgroundSwitch();
	    Log.i("WeChatShareUtils", "send request result:" + wxApi.sendReq(req));
	}
	
	private String buildTransaction(final String type) {  
	    // The type is used as a prefix to the current millis to tag the request, e.g. type "text"
	    // at millis 12345 gives "text12345"; a null type gives just "12345".
	    return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();  
	}

	@Override
	public void onReq(BaseReq arg0) {
		AppLogger.info("WeChatShareUtils", "baseReq:" + arg0.transaction);
	}

	@Override
	public void onResp(BaseResp resp) {		
		// Only the error code and message are logged; no share result reaches the caller.
		AppLogger.info("WeChatShareUtils", "baseResp:" + resp.errCode + " errorstr:" + resp.errStr);
	}
	
	/** 分享纯文字信息 */
	public void shareText(String text, int scene) {
		// Unlike the webpage methods, this one has no install check and sets no thumbnail; the
		// text goes both into the text object and into the description.
		WXTextObject textObj = new WXTextObject();  
		textObj.text = text;
		WXMediaMessage msg = new WXMediaMessage();  
		msg.description = text;  
		msg.mediaObject = textObj;
		SendMessageToWX.Req req = new SendMessageToWX.Req();  
		req.transaction = buildTransaction("text");  
		req.message = msg;  
		req.scene = scene;  
		MoaApplication.getInstance2().suppressBackgroundSwitch();
		Log.i("WeChatShareUtils", "send request result:" + wxApi.sendReq(req));
	}
	
}
