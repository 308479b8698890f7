package com.dt.idobox.mgr;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.net.http.HttpClient;
import com.net.http.cache.CacheMode;
import com.net.http.callback.StringCallback;
import com.daldavel.library.MgrTmp.ChannelMgr;
import com.dt.idobox.global.GlobalConfigMgr;
import com.dt.idobox.utils.NetworkUtils;
import com.dt.idobox.utils.PackageUtils;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * Fetches the list of switched-off feature tags for this package, channel and version from the
 * control server, and keeps it as the switch state that getSwitchStatus reads.
 */
public class GGSManager{
    private static final String TAG=GGSManager.class.getName();

    /**
     * Starts true, so before any request has answered, an empty stored state counts as closed.
     */
    static boolean isRequestError=true;

    public static final String XXL = "xxl";
    public static final String JSQYS = "jsqys";
    public static final String GJX = "gjx";
    public static final String GIFT = "gift";
    public static final String TZL = "tzl";
    public static final String TCSP = "tcsp";
    public static final String WJJ = "wjj";
    public static final String WORD = "word";
    public static final String ZHOULI = "zhouli";
    public static final String TXGJ = "txgj";
    public static final String MONEY = "money";
    public static final String KP = "kp";
    public static final String YYCG = "yycg";
    public static String XIONGZHANG="xiongzhang";
    public static String MAP="map";

    public static final String WEBVIEW="webview";

    /**
     * Holds Arrays.toString of the server list, for example "[gift, kp]". A tag found in this
     * string is switched off.
     */
    public static String sSwitchStatus="";

    Context mContext;
    private String mPackageName;
    private String mChannel;
    private int mVersionCode;
    private static final String SERVER = "http://ctrl.server.example:13006/server/dadata";

    public GGSManager(){}

    public GGSManager(Context context, String packageName,String channel,int versionCode){
        mContext = context;
        mPackageName = packageName;
        mChannel = channel;
        mVersionCode = versionCode;
    }

    public void fetch(final Callback callback){
        // Builds a URL like SERVER?packageName=a.b&channel=360&version=12; a setting can name
        // another server (GlobalConfigMgr.getGgsServer).
        String url = GlobalConfigMgr.getGgsServer(mContext, SERVER)+"?packageName="+mPackageName+"&channel="+mChannel+"&version="+mVersionCode;
        HttpClient.getInstance().setCacheMode(CacheMode.DEFAULT);
        HttpClient.get(url).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject data = new JSONObject(s);
                    // When "open" is false the callback still runs with an empty array, so no tag
                    // is listed. A reply that can't be read counts as a failure.
                    boolean open = data.getBoolean("open");
                    if (open) {
                        JSONArray ggs = data.getJSONArray("data");
                        String[] array = new String[ggs.length()];
                        for (int i = 0; i < ggs.length(); i++) {
                            array[i] = ggs.getString(i);
                        }
                        callback.onGetGGs(array);
                    } else {
                        callback.onGetGGs(new String[]{});
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailure();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                callback.onFailure();
            }
        });
    }

    Listener mListener;
    /**
     * The listener stays set for later calls of initSwitchState(Context) as well.
     */
    public void initSwitchState(Context c,Listener listener){
        mListener=listener;
        initSwitchState(c);
    }
    public void initSwitchState(Context context){
        fetch(new Callback(){
            @Override
            public void onGetGGs(String[] ggs) {
                try {
                    // Arrays.toString never returns an empty string for a non-null array. An empty
                    // list gives "[]", which is stored and then leaves every tag on.
                    if(!TextUtils.isEmpty(Arrays.toString(ggs))){//成功赋值
                        sSwitchStatus=Arrays.toString(ggs);
                        GlobalConfigMgr.setGgSwitch(mContext,sSwitchStatus);

                        if(mListener!=null) {
                            mListener.onSucess();
                            mListener.onResult();
                        }
                    }
                    // Cleared for any delivered list, even when no listener is set.
                    isRequestError=false;
                }catch(Exception e){
                    mListener.onResult();
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure() {
                isRequestError=true;
                if(mListener!=null) {
                    mListener.onFailure();
                    mListener.onResult();
                }
            }
        });
    }

    public interface Callback{
        void onGetGGs(String[] ggs);
        void onFailure();
    }

    public interface Listener{
        void onResult();
        void onSucess();
        void onFailure();
    }

    public static class Builder{
        private Context mContext;
        private String mPackageName;
        private String mChannel;
        private int mVersionCode;

        /**
         * Defaults come from the context: its own package, the channel from manifest meta-data,
         * and the installed version code.
         */
        public Builder(Context context){
            mContext = context;
            mPackageName = context.getPackageName();
            mChannel = ChannelMgr.getUmengChannel(context);
            mVersionCode = PackageUtils.getVersionCode(context);
        }

        public Builder setPackageName(String name){
            mPackageName = name;
            return this;
        }
        public Builder setChannel(String channel){
            mChannel = channel;
            return this;
        }
        public Builder setVersionCode(int code){
            mVersionCode = code;
            return this;
        }

        public GGSManager build(){
            return new GGSManager(mContext,mPackageName,mChannel,mVersionCode);
        }

    }







    /**
     * 获取状态
     * true 开
     */
    public static boolean getSwitchStatus(String tag,Context context){

        // Order: the market delay overrides everything. Next comes the in-memory state, then the
        // stored copy. With nothing stored, a tag is open only if the last request did not fail
        // and the network is up.
        boolean open=true;
        if(ChannelMgr.isDelayOpenByMtk(context)){
            open=false;
            Log.w(TAG,"channel:"+ChannelMgr.getUmengChannel(context)+" 延时打开");
        }else {
            if(TextUtils.isEmpty(sSwitchStatus)){
                sSwitchStatus=GlobalConfigMgr.getGgSwitch(context);
            }

            if(TextUtils.isEmpty(sSwitchStatus)){
                if(isRequestError||!NetworkUtils.isNetworkAvaialble(context)){
                    open=false;
                }else{
                    open=true;
                }
            }else {
                // This is a substring test, so "kp" also matches any longer entry that contains
                // "kp".
                if(sSwitchStatus.contains(tag)){
                    open=false;
                }else{
                    open=true;
                }
            }
            Log.w(TAG,"channel:"+ChannelMgr.getUmengChannel(context)+" "+tag+":"+open);
            Log.w(TAG,"isRequestError:"+isRequestError+" "+sSwitchStatus);
        }
        return open;
    }

}
