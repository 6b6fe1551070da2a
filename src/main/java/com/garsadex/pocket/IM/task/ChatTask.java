package com.garsadex.pocket.IM.task;

import android.os.AsyncTask;

import com.garsadex.pocket.IM.handler.ImDataPuller;

/**
 * 进入聊天后在后台拉取最新消息
 */
public class ChatTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... params) {
        new ImDataPuller().pull();
        return null;
    }
}
