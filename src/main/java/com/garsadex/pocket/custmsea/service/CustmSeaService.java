/*
 * Turns the given sea info into a create request. It runs the PublicSeaApi call through
 * CustmSeaApi.sendAsync. The server's answer reaches the caller only through a SaveSeaCallback
 * built on the caller's callback.
 */
package com.garsadex.pocket.custmsea.service;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.custmsea.api.PublicSeaApi;
import com.garsadex.pocket.custmsea.vo.CustmSeaInfoVo;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmCreatePublicSeaReq;

/**
 * Creates customer seas; the answer carries the new sea's info, saved locally.
 */
public class CustmSeaService {

    public static void create(CustmSeaInfoVo info, final Callback callback) {
        final PB_CustmCreatePublicSeaReq req = new PB_CustmCreatePublicSeaReq();
        req.ps = CustmSeaApi.toPb(info);
        CustmSeaApi.sendAsync(new CustmSeaApi.Request() {
            @Override
            public void send(Callback cb) throws Exception {
                // The reply is handed to SaveSeaCallback, which wraps the caller's callback, and
                // not to the cb parameter of send.
                PublicSeaApi.createPublicSea(req, new CustmSeaApi.SaveSeaCallback(callback));
            }
        }, callback);
    }
}
