/*
 * Holds three app-type codes; getAppType ignores its argument and always returns -1.
 */
package com.dt.idobox.glitter;

import com.dt.idobox.bean.GlitterVO;

public class TypeUtils {
    public static final int DOWNLOADAPP = 0;
    public static final int HTTPDOWNLOADAPP = 1;
    public static final int GDTAPP = 2;

    public static int getAppType(GlitterVO data){
        int type = -1;
        return type;
    }



}
