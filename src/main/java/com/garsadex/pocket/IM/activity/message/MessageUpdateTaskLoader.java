/*
 * Runs one cache update off the main thread, chosen by type: 1 deletes the stored messages of the
 * row passed as data, while 2 and 3 recount unread entries for subscription and report rows. It
 * always delivers null.
 */
package com.garsadex.pocket.IM.activity.message;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.garsadex.pocket.IM.activity.ImListVO;
import com.garsadex.pocket.IM.dao.IMUserMessageDaoImpl;
import com.garsadex.pocket.IM.handler.MessageCacheService;
import com.garsadex.pocket.log.AppLogger;

public class MessageUpdateTaskLoader extends AsyncTaskLoader<Object> {
    private int type;
    private Object data;

    public MessageUpdateTaskLoader(Context context, int type, Object data) {
        super(context);
        this.type = type;
        this.data = data;
    }

    @Override
    protected void onStartLoading() {
        // Every start reruns the update, since no result is cached.
        forceLoad();
    }

    @Override
    public Object loadInBackground() {
        if (type == 1) {
            // The instanceof test alone already rejects null; anything other than an ImListVO does
            // nothing.
            if (data == null || !(data instanceof ImListVO)) {
                return null;
            }

            ImListVO vo = (ImListVO) data;
            try {
                // Messages are deleted by the row's sid; a failure is only logged.
                new IMUserMessageDaoImpl().deleteByUserId(vo.sid);
            } catch (Exception e) {
                AppLogger.error("exception", e);
            }
        } else if (type == 2) {
            new MessageCacheService().countUnread(ImListVO.ImType.SUBSCRIPTION_NUMBER_IN_MESSAGE_MAIN_LIST);
        } else if (type == 3) {
            new MessageCacheService().countUnread(ImListVO.ImType.REPORT_IN_MESSAGE_MAIN_LIST);
        }
        return null;
    }
}
