/*
 * Builds the request asking who has looked at a batch of commented items and turns the answer into
 * PersonLookInfo objects. getLook wraps both steps in one anonymous ProtoRequest2. buildRequest
 * maps each CommentData to a PB_LkLook, and onResponse hands the callback either an error code or
 * the list of infos.
 */
package com.garsadex.pocket.look.proto;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.comment.model.CommentData;
import com.garsadex.pocket.comment.model.CommentTarget;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.look.model.PersonLookInfo;
import com.garsadex.pocket.protobuf.PB_LkGetLookReq;
import com.garsadex.pocket.protobuf.PB_LkGetLookRsp;
import com.garsadex.pocket.protobuf.PB_LkLook;
import com.garsadex.pocket.protobuf.PB_LookModule;
import com.garsadex.pocket.utils.net.request.ProtoRequest2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Who has looked at items (PB_LkGetLookReq), sent on the calling thread. The callback's dataList
 * holds a PersonLookInfo per item the server answered.
 */
public class LookProto {

    /**
     * Only the static getLook is meant to be used; no instances are made.
     */
    private LookProto() {
    }

    public static void getLook(final List<CommentData> looks, final Callback callback) {
        new ProtoRequest2<PB_LkGetLookRsp>() {
            @Override
            public com.squareup.wire.Message buildRequest() {
                PB_LkGetLookReq req = new PB_LkGetLookReq();
                req.looks = new ArrayList<PB_LkLook>();
                for (CommentData data : looks) {
                    if (data == null) {
                        continue;
                    }
                    // An item with no target falls back to its type, so it still maps to a module.
                    CommentTarget target = data.target != null ? data.target : data.type;
                    PB_LkLook look = new PB_LkLook();
                    // Legwork and communication records have their own modules; any other target,
                    // including null, is asked about as a work report.
                    PB_LookModule module = target == CommentTarget.LEGWORK ? PB_LookModule.LOOK_LEGWORK
                            : target == CommentTarget.COM_RECORD ? PB_LookModule.LOOK_TALK : PB_LookModule.LOOK_WORKREPORT;
                    look.module = (long) (module.ordinal() + 1); // PB_LookModule numbers from 1
                    // subid carries the item's id, and the reply's subid is read back as
                    // PersonLookInfo.serverId, which is how answers are matched to items.
                    look.subid = data.targetId;
                    look.subpid = data.creatorServerId;
                    look.did = MoaApplication.getInstance2().getCurrentDid();
                    req.looks.add(look);
                }
                return req;
            }

            @Override
            public void onResponse(PB_LkGetLookRsp rsp) throws IOException {
                // A null response and a negative result are errors; a missing or non-negative
                // result counts as success.
                if (rsp == null) {
                    CallbackUtils.errorCallback(callback, ErrorCodes.EMPTY_RESULT);
                } else if (rsp.result != null && rsp.result < 0) {
                    CallbackUtils.errorCallback(callback, rsp.result);
                } else {
                    List<PersonLookInfo> infos = new ArrayList<PersonLookInfo>();
                    if (rsp.looks != null) {
                        for (PB_LkLook look : rsp.looks) {
                            PersonLookInfo info = new PersonLookInfo();
                            // A missing subid becomes 0 and missing look_pids an empty list, so
                            // callers never see null pids; null rsp.looks gives an empty success
                            // list.
                            info.serverId = look.subid == null ? 0 : look.subid;
                            info.lookPids = look.look_pids == null ? new ArrayList<Long>() : look.look_pids;
                            infos.add(info);
                        }
                    }
                    CallbackUtils.successCallback(callback, infos);
                }
            }
        }.send((short) ProtocolCodes.toCategory(ProtocolCodes.LK_GET_LOOK), ProtocolCodes.LK_GET_LOOK, callback);
    }
}
