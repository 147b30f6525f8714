// Stand-in for the outside utility library's HTTP request: what was posted.
package com.common.utils.http;

import java.util.Map;

public class Request {
    public final String url;
    public final Map<String, String> headers;
    public final String body;

    public Request(String url, Map<String, String> headers, String body) {
        this.url = url;
        this.headers = headers;
        this.body = body;
    }
}
