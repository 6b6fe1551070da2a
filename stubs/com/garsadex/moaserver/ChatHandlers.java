// Stand-in for the company server (not part of the app): the IM service (server type 4) seen
// from outside. A text message one person's other client posts (what POST_USER_MSG stores and
// pushes as IM_USER_MSG to the receiver's connected sessions), and the stored one-to-one
// messages, for tests and the server's console. Texts travel as the app's clients send them:
// an attachment of type 10001 with typeinfo "text" and the JSON {"text": ...} as its value.
package com.garsadex.moaserver;

import com.garsadex.pocket.protobuf.PB_Attachment;
import com.garsadex.pocket.protobuf.PB_Content;
import com.garsadex.pocket.protobuf.PB_ImUserMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.wire.ByteString;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Posting a text as a person, and reading the stored user messages. */
public final class ChatHandlers {

    /** The attachment type of values carried inline (JSON). */
    static final int TEXT_ATTACHMENT = 10001;

    private ChatHandlers() {
    }

    /**
     * Stores a text from fromPid to toPid as POST_USER_MSG does and pushes it to the receiver's
     * sessions; returns the message id (0 when either person does not exist).
     */
    public static long postText(MoaServer server, long fromPid, long toPid, String text) {
        Store store = server.store;
        Store.Person from = store.persons.get(fromPid);
        if (from == null || store.persons.get(toPid) == null) {
            return 0;
        }
        JsonObject json = new JsonObject();
        json.addProperty("text", text);
        byte[] value = json.toString().getBytes(StandardCharsets.UTF_8);
        PB_Attachment att = new PB_Attachment();
        att.type = TEXT_ATTACHMENT;
        att.typeinfo = ByteString.of("text".getBytes(StandardCharsets.UTF_8));
        att.value = ByteString.of(value);
        att.size = (long) value.length;
        PB_ImUserMessage msg = new PB_ImUserMessage();
        msg.atts = new ArrayList<PB_Attachment>();
        msg.atts.add(att);
        msg.to_pid = toPid;
        msg.client_msg_id = store.newId(); // the id the other client gave its message
        Handlers.deliverUserMessage(server, from, msg);
        return msg.msg_id;
    }

    /** The stored user messages from fromPid to toPid, oldest first. */
    public static List<PB_ImUserMessage> userMessages(MoaServer server, long fromPid, long toPid) throws IOException {
        List<PB_ImUserMessage> list = new ArrayList<PB_ImUserMessage>();
        Wire wire = new Wire();
        for (Store.ChatMessage m : server.store.userMessages(fromPid, 0)) {
            if (m.fromPid == fromPid && m.toPid == toPid) {
                list.add(wire.parseFrom(m.body, PB_ImUserMessage.class));
            }
        }
        return list;
    }

    /** The text of a message's text attachments (or of its legacy text contents). */
    public static String text(PB_ImUserMessage msg) {
        StringBuilder sb = new StringBuilder();
        if (msg.atts != null) {
            for (PB_Attachment a : msg.atts) {
                if (a.typeinfo != null && "text".equals(new String(a.typeinfo.toByteArray(), StandardCharsets.UTF_8)) && a.value != null) {
                    JsonObject o = new JsonParser().parse(new String(a.value.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
                    sb.append(o.has("text") ? o.get("text").getAsString() : "");
                }
            }
        }
        if (msg.contents != null) {
            for (PB_Content c : msg.contents) {
                if (c.txt != null && c.txt.txt != null) {
                    sb.append(c.txt.txt);
                }
            }
        }
        return sb.toString();
    }
}
