/*
 * Holds GET query parameters in a ConcurrentHashMap with one value per name and encodes them as a
 * UTF-8 query string.
 */
package com.garsadex.pocket.download.http;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * GET请求的参数
 */
public class RequestParams {
    private final Map<String, String> params = new ConcurrentHashMap<String, String>();

    /**
     * 拼成url查询串(UTF-8编码)
     */
    public String toQueryString() {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        // The map keeps no order, so the pairs can come out in any order; a=1 and b="x y" might
        // give b=x+y&a=1.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        return URLEncodedUtils.format(pairs, "UTF-8");
    }
}
