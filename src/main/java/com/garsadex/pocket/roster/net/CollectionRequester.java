/*
 * Sends the ids and versions of the locally saved favourites to the roster service (type 3) and
 * turns the reply into a list of changed favourites. Each server op is mapped to an OpType;
 * no-change and unknown ops are dropped, deletes become bare contacts holding just the id, and
 * others are converted by ContactNet.toContact. The call blocks, reports transport and server
 * errors through the callback, and lets a body that cannot be parsed escape as IOException.
 */
package com.garsadex.pocket.roster.net;

import com.garsadex.moa.MoaResult;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.common.config.RequestScope;
import com.garsadex.pocket.common.config.RequestSender;
import com.garsadex.pocket.common.vo.IdVersion;
import com.garsadex.pocket.common.vo.OpType;
import com.garsadex.pocket.protobuf.PB_Person;
import com.garsadex.pocket.protobuf.PB_RstFavOp;
import com.garsadex.pocket.protobuf.PB_RstGetFavoritesReq;
import com.garsadex.pocket.protobuf.PB_RstGetFavoritesRsp;
import com.garsadex.pocket.roster.pojo.CollectionRecently;
import com.garsadex.pocket.roster.pojo.Contact;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** 收藏的增量同步。 */
public final class CollectionRequester {

    /**
     * Not instantiable: the sync is a single static call.
     */
    private CollectionRequester() {
    }

    /**
     * 带上本地收藏的 id 与版本向服务器取变化（阻塞）；callback 的 dataList 为有变化的 {@link CollectionRecently}。
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static void pullChanges(List<IdVersion> local, Callback callback) throws IOException {
        PB_RstGetFavoritesReq req = new PB_RstGetFavoritesReq();
        // Domain and user come from the application's current session, so the call only makes
        // sense once a user is signed in.
        req.did = MoaApplication.getInstance2().getCurrentDid();
        req.pid = MoaApplication.getInstance2().getCurrentUserId();
        // Created even when local is null, so the request then carries an empty list of
        // favourites.
        req.persons = new ArrayList<PB_Person>();
        if (local != null) {
            for (IdVersion iv : local) {
                PB_Person p = new PB_Person();
                // Each local favourite is sent with its version so the server can reply with only
                // what changed since.
                p.pid = iv.serverId;
                p.udversion = iv.version;
                req.persons.add(p);
            }
        }
        // Requests the full set of person fields, with PART scope, for the changed favourites.
        req.pc = new PersonContralBuilder().buildFullContral(RequestScope.PART);
        MoaResult result = new MoaResult();
        int status = RequestSender.send((short) 3, ProtocolCodes.RST_GET_FAVORITES, req.toByteArray(), result);
        if (status != 0) {
            CallbackUtils.errorCallback(callback, status);
            return;
        }
        List<CollectionRecently> items = new ArrayList<CollectionRecently>();
        if (result.objectBytes != null) {
            // Not caught here: a body that cannot be parsed throws IOException to the caller and
            // the callback is not invoked.
            PB_RstGetFavoritesRsp rsp = new Wire().parseFrom(result.objectBytes, PB_RstGetFavoritesRsp.class);
            if (rsp.result != null && rsp.result != 0) {
                CallbackUtils.errorCallback(callback, rsp.result);
                return;
            }
            ContactNet net = new ContactNet();
            if (rsp.results != null) {
                for (PB_RstFavOp op : rsp.results) {
                    OpType opType = OpType.fromOpType(op.op);
                    // Ops that do not map to an OpType, and NOCHANGE ones, add nothing to the
                    // result.
                    if (opType == null || opType == OpType.NOCHANGE) {
                        continue;
                    }
                    Contact c;
                    // A delete, or an op without person data, yields an empty Contact whose only
                    // useful field is the serverId set just below.
                    if (opType == OpType.DELETE || op.person == null) {
                        c = new Contact();
                    } else {
                        c = net.toContact(op.person);
                    }
                    // The op's own pid takes precedence over the one inside person, and is the
                    // only id a delete carries.
                    if (op.pid != null) {
                        c.serverId = op.pid;
                    }
                    CollectionRecently r = new CollectionRecently();
                    r.contact = c;
                    r.opType = opType;
                    items.add(r);
                }
            }
        }
        CallbackInfo info = new CallbackInfo();
        info.dataList = items;
        callback.deliver(info);
    }
}
