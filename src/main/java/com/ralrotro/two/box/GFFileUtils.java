/*
 * Resolves and creates a shared "gifBox" working directory and computes MD5 hashes of files. The
 * directory goes on external storage when it is mounted and falls back to the app cache directory
 * otherwise. initSDCardDir caches its result in the static mFilePath, and other code
 * (DownloadUtils) reads that field directly, so initSDCardDir must run before them.
 */
package com.ralrotro.two.box;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;

public class GFFileUtils {

    /**
     * Null until initSDCardDir runs; once set, it ends with a separator and is never recomputed.
     */
    public static String mFilePath = null;

    public static String initSDCardDir(Context context) {
        // Only the first call chooses a location; later calls return the cached path even if the
        // storage state has changed since.
        if (mFilePath == null) {
            // -1 is the value getSdCardCountSize returns when external storage is not mounted.
            if (getSdCardCountSize() == -1) {
                mFilePath = context.getCacheDir()
                        + File.separator
                        + "gifBox"
                        + File.separator;
            } else {
                mFilePath = Environment.getExternalStorageDirectory() +
                        File.separator + "gifBox" + File.separator;
            }

            File mFileDir = new File(mFilePath);
            // mkdirs also creates missing parent directories; its boolean result is ignored.
            if (!mFileDir.exists()) {
                mFileDir.mkdirs();
            }
        }
        return mFilePath;

    }

    /**
     * Returns total external storage capacity in KiB, or -1 when it is not mounted; e.g. 4096-byte
     * blocks times 1,000,000 blocks gives 4,096,000,000 / 1024 = 4,000,000.
     */
    public static long getSdCardCountSize() {
        long count = -1;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long bSize = sf.getBlockSize();
            long bCount = sf.getBlockCount();
            count = bSize * bCount / 1024;

        }
        return count;
    }

    public static String getFileMD5(File file) {
        // Returns null for a null, missing or directory argument without opening any stream.
        if (file == null || !file.exists() || !file.isFile()) { //检查file
            return null;
        }
        MessageDigest messagedigest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            messagedigest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Reads in 1024-byte chunks, so the whole file is never held in memory at once.
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                messagedigest.update(buffer, 0, len);
            }
            // Signum 1 makes the digest a positive number, and %032x left-pads with zeros, so a
            // digest with leading zero bytes still yields exactly 32 hex digits.
            return String.format("%032x", new BigInteger(1, messagedigest.digest()));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }



}
