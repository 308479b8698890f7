/*
 * Returns the default locale's toString; without a country it is just the language, e.g. "en".
 */
package com.dt.idobox.utils;

import java.util.Locale;

public class DeviceUtil {
    /** The device language and country, e.g. "zh_CN". */
    public static String getLocalLanguage() {
        return Locale.getDefault().toString();
    }
}
