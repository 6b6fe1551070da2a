/*
 * Handles one page of roaming one-to-one messages: converts the protobuf messages, flags them
 * persisted, saves them through UserChatMessageSaver, and delivers them in a ListPageVo whose
 * total holds the next id. Each early case calls respond once and leaves the do/while(false) with
 * break. Errors go to the callback as received, a null response yields an error page, and a null
 * message list or null conversion yields an empty page that is not an error.
 */
package com.garsadex.pocket.IM.callback;

import com.garsadex.pocket.IM.handler.UserChatMessageSaver;
import com.garsadex.pocket.IM.model.ImProtobufApi;
import com.garsadex.pocket.IM.pojo.IMUserChatMessage;
import com.garsadex.pocket.IM.vo.ListPageVo;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_ImRoamUserMsgRsp;
import com.garsadex.pocket.protobuf.PB_ImUserMessage;

import java.util.List;

public class RoamUserCallback implements Callback {

    private final String tag = "RoamUserCallback";

    private Callback callback;

    public RoamUserCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public <T> void deliver(final CallbackInfo<T> info) {
        do {
            if (info.error) {
                // The null check on callback exists only here; respond calls it directly.
                if (callback != null) {
                    callback.deliver(info);
                }
                break;
            }
            PB_ImRoamUserMsgRsp rsp = (PB_ImRoamUserMsgRsp) info.data;
            if (rsp == null) {
                AppLogger.info(tag, "PB_ImRoamUserMsgRsp is null");
                respond(null, null, true);
                break;
            }
            List<PB_ImUserMessage> chats = rsp.msgs;
            if (chats == null) {
                AppLogger.info(tag, "PB_ImUserMessage is null");
                respond(rsp, null, false);
                break;
            }
            List<IMUserChatMessage> imUserChatMessages = ImProtobufApi.toUserChatMessages(chats);
            if (imUserChatMessages == null) {
                AppLogger.info(tag, "imUserChatMessages is null");
                respond(rsp, null, false);
                break;
            }
            // Null entries are skipped, and the flag is set before the batch save so the stored
            // rows carry it.
            for (IMUserChatMessage tmp : imUserChatMessages) {
                if (tmp != null) {
                    tmp.persisted = true;
                }
            }
            // The save result is discarded, so a failed save still delivers the page as a success.
            new UserChatMessageSaver().batchProcess(imUserChatMessages);

            respond(rsp, imUserChatMessages, false);
        } while (false);
    }


    private void respond(PB_ImRoamUserMsgRsp rsp, List<IMUserChatMessage> imUserChatMessages, boolean error) {
        ListPageVo<IMUserChatMessage> listPageVo = new ListPageVo<>();

        // With a null rsp, total is left untouched. Example: next_id 120 sets total to 120, and
        // next_id 0 or absent sets -1.
        if (rsp != null) {
            // a missing or zero next id is stored as -1
            Long nextId = rsp.next_id;
            if (nextId != null) {
                if ((nextId).longValue() == 0) {
                    listPageVo.total = -1L;
                } else {
                    listPageVo.total = nextId;
                }
            } else {
                listPageVo.total = -1L;
            }
        }
        // Without converted messages, items stays at whatever ListPageVo starts with.
        if (imUserChatMessages != null) {
            listPageVo.items = imUserChatMessages;
        }
        CallbackInfo<ListPageVo<IMUserChatMessage>> callbackInfo = new CallbackInfo<>();
        callbackInfo.error = error;
        callbackInfo.data = listPageVo;
        callback.deliver(callbackInfo);
    }
}
