/*
 * Signs in to Weibo and shares text or an image through the Sina Weibo SDK. The constructor
 * installs the SDK with the app's auth info, loads a saved token and registers a WbShareHandler.
 * authorize() calls the caller's ShareCallback right away when the saved token passes
 * isSessionValid(); otherwise it starts SSO, and WeiboAuthListener later reports through that
 * callback. The hosting Activity must forward auth results to onAuthActivityResult and share
 * result intents to handleIntent. The share outcome then comes back through the onWbShare methods,
 * which show a toast.
 */
package com.garsadex.pocket.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.garsadex.pocket.log.AppLogger;
import com.garsadex.procuratorate.R;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

public class WeiboShareUtils extends ShareHelper implements WbShareCallback, WeiboHelper {

	private Activity activity;
	/** 微博授权令牌 */
	private Oauth2AccessToken accessToken;
	/** SSO登录授权 */
	private SsoHandler ssoHandler;
	/**分享实例*/
	private WbShareHandler shareHandler;
	
    public WeiboShareUtils(Activity activity){
    	this.activity = activity;
    	initWeiboSdk();
    }
    
    private void initWeiboSdk(){
        // 注册微博SDK并读取已保存的授权令牌
        WbSdk.install(activity, new AuthInfo(activity, "YOUR_WEIBO_APP_KEY", "http://share.example/d/",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
        // A token saved by an earlier successful sign-in is what lets authorize() skip SSO.
        accessToken = WeiboTokenStore.loadToken(activity);
        shareHandler = new WbShareHandler(activity);
        shareHandler.registerApp();
    }
    /**
     * Set by authorize() and read later by WeiboAuthListener, so authorize must run before any
     * auth callback arrives.
     */
    private ShareCallback callback;
    
    /**
     * 微博登录授权结果回调
     */
    public interface ShareCallback{
    	/**登录成功*/
    	void onSuccess();
    	/**取消登录*/
    	void onCancel();
    }
    
    /**登录授权*/
    public void authorize(ShareCallback call) {
    	callback = call;
    	// An existing token that passes isSessionValid() skips SSO and succeeds at once.
    	if(!accessToken.isSessionValid()){
    		// A new SsoHandler is kept in a field so that onAuthActivityResult can send the auth
    		// result back to it.
    		ssoHandler = new SsoHandler(activity);
        	ssoHandler.authorize(new WeiboAuthListener());
    	}else{
    		call.onSuccess();
    	}
    }

	/**
	 * Passing this object as the callback sends the share result to onWbShareSuccess,
	 * onWbShareCancel or onWbShareFail.
	 */
	public void handleIntent(Intent data) {
		if(shareHandler != null){
			shareHandler.doResultIntent(data, this);
		}
	}
	
	public void onAuthActivityResult(int requestCode, int resultCode, Intent data){
		// Before authorize() has started SSO, ssoHandler is null and the result is ignored.
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	/**微博授权回调*/
	private class WeiboAuthListener implements WbAuthListener{
		@Override
		public void onSuccess(final Oauth2AccessToken token) {
			// The token is stored on the UI thread. A token failing isSessionValid() gives neither onSuccess
			// nor onCancel, so the caller is left waiting.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					accessToken = token;
					if(accessToken.isSessionValid()){
						/**保存token*/
						WeiboTokenStore.saveToken(activity, accessToken);
						callback.onSuccess();
					}
				}
			});
		}

		@Override
		public void cancel() {
			callback.onCancel();
		}

		@Override
		public void onFailure(WbConnectErrorMessage e) {
			// A connection failure is reported to the caller as a cancel; the error code is only
			// logged.
			callback.onCancel();
			AppLogger.info("WeiboShareUtils", "error code --->" + e.getErrorCode());
		}
	}
    
	/** 分享到微博 */
	public void shareToWeibo(String text, Bitmap imagePath) {
		// A null text or bitmap leaves that part out of the message; with both null, an empty
		// message is still passed to the handler.
		WeiboMultiMessage message = new WeiboMultiMessage();
		if(text != null){
			message.textObject = buildTextObject(text);
		}
		if(imagePath != null){
			message.imageObject = buildImageObject(imagePath);
		}
		
		if(shareHandler != null){
			shareHandler.shareMessage(message,false);
		}
	}

	/**生成文本信息*/
	private TextObject buildTextObject(String content) {
		TextObject mediaObject = new TextObject();
		mediaObject.text = content;
		return mediaObject;
	}

	/** 生成图片信息 */
	private ImageObject buildImageObject(Bitmap bitmap) {
		ImageObject imageObject = new ImageObject();
		imageObject.setImageObject(bitmap);
		return imageObject;
	}

	/**
	 * 分享成功
	 */
	@Override
	public void onWbShareSuccess() {
		if (activity != null) {
			// Each of the three share outcomes shows only a short toast, and the null check avoids
			// a crash when no Activity is set.
			Toast.makeText(activity, activity.getResources().getString(R.string.share_success), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 分享取消
	 */
	@Override
	public void onWbShareCancel() {
		if (activity != null) {
			Toast.makeText(activity, activity.getResources().getString(R.string.share_cancle), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 分享失败
	 */
	@Override
	public void onWbShareFail() {
		if (activity != null) {
			Toast.makeText(activity, activity.getResources().getString(R.string.share_failed), Toast.LENGTH_SHORT).show();
		}
	}
    
}
