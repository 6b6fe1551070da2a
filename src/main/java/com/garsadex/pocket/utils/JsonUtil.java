package com.garsadex.pocket.utils;

import com.alibaba.fastjson.e;

import java.util.Map;

public class JsonUtil {

    private static final com.alibaba.fastjson.b.x serializeConfig = new com.alibaba.fastjson.b.x();
    private static final com.alibaba.fastjson.b.aa[] serializeFeatures;

    static {
        serializeFeatures = new com.alibaba.fastjson.b.aa[] {
        com.alibaba.fastjson.b.aa.WriteMapNullValue,
        com.alibaba.fastjson.b.aa.WriteNullListAsEmpty,
        com.alibaba.fastjson.b.aa.WriteNullNumberAsZero,
        com.alibaba.fastjson.b.aa.WriteNullBooleanAsFalse,
        com.alibaba.fastjson.b.aa.WriteNullStringAsEmpty,
        };
    }

    @SuppressWarnings("rawtypes")
    public static Map parseMap(String jsonStr) {
        return e.b(jsonStr);
    }
}
