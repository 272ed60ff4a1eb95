/*
 * Provides debug logging and keeps one UUID string in a file. The file lives on external storage
 * when it is mounted, otherwise in the app's files directory. readUuid and writeUuid both resolve
 * the path through getUuidPath, so they point at the same file only while the mount state stays
 * the same between calls.
 */
package com.talbedor.lib.identification.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * A bunch of useful methods
 */
public class Funcs {

    public static void log(String msg){
        // Defines.debug starts out null, so nothing is logged until it is set to true.
        if ((Defines.debug != null) && (Defines.debug)) {
            Log.d("SyvavoIdentificationLib", msg);
        }
    }

    public static String getUuidPath(Context context) {
        String path;
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            // We can write to external memory
            path = Environment.getExternalStorageDirectory() + "/data/BiUUID/uuid";
        } else {
            // External memory isn't available, so we write to internal memory
            path = context.getFilesDir() + "/data/BiUUID/uuid";
        }
        return path;
    }

    /**
     * Returns the first line of the file, or null when the file is missing, unreadable or empty;
     * each failure is swallowed after its stack trace is printed.
     */
    public static String readUuid(Context context) {
        String result = null;
        try {
            Funcs.log("Reading UUID");
            File f = new File(getUuidPath(context));
            BufferedReader reader = new BufferedReader(new FileReader(f));
            try {
                result = reader.readLine();
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static void writeUuid(Context context, String uuid) throws IOException {
        File f = new File(Funcs.getUuidPath(context));
        // Parent directories are created first because the path nests under data/BiUUID.
        // FileWriter then replaces any earlier content with the uuid, written without a newline.
        f.getParentFile().mkdirs();
        Funcs.log("Writing UUID to " + f);
        FileWriter fw = new FileWriter(f);
        try {
            fw.write(uuid);
        } finally {
            fw.close();
        }
    }
}
