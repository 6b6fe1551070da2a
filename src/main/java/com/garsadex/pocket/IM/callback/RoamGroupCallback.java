/*
 * Handles one page of roaming group messages: converts the protobuf messages, flags them
 * persisted, saves them with ImMessageSaver, and passes them on inside a ListPageVo whose total
 * carries the next id. The do/while(false) lets each early case call respond once and break out.
 * Errors are forwarded as received, a null response becomes an error page, and a missing message
 * list or a failed conversion becomes an empty page that is not an error.
 */
package com.garsadex.pocket.IM.callback;

import com.garsadex.pocket.IM.handler.ImMessageSaver;
import com.garsadex.pocket.IM.model.ImProtobufApi;
import com.garsadex.pocket.IM.pojo.IMGroupChatMessage;
import com.garsadex.pocket.IM.vo.ListPageVo;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_ImGroupMessage;
import com.garsadex.pocket.protobuf.PB_ImRoamGroupMsgRsp;

import java.util.List;

public class RoamGroupCallback implements Callback {

    private final String tag = "RoamGroupCallback";

    private Callback callback;

    public RoamGroupCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public <T> void deliver(final CallbackInfo<T> info) {
        do {
            if (info.error) {
                // Only this path checks callback for null; respond calls it without a check.
                if (callback != null) {
                    callback.deliver(info);
                }
                break;
            }
            PB_ImRoamGroupMsgRsp rsp = (PB_ImRoamGroupMsgRsp) info.data;
            if (rsp == null) {
                AppLogger.info(tag, "PB_ImRoamUserMsgRsp is null");
                respond(null, null, true);
                break;
            }
            List<PB_ImGroupMessage> groupChats = rsp.msgs;
            if (groupChats == null) {
                AppLogger.info(tag, "PB_ImUserMessage is null");
                respond(rsp, null, false);
                break;
            }
            List<IMGroupChatMessage> imGroupChatMessages = ImProtobufApi.toGroupChatMessages(groupChats);
            if (imGroupChatMessages == null) {
                AppLogger.info(tag, "imGroupChatMessages is null");
                respond(rsp, null, false);
                break;
            }
            // The flag is set before batchProcess so the saved messages carry it; null items are
            // skipped.
            for (IMGroupChatMessage tmp : imGroupChatMessages) {
                if (tmp != null) {
                    tmp.persisted = true;
                }
            }
            // The batchProcess result is ignored, so the page is delivered even when saving fails.
            new ImMessageSaver().batchProcess(imGroupChatMessages);
            respond(rsp, imGroupChatMessages, false);
        } while (false);
    }


    private void respond(PB_ImRoamGroupMsgRsp rsp, List<IMGroupChatMessage> imGroupChatMessages, boolean error) {
        ListPageVo<IMGroupChatMessage> listPageVo = new ListPageVo<>();

        // total stays at its default when rsp is null. Example: next_id 57 gives total 57, while
        // next_id 0 or null gives -1.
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
        // items keeps its default when no converted messages are passed.
        if (imGroupChatMessages != null) {
            listPageVo.items = imGroupChatMessages;
        }
        CallbackInfo<ListPageVo<IMGroupChatMessage>> callbackInfo = new CallbackInfo<>();
        callbackInfo.error = error;
        callbackInfo.data = listPageVo;
        callback.deliver(callbackInfo);
    }

}
