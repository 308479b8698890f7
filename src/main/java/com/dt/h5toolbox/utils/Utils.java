/*
 * Builds the device and app report that H5 box pages receive, and offers SHA-256 hex hashing and a
 * local IPv4 lookup. uploadInfo gathers package, build, locale and screen facts into an
 * insertion-ordered map, adds the address from getIpAddress, and serializes the map with
 * JsonUtils. uploadXGInfo returns exactly the same string.
 */
package com.dt.h5toolbox.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class Utils {

    /** The device and app facts that the H5 box pages ask for, as a JSON object. */
    public static String uploadInfo(Context context) throws Exception {
        // Flags 0 ask for no extra data; a NameNotFoundException leaves through the throws clause
        // of uploadInfo.
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // LinkedHashMap keeps the put order, so the JSON keys come out in the order written here.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("pkg", context.getPackageName());
        map.put("vn", info.versionName);
        // The int versionCode field, so the JSON holds a number, not a string.
        map.put("vc", info.versionCode);
        map.put("brand", Build.BRAND);
        map.put("model", Build.MODEL);
        map.put("os", Build.VERSION.RELEASE);
        map.put("sdk", Build.VERSION.SDK_INT);
        map.put("lang", Locale.getDefault().getLanguage());
        // Pixel sizes from the current display metrics, so width and height follow the current
        // orientation.
        map.put("sw", dm.widthPixels);
        map.put("sh", dm.heightPixels);
        // An empty string when no suitable address exists, so the key is always present.
        map.put("ip", getIpAddress());
        return JsonUtils.toJson(map);
    }

    /** The same device info, for the pages that ask through getDatas. */
    public static String uploadXGInfo(Context context) throws Exception {
        return uploadInfo(context);
    }

    public static String getSHA256StrJava(String str) {
        try {
            // Hashing the UTF-8 bytes gives the same hash on every device, whatever the default
            // charset.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // %02x writes each byte as two lowercase hex digits: 0x0a becomes 0a and the
                // negative byte -1 becomes ff. A 32-byte digest gives 64 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // An empty result marks failure; a successful call always returns 64 characters.
            return "";
        }
    }

    /** The first IPv4 address of this device that is not loopback, or "". */
    public static String getIpAddress() {
        try {
            // Walks interfaces and their addresses in the order the system lists them, so with
            // several candidates that order decides which one wins.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // Skips loopback and IPv6 addresses; the first match returns at once.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // A null or failing interface list lands here and ends in the empty result.
            e.printStackTrace();
        }
        return "";
    }
}
