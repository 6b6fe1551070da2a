package com.garsadex.pocket.utils.tools.task;

import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.io.IOException;

/**
 * 把 protobuf 数据解析为指定的消息类.
 */
public class ProtoParser {

    /** Throws IOException when the bytes are not a valid message of the class. */
    public static <T extends Message> T parse(byte[] data, Class<T> type) throws IOException {
        return new Wire().parseFrom(data, type);
    }
}
