// Stand-in for the outside utility library's HTTP callback.
package com.common.utils.http;

import java.io.IOException;

public interface Callback {
    void onFailure(Request request, IOException e);

    void onResponse(Response response);
}
