/*
 * Java serialization to and from private app files; name is used directly as the file name, so the
 * same name reads back the same file.
 */
package com.dt.idobox.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/** Keeps objects as files under the app's files folder, one file per name. */
public class SerializableUtils {

    public static void inputSerializableFile(Serializable obj, String name, Context context) {
        // Overwrites any earlier file of that name; failures are only printed, and a half-written
        // file makes the later read return null.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), name)))) {
            out.writeObject(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The stored object, or null when there is none or it can't be read. */
    public static Object readSerializableFile(String name, Context context) {
        File file = new File(context.getFilesDir(), name);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // The caller casts the result; the classes in the stored graph must still match for
            // this to succeed.
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
