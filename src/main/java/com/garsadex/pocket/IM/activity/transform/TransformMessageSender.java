/*
 * Builds a chat message from one piece of content with ImMessageBuilder and hands it, as a
 * one-element list, to AppRouter.ChatIntents.startTransformChat. Statistics are first serialized
 * to JSON with Gson and sent as STATISTICS content.
 */
package com.garsadex.pocket.IM.activity.transform;

import android.content.Context;

import com.google.gson.Gson;
import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.IM.activity.ImMessageBuilder;
import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;
import com.garsadex.pocket.IM.pojo.IMContentType;

import java.util.ArrayList;

public class TransformMessageSender 
{
    private static void sendMessage(Context context,IMBaseChatMessage message)
    {
        // If buildTypedMessage yields null, nothing is started and the caller gets no signal.
        if (message != null)
        {
            ArrayList<IMBaseChatMessage> sendList = new ArrayList<IMBaseChatMessage>();
            sendList.add(message);
            AppRouter.ChatIntents.startTransformChat(context, sendList); 
        }
    }
    
    public static void sendContent(Context context,String content,IMContentType type)
    {
        IMBaseChatMessage message = ImMessageBuilder.buildTypedMessage(content, type);
        sendMessage(context, message);
    }
    
    public static void sendStatistics(Context context,ImJsonParser.ImStatistics content)
    {
        Gson g = new Gson();
        String strStat = g.toJson(content);
        // The JSON string becomes the message content, and its type is fixed to STATISTICS.
        sendContent(context, strStat, IMContentType.STATISTICS);
    }
}
