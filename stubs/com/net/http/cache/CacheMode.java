// Replacement for the HTTP client library com.net.http (not served): its cache modes. No cache is
// kept; every request goes to the network.
package com.net.http.cache;

public enum CacheMode {
    DEFAULT, NO_CACHE, REQUEST_FAILED_READ_CACHE, IF_NONE_CACHE_REQUEST, FIRST_CACHE_THEN_REQUEST
}
