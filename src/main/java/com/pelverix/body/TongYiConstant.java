/*
 * Holds shared constants: the key name "token", a token validation endpoint, an integer result
 * code, and an app id and key pair for each of three apps (calculator, flash, compass). They are
 * plain static fields on a class that is never instantiated.
 */
package com.pelverix.body;

/**
 * 三网认证初始化常量实体
 */
public class TongYiConstant {
    public final static String KEY_TOKEN = "token";
    public static final String HTTP_BASE_URL = "https://www.cmpassport.com/unisdk/rsapi/tokenValidate";

    public final static int RESULT = 0x111;

    /**
     * ======================计算器开发者相关数据配置===========================
     */
    public static String APP_ID_CALCULATORS = "YOUR_CALCULATORS_APP_ID";
    /**
     * These id and key fields are not final, unlike the ones above, so any code can reassign them
     * at runtime.
     */
    public static String APP_KEY_CALCULATORS = "YOUR_CALCULATORS_APP_KEY";

    /**
     * ======================闪光灯开发者相关数据配置===========================
     */
    public static String APP_KEY_FLASH = "YOUR_FLASH_APP_KEY";
    public static String APP_ID_FLASH = "YOUR_FLASH_APP_ID";

    /**
     * =====================指南针开发者相关数据配置===========================
     */
    public static String APP_ID_COMPASS = "YOUR_COMPASS_APP_ID";
    public static String APP_KEY_COMPASS = "YOUR_COMPASS_APP_KEY";

}
