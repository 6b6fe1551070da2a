/*
 * Holds WeChat Pay parameters under the server's JSON key names and copies them into the SDK's
 * PayReq.
 */
package com.garsadex.pocket.store.entity;

import com.google.gson.annotations.SerializedName;
import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * 微信支付需要的字段
 */
public class WxPayParams {
	@SerializedName("appid")
	public String appId;
	@SerializedName("partnerid")
	public String partnerId;
	@SerializedName("prepayid")
	public String prepayId;
	/**
	 * package is a Java keyword, so this key maps onto packageValue.
	 */
	@SerializedName("package")
	public String packageValue;
	@SerializedName("noncestr")
	public String nonceStr;
	@SerializedName("timestamp")
	public String timeStamp;
	@SerializedName("sign")
	public String sign;
	
	/**
	 * Null input returns null; otherwise every field, sign included, is copied unchanged into a
	 * new PayReq.
	 */
	public static PayReq toPayReq(WxPayParams wxPayParams){
		if(null == wxPayParams){
			return null;
		}else{
			PayReq payReq = new PayReq();
			payReq.appId = wxPayParams.appId;
			payReq.partnerId = wxPayParams.partnerId;
			payReq.prepayId = wxPayParams.prepayId;
			payReq.packageValue = wxPayParams.packageValue;
			payReq.nonceStr = wxPayParams.nonceStr;
			payReq.timeStamp = wxPayParams.timeStamp;
			payReq.sign = wxPayParams.sign;
			return payReq;
		}
	}
	
}
