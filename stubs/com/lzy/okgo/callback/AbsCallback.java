// Replacement for OkGo 3's AbsCallback (not served): turns the OkHttp response into T; a success
// arrives on the main thread (a failure is not reported: no caller handles one).
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public abstract class AbsCallback<T> {

    public abstract T convertResponse(okhttp3.Response response) throws Throwable;

    public abstract void onSuccess(Response<T> response);
}
