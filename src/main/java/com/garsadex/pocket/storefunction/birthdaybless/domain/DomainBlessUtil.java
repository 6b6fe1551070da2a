package com.garsadex.pocket.storefunction.birthdaybless.domain;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.protobuf.PB_BirthBless;
import com.garsadex.pocket.protobuf.PB_DomainBless;
import com.garsadex.pocket.protobuf.PB_GetDomainBlessReq;
import com.garsadex.pocket.protobuf.PB_GetDomainBlessRsp;
import com.garsadex.pocket.protobuf.PB_UpdateDomainBlessReq;
import com.garsadex.pocket.protobuf.PB_UpdateDomainBlessRsp;
import com.garsadex.pocket.storefunction.birthdaybless.vo.BirthdayBlessVo;
import com.garsadex.pocket.storefunction.birthdaybless.vo.DomainBlessVo;
import com.garsadex.pocket.utils.BackgroundTask;
import com.garsadex.pocket.utils.net.request.ProtoRequest3;

import java.util.ArrayList;
import java.util.List;

public class DomainBlessUtil {

    /**
     * Asks for the bless settings of domain did; the reply or failure reaches callback through
     * ProtoRequest3, not through a return value.
     */
    public static void getDomainBless(final long did, final Callback callback) {
        runWithOptionalProgress(new Runnable() {

            @Override
            public void run() {
                PB_GetDomainBlessReq req = new PB_GetDomainBlessReq();
                req.did = did;
                new ProtoRequest3<PB_GetDomainBlessRsp>(req, callback) {
                }.send((short) 26, ProtocolCodes.GET_DOMAIN_BLESS, callback);
            }
        }, callback, true);
    }

    /**
     * Sends the given PB_DomainBless as the new settings; the callback receives the update
     * response.
     */
    public static void updateDomainBless(final PB_DomainBless domainBless, final Callback callback) {
        runWithOptionalProgress(new Runnable() {
            @Override
            public void run() {
                PB_UpdateDomainBlessReq req = new PB_UpdateDomainBlessReq();
                req.domain_bless = domainBless;
                new ProtoRequest3<PB_UpdateDomainBlessRsp>(req, callback) {
                }.send((short) 26, ProtocolCodes.UPDATE_DOMAIN_BLESS, callback);
            }
        }, callback, true);
    }

    /**
     * With needProgress true the task runs inside a BackgroundTask executed with callback; with
     * false it runs at once on the calling thread. Both callers here pass true.
     */
    private static void runWithOptionalProgress(final Runnable task, Callback callback, boolean needProgress) {
        if (needProgress) {
            new BackgroundTask() {

                @Override
                public void run() {
                    task.run();
                }

            }.execute(callback);
        } else {
            task.run();
        }
    }

    public static DomainBlessVo toDomainBlessVo(PB_DomainBless domainBless) {
        DomainBlessVo domainBlessVo = new DomainBlessVo();
        // A missing did or version becomes 0 instead of failing on unboxing.
        domainBlessVo.setDid(domainBless.did == null ? 0L : domainBless.did.longValue());
        domainBlessVo.setVersion(domainBless.version == null ? 0 : domainBless.version.intValue());
        // When birth_bless is null the bless list is left unset, so getBlessList then returns
        // null.
        if (domainBless.birth_bless != null) {
            List<BirthdayBlessVo> birthdayBlessVoList = new ArrayList<BirthdayBlessVo>(domainBless.birth_bless.size());
            for (PB_BirthBless pbBirthBless : domainBless.birth_bless) {
                BirthdayBlessVo vo = new BirthdayBlessVo();
                vo.setBirthBless(pbBirthBless);
                birthdayBlessVoList.add(vo);
                // A null id counts as 0. For ids 2, 5 and 3 the counter ends at 5, so the next
                // nextCounter call yields 6.
                domainBlessVo.updateCounter(pbBirthBless.id == null ? 0 : pbBirthBless.id.intValue());
            }
            domainBlessVo.setBlessList(birthdayBlessVoList);
        }
        return domainBlessVo;
    }

}
