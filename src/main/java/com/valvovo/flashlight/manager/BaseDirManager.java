/*
 * Sets GlobalConfig.BASE_PATH to an iDoTorch folder under the public DCIM directory and creates it
 * when absent; initBaseDir must run before anything reads BASE_PATH.
 */
package com.valvovo.flashlight.manager;

import android.content.Context;
import android.os.Environment;

import com.valvovo.flashlight.util.GlobalConfig;

import java.io.File;

/**
 * The camera's photo folder, GlobalConfig.BASE_PATH: DCIM/iDoTorch on the shared storage, where
 * MediaStore puts the photos saved under that relative path.
 */
public class BaseDirManager {

    public static void initBaseDir(Context context) {
        GlobalConfig.BASE_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                + File.separator + "iDoTorch";
        checkAndCreatDirFile();
    }

    public static void checkAndCreatDirFile() {
        File dir = new File(GlobalConfig.BASE_PATH);
        if (!dir.exists()) {
            // mkdirs also creates any missing parent folders.
            dir.mkdirs();
        }
    }
}
