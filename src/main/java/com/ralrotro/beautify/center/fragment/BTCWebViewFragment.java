/*
 * Hosts a WebView showing the store page for one tab, built from BTCConstans.WALL_PAGER_PATH plus
 * language, appName and tab timestamp, and bridges it to native code. onCreateView creates the
 * WebView in code and adds it to theme_root. It then loads the URL and applies the settings,
 * clients and JavaScript interfaces. A receiver registered on the activity in onCreate forwards
 * ACTION_UPDATE_WEBVIEW_STATUS and ACTION_THEME_CHANGE broadcasts into the page as
 * WebInterface.updateStatus calls. onDestroy tears down the WebView and unregisters the receiver,
 * and getWebView returns null between onDestroyView and the next onCreateView.
 */
package com.ralrotro.beautify.center.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ralrotro.beautify.center.BTCApplication;
import com.ralrotro.beautify.center.activity.BTCMainActivity;
import com.ralrotro.beautify.center.manager.BTCJSInterface;
import com.ralrotro.beautify.center.manager.lockscreen.BTCThemeUtils;
import com.ralrotro.beautify.center.utils.BTCConstans;
import com.ralrotro.beautify.center.utils.BTCInternationalManager;
import com.ralrotro.beautify.center.R;

import java.io.File;

@SuppressLint("JavascriptInterface")
public class BTCWebViewFragment extends BTCBaseFragment {


    WebView mWebView;
    ProgressBar progressbar;

    public RelativeLayout theme_root;

    /**
     * Sent by BTCLocalWallPaperFragment with "type" and "elementId" extras.
     */
    public static final String ACTION_UPDATE_WEBVIEW_STATUS = "update_webview_status";
    private static final String ASSET_URI = "file:///android_asset/";
    /**
     * Also listened to by BTCLocalWallPaperFragment, which reloads its list on it.
     */
    public static final String ACTION_THEME_CHANGE = "com.dotools.theme.changed";

    /**
     * 是否已经初始化过一次
     */
    public static boolean hasInit;
    private String appName;
    /**
     * Both appName and tabTimeStamp come from the constructor and are read back from the arguments
     * in onCreate.
     */
    private String tabTimeStamp;

    /**
     * True from initData until onDestroyView, and controls what getWebView returns.
     */
    private boolean mIsWebViewAvailable;

