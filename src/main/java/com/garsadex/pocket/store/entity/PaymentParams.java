/*
 * Carries the payment fields that Gson reads from a server reply and joins them into one signed
 * order string. buildSignedString uses the reply's linkStr when it is non-empty, and otherwise a
 * string built from the fields in a fixed key order. It then appends the URL-encoded sign and the
 * sign_type pair. Each value sits in double quotes, and pairs are joined with &.
 */
package com.garsadex.pocket.store.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 支付宝支付参数
 */

public class PaymentParams {

    @SerializedName("service")
    public String service;

    @SerializedName("partner")
    public String partner;

    @SerializedName("seller_id")
    public String sellerId;

    @SerializedName("out_trade_no")
    public String outTradeNo;

    @SerializedName("subject")
    public String subject;

    @SerializedName("body")
    public String body;

    @SerializedName("total_fee")
    public String totalFee;

    @SerializedName("notify_url")
    public String notifyUrl;

    /**
     * 商品未付款交易的关闭时间
     */
    @SerializedName("it_b_pay")
    public String itBPay;

    @SerializedName("sign")
    public String sign;

    @SerializedName("sign_type")
    public String signType;

    /**
     * 特殊的参数
     */
    @SerializedName("linkStr")
    public String linkStr;

    public String getSignTypeParam(){
        return "sign_type=\"" + signType + "\"";
    }

    /**
     * If UTF-8 encoding throws, signedStr keeps its starting value and an empty string is
     * returned. Example: linkStr a="1", sign "x y" and signType RSA give
     * a="1"&sign="x+y"&sign_type="RSA".
     */
    public static String buildSignedString(PaymentParams paymentParams) {
        String signedStr = "";
        try {
            // Only the signature is URL-encoded; other values go in as they stand, so a null field
            // appears as the text null.
            String encoded_sign = URLEncoder.encode(paymentParams.sign, "UTF-8");
            //linkStr 为空时自行拼接参数串，否则使用 linkStr
            if (TextUtils.isEmpty(paymentParams.linkStr)) {
                String unsignedStr = buildUnsignedString(paymentParams);
                signedStr = unsignedStr + "&sign=\"" + encoded_sign + "\"&" + paymentParams.getSignTypeParam();
            } else {
                signedStr = paymentParams.linkStr + "&sign=\"" + encoded_sign + "\"&" + paymentParams.getSignTypeParam();
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return signedStr;
    }


    /**
     * Keys run alphabetically from _input_charset to total_fee, with it_b_pay last. _input_charset
     * and payment_type are fixed values, not fields.
     */
    private static String buildUnsignedString(PaymentParams paymentParams) {
        if (paymentParams == null) {
            return null;
        }

        String orderStr = "_input_charset=\"utf-8\"&body=\"" + paymentParams.body + "\"";
        orderStr += "&notify_url=\"" + paymentParams.notifyUrl + "\"";
        orderStr += "&out_trade_no=\"" + paymentParams.outTradeNo + "\"";
        orderStr += "&partner=\"" + paymentParams.partner + "\"";
        orderStr += "&payment_type=\"1\"";
        orderStr += "&seller_id=\"" + paymentParams.sellerId + "\"";
        orderStr += "&service=\"" + paymentParams.service + "\"";
        orderStr += "&subject=\"" + paymentParams.subject + "\"";
        orderStr += "&total_fee=\"" + paymentParams.totalFee + "\"";
        orderStr += "&it_b_pay=\"" + paymentParams.itBPay + "\"";
        return orderStr;
    }
}
