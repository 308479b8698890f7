/*
 * Fetches a carousel configuration list over HTTP and hands the parsed GFCarouselBean list to a
 * registered listener. The constructor appends the app's package name and a timestamp to the
 * request URL, and getData issues an uncached GET through OkGo. The callback then parses the JSON
 * "data" field. Every empty body, network error or parse exception is routed to the listener's
 * failure method. Set the listener before calling getData, because a successful response with no
 * listener is dropped silently.
 */
package com.ralrotro.two.box;

import android.content.Context;
import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class GFHttpUtils {

    /**
     * Instance field, so each GFHttpUtils builds its own URL; it ends with the query key that the
     * package name is appended to.
     */
    public String LIST_PATH = "http://config.example:13006/server/dacon/list?packageName=";

    /**
     * 配置轮播list
     */
    public static final String LOCKFOLDER = "lockfolder";
    public static final String CLOCK_CODE = "clock_code";
    public static final String WEATHER_CODE = "weather00";
    public static final String EASYSOFT_CODE = "easysoft00";
    public static final String CALCULATOR_ACCOUNT_CODE = "calculate01";
    public static final String CALCULATOR_LICAI_CODE = "calculate00";
    public static final String FLASHLIGHT_ICON_CODE = "Light00";
    public static final String COMPASS_ACCOUNT_CODE = "compass00";
    public static final String SPECIALLOCKFOLDER = "speciallockfolder";
    public static final String NOTE_GIFT_CODE = "note00";
    public static final String TEST_CODE = "test";
    //配置轮播的类型
    public static final String TYPE_BUTTON = "button";
    public static final String TYPE_ICON = "icon";
    //配置跳转方式的类型
    public static final String OPEN_TYPE_BROWSER = "browser";
    public static final String OPEN_TYPE_WEBVIEW = "webview";

    /**
     * Static flags shared by all instances; nothing in this class reads or writes them.
     */
    public static boolean isLiCaiShow = false;
    public static boolean isAccountShow = false;

    public static final String READILY_CALCULATORS = "readily_calculators01";
    private Context mContext;
    private Boolean isCarousel;

    public GFHttpUtils(Context context) {
        this.mContext = context;
        // Without a package name, the URL keeps its bare form with nothing after "packageName=".
        String packageName = context.getApplicationInfo().packageName;
        if (!TextUtils.isEmpty(packageName)) {
            Date date = new Date();
            // A 14-digit, second-resolution timestamp gives each instance's URL a distinct suffix.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            String stringDate = sdf.format(date);
            // Appended as "name&timestamp": the timestamp is a bare token after "&", not a
            // key=value pair.
            LIST_PATH += packageName + "&" + stringDate;
        }
    }

    protected void getData() {
        // NO_CACHE makes OkGo go to the network on every call rather than serve a stored response.
        OkGo.<String>get(LIST_PATH).cacheMode(CacheMode.NO_CACHE).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if(!TextUtils.isEmpty(response.body())) {
                    // With a non-empty body but no listener, nothing is parsed and nothing is
                    // reported.
                    if (mListener != null) {
                        try {
                            List<GFCarouselBean> carouselBeanlist = parseCasrousJson(response.body());
                            // The list is null when the JSON lacks "data" or "data" is empty; the
                            // listener receives that null as a success, not a failure.
                            mListener.OnSucessExecuteListener(carouselBeanlist);
                        } catch (Exception e) {
                            // JSON syntax errors and any exception thrown by the listener's own
                            // success method both land here and are reported as a failure.
                            callBackOnFailedListener();
                            e.printStackTrace();
                        }
                    }
                } else {
                    callBackOnFailedListener();
                }
            }

            @Override
            public void onError(Response<String> response) {
                callBackOnFailedListener();
            }
        });
    }

    /**
     * Expects an object such as {"data":[...]}; getString returns the array's text, which is
     * passed to JsonUtils.fromJsonArray with GFCarouselBean.class. Returns null for empty input, a
     * missing "data" key or empty data, and throws on malformed JSON.
     */
    private List<GFCarouselBean> parseCasrousJson(String result) throws Exception {

        if (!TextUtils.isEmpty(result)) {
            JSONObject json = new JSONObject(result);
            if (json.has("data")) {
                String data = json.getString("data");
                if (!TextUtils.isEmpty(data)) {
                    return JsonUtils.fromJsonArray(data, GFCarouselBean.class);
                }
            }
        }
        return null;
    }

    private OnResponseListener mListener;

    public void setOnResponseListener(OnResponseListener listener) {
        this.mListener = listener;
    }

    /**
     * The null check means failures that occur before a listener is set are ignored.
     */
    private void callBackOnFailedListener() {
        if (mListener != null) {
            mListener.onFaileExecutedListener();
        }
    }

    /**
     * Callback pair used by getData: the success method carries the parsed list, which may be
     * null.
     */
    public interface OnResponseListener {
        void OnSucessExecuteListener(List<GFCarouselBean> carouselBeanlist);

        void onFaileExecutedListener();
    }
}
