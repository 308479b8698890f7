// Stand-in for the maker's X5 web view wrapper (com.dotools.webview.x5): Tencent X5's WebView
// (com.tencent.tbs:tbssdk) with JavaScript on, links kept in the view and a page-finished callback.
package com.dotools.webview.x5;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class X5WebView extends WebView {

    public X5WebView(Context context) {
        this(context, null);
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }

    public abstract static class WebViewCallBack {
        public void onPageFinished() {
        }
    }

    public static class MyWebViewClient extends WebViewClient {
        private final WebViewCallBack callBack;

        public MyWebViewClient(WebViewCallBack callBack) {
            this.callBack = callBack;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (callBack != null) {
                callBack.onPageFinished();
            }
        }
    }
}
