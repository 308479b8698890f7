// Replacement for the HTTP client library com.net.http (not served): the callback of a request
// whose body is read as a string; called on the main thread.
package com.net.http.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class StringCallback {
    public abstract void onSuccess(String s, Call call, Response response);

    public void onError(Call call, Response response, Exception e) {
    }
}
