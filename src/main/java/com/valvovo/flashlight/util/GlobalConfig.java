package com.valvovo.flashlight.util;

/**
 * App-wide settings and state.
 */
public class GlobalConfig {

    /** Set again each time the camera screen is left. */
    public static boolean isFirstStartAPP = true;

    /** The camera's photo folder, DCIM/iDoTorch on the shared storage; set by BaseDirManager.initBaseDir. */
    public static String BASE_PATH;
}
