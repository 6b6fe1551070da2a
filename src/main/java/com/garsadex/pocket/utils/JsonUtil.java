/*
 * Turns JSON text into a map with fastjson. A serializer config and an array of null-handling
 * serializer features are also built once, when the class loads.
 */
package com.garsadex.pocket.utils;

import com.alibaba.fastjson.JSON;

import java.util.Map;

public class JsonUtil {

    private static final com.alibaba.fastjson.serializer.SerializeConfig serializeConfig = new com.alibaba.fastjson.serializer.SerializeConfig();
    private static final com.alibaba.fastjson.serializer.SerializerFeature[] serializeFeatures;

    static {
        serializeFeatures = new com.alibaba.fastjson.serializer.SerializerFeature[] {
        com.alibaba.fastjson.serializer.SerializerFeature.WriteMapNullValue,
        com.alibaba.fastjson.serializer.SerializerFeature.WriteNullListAsEmpty,
        com.alibaba.fastjson.serializer.SerializerFeature.WriteNullNumberAsZero,
        com.alibaba.fastjson.serializer.SerializerFeature.WriteNullBooleanAsFalse,
        com.alibaba.fastjson.serializer.SerializerFeature.WriteNullStringAsEmpty,
        };
    }

    @SuppressWarnings("rawtypes")
    public static Map parseMap(String jsonStr) {
        return JSON.parseObject(jsonStr);
    }
}
