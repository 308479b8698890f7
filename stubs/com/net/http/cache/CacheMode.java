// Replacement for the HTTP client library com.net.http (not served): its cache modes. No cache is
// kept; every request goes to the network.
package com.net.http.cache;

public enum CacheMode {
    DEFAULT
}
