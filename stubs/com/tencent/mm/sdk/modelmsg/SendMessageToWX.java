// Stands in for the WeChat open SDK (libammsdk, com.tencent.mm.sdk), which no registry serves in this
// package. WeChat is treated as not installed: nothing is sent and no payment is ever made.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendMessageToWX {
    /** The command type of a message share. */
    public static final int COMMAND = 2;

    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;

        @Override
        public int getType() {
            return COMMAND;
        }
    }

    public static class Resp extends BaseResp {
        @Override
        public int getType() {
            return COMMAND;
        }
    }
}
