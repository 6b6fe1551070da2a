/*
 * Looks up the address for a phone number by sending one asynchronous request. The response is
 * converted to a PhoneAddress and delivered to the caller's callback.
 */
package com.garsadex.pocket.common.service;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.common.pojo.PhoneAddress;
import com.garsadex.pocket.common.service.net.NetTask;
import com.garsadex.pocket.protobuf.PB_DcGetPhoneAddressReq;
import com.garsadex.pocket.protobuf.PB_DcGetPhoneAddressRsp;

/**
 * 电话归属地查询服务类
 */
public class PhoneAddressService {

    public static void getPhoneAddress(String phone, final Callback callback) {
        PB_DcGetPhoneAddressReq req = new PB_DcGetPhoneAddressReq();
        req.phone = phone;
        //以下为发送网络请求等
        new NetTask<PB_DcGetPhoneAddressReq, PB_DcGetPhoneAddressRsp>(
                "getPhoneAddress")
                .setRequest(req)
                .setCommand((short) 26, ProtocolCodes.GET_PHONE_ADDRESS, PB_DcGetPhoneAddressRsp.class)
                .addResultProcessor(new NetTask.ResultProcessor<PB_DcGetPhoneAddressRsp>() {

                    @Override
                    public Object process(PB_DcGetPhoneAddressRsp res, Object arg, Callback callback) {
                        CallbackUtils.successCallback(callback, PhoneAddress.fromPhoneAddressRsp(res));
                        return null;
                    }
                })
                .executeAsync(callback);
    }
}