    public BTCJSInterface mBtcJsInterface;
    BTCWebViewFragment.OnWebviewPageFinishedListener onWebviewPageFinishedListener;
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                if (ACTION_UPDATE_WEBVIEW_STATUS.equals(intent.getAction())) {

                    // Escaping keeps quotes or backslashes in the extras from ending the
                    // single-quoted JavaScript literals built below.
                    String type = escapeForJs(intent.getStringExtra("type"));
                    String elementId = escapeForJs(intent.getStringExtra("elementId"));

                    mWebView.loadUrl("javascript:WebInterface.updateStatus('" + type + "','" + elementId + "')");
                } else if (ACTION_THEME_CHANGE.equals(intent.getAction())) {

                    String usedTheme = BTCThemeUtils.getUsedTheme();
                    if (usedTheme != null) {
                        // Dots become underscores, so "a.b.c" is sent as "a_b_c".
                        if (usedTheme.contains("."))
                            usedTheme = usedTheme.replace(".", "_");
                        mWebView.loadUrl("javascript:WebInterface.updateStatus('ralrotro_lockscreenTheme','" + usedTheme + "')");
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // Escapes a value for use inside a single-quoted JavaScript string; null stays "null"
    private static String escapeForJs(String value) {
        // Backslashes are doubled before quotes are escaped, so the backslash added before a quote
        // is not doubled again. For example, it's becomes it\'s.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment that the system makes again has only its arguments.
        if (getArguments() != null) {
            tabTimeStamp = getArguments().getString("tabTimeStamp");
            appName = getArguments().getString("appName");
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BTCWebViewFragment.ACTION_UPDATE_WEBVIEW_STATUS);
        intentFilter.addAction(BTCWebViewFragment.ACTION_THEME_CHANGE);
        // Registered on the activity, and onDestroy unregisters it on getActivity() again.
        getActivity().registerReceiver(mReceiver, intentFilter);
    }

    /**
     * The no-argument constructor is what the system uses to re-create the fragment, so the values
     * come only from the arguments read in onCreate.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public BTCWebViewFragment() {

    }

    /**
     * The values go into the arguments as well as the fields, so they survive re-creation.
     */
    public BTCWebViewFragment(String timeStamp, String appName) {
        this.tabTimeStamp = timeStamp;
        this.appName = appName;
        Bundle args = new Bundle();
        args.putString("tabTimeStamp", timeStamp);
        args.putString("appName", appName);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView always builds a new WebView, so one left from an earlier view is destroyed
        // first.
        if (mWebView != null) {
            mWebView.destroy();
        }
        View view = inflater.inflate(R.layout.fragment_webview, container, false);

        initView(view);

        initData();

        return view;
    }

    private void initData() {
        try {
            mIsWebViewAvailable = true;

            loadUrl();

            // The settings are applied after loadUrl has started the request.
            setWebviewSettings(mWebView.getSettings());

            setWebView();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void setWebView() {

        mWebView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.setWebViewClient(new WebViewClient() {

            public void onPageFinished(WebView view, String url) {

                // Below KitKat the settings turn automatic image loading off, so images are
                // switched on once the page has finished.
                if (!mWebView.getSettings().getLoadsImagesAutomatically()) {
                    mWebView.getSettings().setLoadsImagesAutomatically(true);
                }

                if (onWebviewPageFinishedListener != null) {
                    onWebviewPageFinishedListener.onWebviewPageFinishedListener();
                }
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Store pages stay in this web view, which holds the native bridge; other links
                // open in the browser.
                if (url.startsWith(BTCConstans.SERVER) || url.startsWith(ASSET_URI)) {
                    view.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // Returning true means the WebView never navigates on its own. A link with no
                // activity to handle it is only logged.
                return true;
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                // The page for the error is the bundled errorPage.html, told the language through
                // its query. Through the errorPage interface it can call reload to get the URL to
                // retry.
                theme_root.setBackgroundColor(Color.WHITE);
                view.loadUrl(ASSET_URI + "errorPage.html?languageCode=" + BTCInternationalManager.getLanguage_Country());
            }


        });
        ThemeWebChromeClient wvcc = new ThemeWebChromeClient(BTCWebViewFragment.this);
        mWebView.setWebChromeClient(wvcc);

        BTCApplication.analytics.registerJSInterface(mWebView, wvcc);
        // The cast requires a BTCMainActivity host. Any other host throws a ClassCastException,
        // which initData catches, leaving the JavaScript interfaces unset.
        mBtcJsInterface = new BTCJSInterface((BTCMainActivity) getActivity(), mWebView, appName);
        mWebView.addJavascriptInterface(mBtcJsInterface, "NativeInterface");
        // Exposes this fragment's @JavascriptInterface methods, such as reload, to the page as
        // errorPage.
        mWebView.addJavascriptInterface(this, "errorPage");

    }

    private String requestPath;

    /**
     * An empty or null appName becomes "wallpaper". A null tabTimeStamp is appended as the text
     * "null".
     */
    public void loadUrl() {
        if (TextUtils.isEmpty(appName))
            appName = "wallpaper";

        requestPath = BTCConstans.WALL_PAGER_PATH + BTCInternationalManager.getLanguage_Country() + "&appName=" + appName + "&tabTimestamp=" + tabTimeStamp;
        mWebView.loadUrl(requestPath);
    }


    private void initView(View view) {

        // Created with the activity rather than inflated, and added to theme_root to fill it.
        mWebView = new WebView(getActivity());
        theme_root = (RelativeLayout) view.findViewById(R.id.theme_root);
        progressbar = (ProgressBar) view.findViewById(R.id.web_load_progress);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        theme_root.addView(mWebView, params);
    }


    @SuppressLint("SetJavaScriptEnabled")
    public void setWebviewSettings(WebSettings webSettings) {

        // Both branches use LOAD_DEFAULT. Below KitKat, images wait until onPageFinished, and from
        // KitKat the WebView uses a hardware layer.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            webSettings.setLoadsImagesAutomatically(false);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            webSettings.setLoadsImagesAutomatically(true);
        }
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(getActivity().getCacheDir().getAbsolutePath() + File.separator + "h5Cache");
        webSettings.setDatabasePath(getActivity().getCacheDir().getAbsolutePath() + File.separator + "h5DBCache");
        // Caps the app cache at 8 MB (8 × 1024 × 1024 bytes).
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);//8M
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);

    }

    public void setOnWebviewPageFinishedListener(BTCWebViewFragment.OnWebviewPageFinishedListener onWebviewPageFinishedListener) {
        this.onWebviewPageFinishedListener = onWebviewPageFinishedListener;
    }


    /**
     * Returns the URL saved by loadUrl, or builds the same URL if loadUrl has not run yet.
     */
    @JavascriptInterface
    public String reload() {
        if (!TextUtils.isEmpty(requestPath))
            return requestPath;
        else
            return BTCConstans.WALL_PAGER_PATH + BTCInternationalManager.getLanguage_Country() + "&appName=" + appName + "&tabTimestamp=" + tabTimeStamp;
    }

    public void onPause() {

        // mWebView is null after destroyWebView, so the pause is skipped then.
        if (null != mWebView) {
            mWebView.onPause();
        }

        BTCApplication.analytics.pagePause(getActivity(), getClass().getName());
        BTCApplication.analytics.sessionPause(getActivity());
        super.onPause();
    }

    public void onResume() {

        if (null != mWebView) {
            mWebView.onResume();
        }

        BTCApplication.analytics.pageResume(getActivity(), getClass().getName());
        BTCApplication.analytics.sessionResume(getActivity());
        super.onResume();
    }

    /**
     * 当 Fragment 的 UI 从视图结构中移除时调用
     */
    public void onDestroyView() {
        // From here on getWebView returns null, even though the WebView itself is only destroyed
        // in onDestroy.
        mIsWebViewAvailable = false;
        super.onDestroyView();
    }


    @Override
    public void onDestroy() {
        // The WebView is torn down before the receiver that loads scripts into it is unregistered.
        destroyWebView();
        getActivity().unregisterReceiver(mReceiver);
        super.onDestroy();
    }


    public void destroyWebView() {
        if (mWebView != null) {
            // Detaches the WebView from theme_root before destroying it. Setting the field to null
            // makes onPause, onResume and onCreateView see no WebView.
            theme_root.removeView(mWebView);
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
    }


    /**
     * Called from onPageFinished each time a page finishes loading in this WebView.
     */
    public interface OnWebviewPageFinishedListener {
        void onWebviewPageFinishedListener();
    }


    public WebView getWebView() {
        // Returns null outside the view's lifetime, even when the WebView object still exists.
        return mIsWebViewAvailable ? mWebView : null;
    }
}
