// Replacement for xUtils 2's ResponseInfo (not served): the result of a finished request.
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
    /**
     * xUtils 2's ResponseInfo also carries the status code, content length and other response
     * details, but only the result is kept here.
     */
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
