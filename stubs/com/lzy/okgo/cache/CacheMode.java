// Replacement for OkGo 3's CacheMode (not served). Only DEFAULT is called: a plain request; no cache is kept.
package com.lzy.okgo.cache;

public enum CacheMode {
    /**
     * OkGo 3 also defines NO_CACHE, IF_NONE_CACHE_REQUEST and other cache modes, but only DEFAULT
     * exists here.
     */
    DEFAULT
}
