/*
 * Checks whether a chat message has any content and, if it does, loads its first content's voice
 * file into voiceBytes when those bytes are not yet present.
 */
package com.garsadex.pocket.IM.activity.transform;

import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;
import com.garsadex.pocket.IM.pojo.IMChatContent;
import com.garsadex.pocket.utils.FileUtils2;

import java.io.File;

public class TransformMessageHelper 
{
    public static boolean isMessageEmpty(IMBaseChatMessage msg)
    {
        return msg == null
                ||msg.contents == null
                ||msg.contents.size()<1;
    }
    
    public static void loadVoiceBytes(IMBaseChatMessage msg)
    {
        if (isMessageEmpty(msg))
        {
            return;
        }
        IMChatContent content = msg.contents.get(0);
        // The file is read only when a voice path is set and voiceBytes is null or empty, so
        // repeated calls do not read it again.
        if (content.voice!=null 
                && (content.voiceBytes==null
                   ||content.voiceBytes.length<=0))
        {
            File file = new File(content.voice);
            content.voiceBytes = FileUtils2.readBytes(file);
        }
        
    }
}
