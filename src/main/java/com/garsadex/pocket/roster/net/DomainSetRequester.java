package com.garsadex.pocket.roster.net;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.job.AsyncJob;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_DcGetPrivateInfoReq;
import com.garsadex.pocket.protobuf.PB_DcGetPrivateInfoRsp;
import com.garsadex.pocket.protobuf.PB_DomainSet;
import com.garsadex.pocket.protobuf.PB_DomainSetContral;
import com.garsadex.pocket.protobuf.PB_RstGetDomainSetReq;
import com.garsadex.pocket.protobuf.PB_RstGetDomainSetRsp;
import com.garsadex.pocket.protobuf.PB_RstSetDomainSetReq;
import com.garsadex.pocket.protobuf.PB_RstSetDomainSetRsp;
import com.garsadex.pocket.protobuf.PB_SrvmapDomainFindReq;
import com.garsadex.pocket.protobuf.PB_SrvmapDomainFindRsp;
import com.garsadex.pocket.roster.vo.DomainSetting;
import com.garsadex.pocket.utils.net.request.ProtoRequest2;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class DomainSetRequester {

	/**
	 * Sends the set together with its control message, then delivers the setting that the reply
	 * carries; data stays null when the reply has no set.
	 */
	public void setDomainSet(final PB_DomainSet set, final PB_DomainSetContral contral, final Callback callback){
		new AsyncJob(){
			@Override
			public void run() {
				new ProtoRequest2<PB_RstSetDomainSetRsp>(){

					@Override
					public Message buildRequest() {
						PB_RstSetDomainSetReq req = new PB_RstSetDomainSetReq();
						req.set = set;
						req.dsc = contral;
						return req;
					}

					@Override
					public void parseResponse(ByteArrayInputStream in, Callback callback) throws IOException {
						//返回结果
						PB_RstSetDomainSetRsp resp = new Wire().parseFrom(in, PB_RstSetDomainSetRsp.class);
						Integer result = resp.result;
						// Null counts as success, and so does any positive code; zero and
						// negatives are errors. Example: result 1 delivers data, while result 0
						// calls errorCallback with 0.
						if (result == null || result > 0) {
							Callback.CallbackInfo<DomainSetting> callbackInfo = new Callback.CallbackInfo<DomainSetting>();
							PB_DomainSet pbDomainSet = resp.set;
							if(pbDomainSet != null){
								callbackInfo.data = toDomainSetting(pbDomainSet);
							}
							callback.deliver(callbackInfo);		
						} else {
							CallbackUtils.errorCallback(callback, result);
						}
					}

				}.send((short) 3, ProtocolCodes.SET_DOMAIN_SET, callback);
			}

		}.start(callback);
	}
	

	/**
	 * 获取域设置
	 *
	 */
	public void getDomainSet(final PB_DomainSet set, final Callback callback){
		
		// Request building and reply handling are delegated to the public buildGetDomainSetReq and
		// handleGetDomainSetRsp, so the same logic can also be called outside this request.
		new ProtoRequest2<PB_RstGetDomainSetRsp>() {

			@Override
			public Message buildRequest() {
				return buildGetDomainSetReq(set);
			}

			@Override
			public void parseResponse(ByteArrayInputStream in, Callback callback) throws IOException {
				PB_RstGetDomainSetRsp resp = new Wire().parseFrom(in, PB_RstGetDomainSetRsp.class);
				handleGetDomainSetRsp(resp, callback);
			}

		}.send((short) 3, ProtocolCodes.GET_DOMAIN_SET, callback);
	}
	
	
	/**
	 * Same success rule as setDomainSet: a null or positive result delivers a DomainSetting, or
	 * null data when the reply has no set. Otherwise errorCallback receives the code.
	 */
	public void handleGetDomainSetRsp(final PB_RstGetDomainSetRsp resp, final Callback callback) throws IOException{
		Integer result = resp.result;
		if (result == null || result > 0) {
			Callback.CallbackInfo<DomainSetting> callbackInfo = new Callback.CallbackInfo<DomainSetting>();
			PB_DomainSet pbDomainSet = resp.set;
			if(pbDomainSet != null){
				callbackInfo.data = toDomainSetting(pbDomainSet);
			}
			callback.deliver(callbackInfo);
		} else {
			CallbackUtils.errorCallback(callback, result);
		}
	}
	
	
	public Message buildGetDomainSetReq(PB_DomainSet set) {
		PB_RstGetDomainSetReq req = new PB_RstGetDomainSetReq();
		req.set = set;
		return req;
	}
	
	/**
	 * A negative hideContentNumber leaves hide_account unset, so the field is absent from the
	 * message; for example -1 is omitted while 0 is sent. Version and type are copied
	 * unconditionally.
	 */
	public PB_DomainSet toProtoDomainSet(DomainSetting set){
		PB_DomainSet dSet = new PB_DomainSet();
		if(set.hideContentNumber >= 0){
			dSet.hide_account = set.hideContentNumber;
		}
		dSet.udversion = set.version;
		dSet.organization = set.type;
		return dSet;
	}
	
	/**
	 * Each optional proto field is copied only when present, so absent fields keep DomainSetting's
	 * defaults instead of being overwritten with null.
	 */
	private DomainSetting toDomainSetting(PB_DomainSet sets){
		DomainSetting domainSet = new DomainSetting();
		if (sets.hide_account != null){
			domainSet.hideContentNumber = sets.hide_account;
		}
		
		if (sets.vip != null) {
            domainSet.vip = sets.vip;
        }

        if (sets.udversion != null) {
            domainSet.version = sets.udversion;
        }

        if (sets.pds != null) {
            domainSet.personDataStatus = sets.pds;
        }

        domainSet.type = sets.organization;

        // store_config_att is a JSON string parsed as a whole DomainSetting, but only its
        // appConfig is kept. A parse failure is logged, and the setting built so far is still
        // returned.
        try {
            if (!TextUtils.isEmpty(sets.store_config_att)) {
                DomainSetting config = new Gson().fromJson(sets.store_config_att, DomainSetting.class);
                if (config != null) {
                    domainSet.appConfig = config.appConfig;
                }
            }
        } catch (Exception e) {
            AppLogger.logException("exception", e);
        }
		
		return domainSet;
	}
	
	/**
	 * 获取私有信息
	 *
	 */
	public void getPrivateInfo(final Callback callback){
		// Delivers the decoded response itself as data, with no result-code check at this level.
		new AsyncJob(){
			@Override
			public void run() {
				new ProtoRequest2<PB_DcGetPrivateInfoRsp>(){

					@Override
					public Message buildRequest() {
						return new PB_DcGetPrivateInfoReq();
					}

					@Override
					public void onResponse(PB_DcGetPrivateInfoRsp rsp) throws IOException {
						Callback.CallbackInfo<PB_DcGetPrivateInfoRsp> callbackInfo = new Callback.CallbackInfo<PB_DcGetPrivateInfoRsp>();
						callbackInfo.data = rsp;
						callback.deliver(callbackInfo);						
					}
					
				}.send((short) 26, ProtocolCodes.GET_PRIVATE_INFO, callback);
			}
			
		}.submit(callback);
	}
	
	
	/**
     * 查找域
     * 
     */
    public void findDomain(final long did, final Callback callback) {
        // Passes the whole decoded response to successCallback; no result code is checked here.
        new ProtoRequest2<PB_SrvmapDomainFindRsp>() {
            @Override
            public Message buildRequest() {
                PB_SrvmapDomainFindReq req = new PB_SrvmapDomainFindReq();
                req.did = did;
                return req;
            }

            @Override
            public void onResponse(PB_SrvmapDomainFindRsp resp) throws IOException {
                CallbackUtils.successCallback(callback, resp);
            }
        }.send((short) 35, ProtocolCodes.FIND_DOMAIN, callback);
    }
}
