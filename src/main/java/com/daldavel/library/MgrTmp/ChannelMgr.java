package com.daldavel.library.MgrTmp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.daldavel.library.MgrTmp.bean.MarketDelayVO;
import com.daldavel.library.R;
import com.daldavel.library.store.SwitchStatusStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * Channel helpers: reads the manifest channel, decides a per-channel delay from a raw JSON
 * resource, and builds market intents.
 */
public class ChannelMgr {

    private static Gson mGson = new Gson();

    /**
     * 获取友盟统计渠道号
     */
    public static String getUmengChannel(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);

            // Android parses a numeric meta-data value such as 360 as an Integer, hence the two
            // branches. Missing meta-data or any other type falls through to "".
            Object channelNumber = appInfo.metaData.get("UMENG_CHANNEL");
            if (channelNumber instanceof Integer) {
                return "" + appInfo.metaData.getInt("UMENG_CHANNEL");
            }
            if (channelNumber instanceof String) {
                return appInfo.metaData.getString("UMENG_CHANNEL");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 是否延时打开
     */
    public static boolean isDelayOpenByMtk(Context context) {
        return SwitchStatusStore.isDelayOpen(context);
    }

    /**
     * Works in two steps. The first call only stores a deadline and leaves the delay flag
     * unchanged. Later calls compare the current time with that deadline.
     */
    public static void checkMktDelay(Context context) {
        MarketDelayVO.MarketVO marketPojo = getMarketDelayBean(context);
        if (marketPojo != null) {
            long deadline = SwitchStatusStore.getDelayDeadline(context);
            if (deadline == 0) {
                //初始数据为0，重新计算
                long nowSeconds = System.currentTimeMillis() / 1000;//当前秒
                // Delay time is in hours and the deadline is in seconds: 24 gives now + 86400.
                long newDeadline = nowSeconds + marketPojo.getDelayTime() * 60 * 60;
                SwitchStatusStore.setDelayDeadline(context, newDeadline);
            } else {
                long nowSeconds = System.currentTimeMillis() / 1000;
                // The delay holds until the deadline passes, then stays cleared because the
                // deadline remains stored.
                if (nowSeconds < deadline) {
                    SwitchStatusStore.setDelayOpen(context, true);
                } else {
                    SwitchStatusStore.setDelayOpen(context, false);//行，要打开就开吧
                }
            }
        } else {
            // No delay when there is no config or the channel is not listed in it.
            SwitchStatusStore.setDelayOpen(context, false);//配置都没有
        }
    }

    public static MarketDelayVO.MarketVO getMarketDelayBean(Context context) {
        String marketStr = readMarketStr(context);
        MarketDelayVO.MarketVO marketPojo = null;
        if (!TextUtils.isEmpty(marketStr)) {
            MarketDelayVO pojo = mGson.fromJson(marketStr, MarketDelayVO.class);
            List<MarketDelayVO.MarketVO> marketVOList = pojo.getData();
            for (MarketDelayVO.MarketVO market : marketVOList) {
                // The first entry whose name equals the channel wins. The channel is read again on
                // each pass.
                if (market.getName().equals(getUmengChannel(context))) {
                    marketPojo = market;
                    break;
                }
            }
        }
        return marketPojo;
    }

    /**
     * Reads the whole raw resource and appends "\n" after each line. On failure it returns
     * whatever was read so far, possibly "".
     */
    public static synchronized String readMarketStr(Context c) {//读入TXT文件
        BufferedReader br = null;
        InputStream in = null;
        Resources res = c.getResources();
        StringBuffer sb = new StringBuffer();
        try {
            in = res.openRawResource(R.raw.ido_market);
            br = new BufferedReader(new InputStreamReader(in, "utf-8"));
            String temp = null;
            while (true) {
                temp = br.readLine();
                if (temp != null) {
                    sb.append(temp).append("\n");
                } else {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }


    public static boolean is360(Context context) {
        try {
            if ("360".equals(ChannelMgr.getUmengChannel(context))) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isGooglePlay(Context context) {
        try {
            if ("googleplay".equals(ChannelMgr.getUmengChannel(context))) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean jumpMarket(String packageName, String activityName, String marketPkg, Context context) {
        boolean success = false;
        try {
            Intent intent = context
                    .getPackageManager().getLaunchIntentForPackage(packageName);

            // The app's launch intent is pointed at the given activity and carries a market
            // details URI for marketPkg. A package with no launch intent throws here, and false is
            // returned.
            intent.setComponent(new ComponentName(packageName,
                    activityName));

            intent.setData(Uri.parse("market://details?id=" + marketPkg));

            context.startActivity(intent);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Opens the app's page in Google Play, or on the Play web site when the Play app is missing.
     */
    public static void jump2GooglePlay(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                .setPackage("com.android.vending").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            context.startActivity(intent.setPackage(null)
                    .setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static Intent getMarket(String packageName, String activityName, String marketPkg, Context context) {
        Intent intent = null;
        try {
            intent = context
                    .getPackageManager().getLaunchIntentForPackage(packageName);

            intent.setComponent(new ComponentName(packageName,
                    activityName));

            intent.setData(Uri.parse("market://details?id=" + marketPkg));

        } catch (Exception e) {
            // Returns null on any failure, including a package with no launch intent.
            intent = null;
        }
        return intent;
    }

    /**
     * app评分
     */
    public static void appRate(Context context) {
        appRate(context,context.getPackageName());
    }

    /**
     * app评分
     */
    public static void appRate(Context context,String packageName) {
        // Opens a market details page for the package. If nothing handles the URI, only a toast is
        // shown.
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // No Market installed on the device
            Toast.makeText(context, "Couldn't launch the market !", Toast.LENGTH_SHORT).show();
        }
    }
}
