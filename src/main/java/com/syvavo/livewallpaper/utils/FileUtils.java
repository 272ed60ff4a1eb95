/*
 * Stores, reads and locates app files, choosing between the app's external files directory and its
 * internal files directory from the current external storage state. Path helpers build names under
 * one storage root with scenario, bitmap, layer and obj subfolders. The read and write helpers
 * make the same choice, so a file written in one state is looked up in the same place. Stream
 * copies move data in 16384-byte chunks and delete the partial file when a read or write fails.
 * Errors are printed and swallowed rather than thrown, so callers see failure only through return
 * values or a missing file.
 */
package com.syvavo.livewallpaper.utils;

import android.content.Context;
import android.os.Environment;

import com.syvavo.livewallpaper.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    /**
     * Returns false both when creation fails and when the directory already exists, so the result
     * alone does not show whether the directory is there.
     */
    public static boolean createDirectory(Context context, String directory) {

        String filepath = getFilePath(context, directory);

        File dir = new File(filepath);
        return dir.mkdirs();
    }

    /**
     * When external storage is mounted, the result is under getExternalFilesDir(null); otherwise
     * getFileStreamPath resolves the name inside the internal files directory.
     */
    public static String getFilePath(Context context, String filename) {
        return isExternalStorageMounted() ? getExternalFilePath(context,
                filename) : getInternalFilePath(context, filename);
    }

    /**
     * Both directory helpers end with a separator, so callers such as getScenarioPath append
     * subfolder names directly.
     */
    public static String getStorageDir(Context context) {
        return isExternalStorageMounted() ? getExternalDirPath(context)
                : getInternalDirPath(context);
    }

    public static String getExternalFilePath(Context context, String filename) {
        String dirpath = context.getExternalFilesDir(null).getAbsolutePath()
                + File.separatorChar;
        return dirpath + filename;
    }

    /**
     * getFileStreamPath rejects a name containing a path separator with IllegalArgumentException,
     * so only plain file names work on this branch.
     */
    public static String getInternalFilePath(Context context, String filename) {
        File path = context.getFileStreamPath(filename);
        return path.getPath();
    }

    public static String getExternalDirPath(Context context) {
        return context.getExternalFilesDir(null).getAbsolutePath()
                + File.separatorChar;
    }

    public static String getInternalDirPath(Context context) {
        File path = context.getFilesDir();
        return path.getPath() + "/";
    }

    /**
     * Checks the same root that getFilePath would pick at this moment; a file written while
     * storage was in the other state is not found.
     */
    public static boolean fileExists(Context context, String filename) {
        return isExternalStorageMounted() ? externalFileExists(context,
                filename) : internalFileExists(context, filename);
    }

    public static boolean externalFileExists(Context context, String filename) {
        String dirpath = context.getExternalFilesDir(null).getAbsolutePath()
                + File.separatorChar;
        File file = new File(dirpath, filename);
        boolean existing = file.exists();
        return existing;
    }

    public static boolean internalFileExists(Context context, String filename) {
        File file = new File(context.getFilesDir(), filename);
        boolean existing = file != null && file.exists();
        return existing;
    }

    /**
     * Only the fully writable MEDIA_MOUNTED state counts. A read-only mount returns false, which
     * sends the helpers that choose a root here to internal storage.
     */
    public static boolean isExternalStorageMounted() {
        boolean mExternalStorageAvailable = false;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageAvailable = true;
        }
        return mExternalStorageAvailable;
    }

    public static boolean isExternalStorageReadOnly() {
        boolean mExternalStorageReadOnly = false;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            mExternalStorageReadOnly = true;
        }
        return mExternalStorageReadOnly;
    }

    /**
     * Replaces any existing file with fileBytes. For a name with subfolders such as bitmap/a.png,
     * the chosen writer creates the parent directories.
     */
    public static void writeFile(Context context, String filename,
                                 byte[] fileBytes) {
        boolean externalStorage = isExternalStorageMounted() && !isExternalStorageReadOnly();

        if (externalStorage) {
            writeExternalFile(context, filename, fileBytes);
        } else {
            writeInternalFile(context, filename, fileBytes);
        }
    }

    /**
     * Reads back from the root writeFile would use in the same storage state, since a read-only
     * mount already counts as unmounted.
     */
    public static byte[] readFile(Context context, String filename) {
        return isExternalStorageMounted() ? readExternalFile(context, filename) : readInternalFile(context, filename);
    }

    /**
     * target is a subfolder under the chosen root and is created if needed; filename is the file
     * within it.
     */
    public static void copyStreamToStorage(Context context,
                                           InputStream inputStream, String filename, String target) {
        boolean externalStorage = isExternalStorageMounted() && !isExternalStorageReadOnly();

        if (externalStorage) {
            saveStreamToExternal(context, inputStream, filename, target);
        } else {
            writeStreamToInternal(context, inputStream, filename, target);
        }
    }

    /**
     * Copies the stream into the directory named by the ExternalPersistantRingtoneDir string
     * resource followed by type, for example that path plus Environment.DIRECTORY_RINGTONES.
     */
    public static File saveRingtoneFile(Context context,
                                           InputStream inputStream, String filename, String type) {
        boolean failed = false;
        String raw_dir = context.getString(R.string.ExternalPersistantRingtoneDir) + type;
        FileOutputStream fos = null;
        File theFile = null;
        try {
            // The mkdirs result is not checked. If the directory cannot be made, opening the file
            // throws FileNotFoundException and the failure path runs.
            new File(raw_dir).mkdirs();
            theFile = new File(raw_dir, filename);
            fos = new FileOutputStream(theFile);

            byte[] buf = new byte[16384];
            int len;
            try {
                len = inputStream.read(buf, 0, buf.length);
                // Stops at the first read that returns 0 or -1. A 40000-byte stream that fills the
                // buffer on each read is written as 16384, 16384 and 7232 bytes.
                while (len > 0) {
                    fos.write(buf, 0, len);
                    len = inputStream.read(buf, 0, buf.length);
                }
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
                failed = true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            failed = true;
        }
        // On failure the partial file is deleted and the same File is still returned, whose
        // exists() is then false.
        if (failed) {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {}
            }
            if (theFile != null) {
                theFile.delete();
            }
        }
        return theFile;
    }

    /**
     * Uses the same copy and cleanup as saveRingtoneFile, but writes into target under the
     * external files directory and returns nothing.
     */
    public static void saveStreamToExternal(Context context,
                                            InputStream inputStream, String filename, String target) {
        boolean failed = false;
        String raw_dir = context.getExternalFilesDir(null).getAbsolutePath() + File.separatorChar + target;
        FileOutputStream fos = null;
        File theFile = null;
        try {
            new File(raw_dir).mkdirs();
            theFile = new File(raw_dir, filename);
            fos = new FileOutputStream(theFile);

            byte[] buf = new byte[16384];
            int len;
            try {
                len = inputStream.read(buf, 0, buf.length);
                while (len > 0) {
                    fos.write(buf, 0, len);
                    len = inputStream.read(buf, 0, buf.length);
                }
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
                failed = true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            failed = true;
        }
        if (failed) {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {}
            }
            if (theFile != null) {
                theFile.delete();
            }
        }
    }

    /**
     * The internal copy writes filename into target under the app files directory, replacing any
     * existing file. On a read or write error the partial file is deleted.
     */
    public static void writeStreamToInternal(Context context,
                                             InputStream inputStream, String filename, String target) {
        FileOutputStream fos;

        try {
            // The directory is made first because FileOutputStream does not create parent
            // directories; a FileNotFoundException leaves no file to delete.
            new File(getInternalDirPath(context) + target).mkdirs();
            fos = new FileOutputStream(new File(getInternalDirPath(context) + target, filename));

            byte[] buf = new byte[16384];
            int len;
            try {
                len = inputStream.read(buf, 0, buf.length);
                while (len > 0) {
                    fos.write(buf, 0, len);
                    len = inputStream.read(buf, 0, buf.length);
                }
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    fos.close();
                } catch (IOException ignored) {}
                new File(getInternalDirPath(context) + target, filename).delete();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void writeExternalFile(Context context, String filename,
                                         byte[] fileBytes) {
        String dirpath = context.getExternalFilesDir(null).getAbsolutePath()
                + File.separatorChar;
        File file;

        // Writes nothing, without any error, unless storage is mounted writable, even when called
        // directly rather than through writeFile.
        boolean externalStorage = isExternalStorageMounted() && !isExternalStorageReadOnly();

        if (externalStorage) {
            try {
                file = new File(dirpath, filename);
                file.getParentFile().mkdirs(); // create parent dirs if needed
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    fos.write(fileBytes);
                } finally {
                    // The finally block closes the stream even when write throws; the IOException
                    // still reaches the catch below.
                    fos.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static byte[] readExternalFile(Context context, String filename) {
        // Serves as both the read chunk and the fallback result. On success it is replaced by the
        // whole file; if the file is missing or a read fails, the 1024-byte working array is
        // returned instead of null.
        byte[] buffer = new byte[1024];
        String dirpath = context.getExternalFilesDir(null).getAbsolutePath()
                + File.separatorChar;
        File file;

        // Only a read-only mount is excluded here. An unmounted state still attempts the read and
        // falls into the catch if the file cannot be opened.
        boolean externalStorage = !isExternalStorageReadOnly();

        if (externalStorage) {

            try {
                file = new File(dirpath, filename);
                FileInputStream fis = new FileInputStream(file);
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int numread = fis.read(buffer, 0, buffer.length);
                    // Reads until -1. A 2500-byte file read in full chunks arrives as 1024, 1024
                    // and 452 bytes.
                    while (numread != -1) {
                        baos.write(buffer, 0, numread);
                        numread = fis.read(buffer, 0, buffer.length);
                    }
                    buffer = baos.toByteArray();
                } finally {
                    fis.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return buffer;
    }

    public static void writeInternalFile(Context context, String filename,
                                         byte[] fileBytes) {
        FileOutputStream fos;

        try {

            // filename may contain subfolders relative to getFilesDir; their directories are
            // created before writing.
            File file = new File(context.getFilesDir(), filename);
            file.getParentFile().mkdirs();
            fos = new FileOutputStream(file);
            try {
                fos.write(fileBytes);
            } finally {
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same chunked read and 1024-byte fallback as readExternalFile, but reads from the
     * internal files directory.
     */
    public static byte[] readInternalFile(Context context, String filename) {
        FileInputStream fis;
        byte[] buffer = new byte[1024];
        try {
            fis = new FileInputStream(new File(context.getFilesDir(), filename));
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int numread = fis.read(buffer, 0, buffer.length);
                while (numread != -1) {
                    baos.write(buffer, 0, numread);
                    numread = fis.read(buffer, 0, buffer.length);
                }
                buffer = baos.toByteArray();
            } finally {
                fis.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;
    }

    /**
     * With external storage mounted, scenario_wallpaper.json maps to the external files directory
     * plus scenario/scenario_wallpaper.json; otherwise it maps to the same relative path under
     * getFilesDir.
     */
    public static String getScenarioPath(Context context, String filename) {
        return getStorageDir(context) + "scenario/" + filename;
    }

    public static String getBitmapDir(Context context) {
        return getStorageDir(context) + "bitmap/";
    }

    public static String getBitmapPath(Context context, String filename) {
        return getStorageDir(context) + "bitmap/" + filename;
    }

    public static String getLayerPath(Context context, String filename) {
        return getStorageDir(context) + "layer/" + filename;
    }

    /**
     * Looks only in the bitmap folder of the current storage root.
     */
    public static boolean bitmapExists(Context context, String filename) {
        String dirpath = getBitmapDir(context);
        File file = new File(dirpath, filename);
        return file.exists();
    }

    /**
     * Deletes the downloaded scenario and the cached layers, bitmaps and meshes, so that the raw
     * scenario is built again.
     */
    public static void resetCache(Context context) {
        deleteScenarioFile(context);
        String[] dirs = { "layer/", "bitmap/", "obj/" };
        for (String dir : dirs) {
            // listFiles returns null when the folder does not exist yet, and that case is skipped.
            // File.delete does not remove non-empty subfolders, so only files and empty folders
            // are removed.
            File[] files = new File(getStorageDir(context) + dir).listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
    }

    public static boolean layerExists(Context context, String layer) {
        String dirpath = getLayerPath(context, layer);
        File file = new File(dirpath);
        return file.exists();
    }

    /**
     * delete returns false when the file is absent, and that result is ignored, so calling this
     * with no scenario stored does nothing.
     */
    public static void deleteScenarioFile(Context context) {

        String file_name = getScenarioPath(context,
                "scenario_wallpaper.json");
        File scenarioFile = new File(file_name);
        if (scenarioFile != null) {
            scenarioFile.delete();
        }
    }

}
