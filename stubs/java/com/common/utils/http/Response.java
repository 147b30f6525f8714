// Stand-in for the outside utility library's HTTP response.
package com.common.utils.http;

public class Response {
    public byte[] responseContent;
}
