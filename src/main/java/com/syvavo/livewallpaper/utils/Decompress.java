/*
 * Holds an archive name, a base directory and a context, and creates the base directory through
 * FileUtils at construction if it is missing.
 */
package com.syvavo.livewallpaper.utils;

import android.content.Context;

public class Decompress {

    private String archiveName;
    private String baseDir;
    private Context context;

    public Decompress(Context context, String archive, String baseDir){
        this.archiveName=archive;
        this.baseDir = baseDir;
        this.context = context;
        ensureDirectory("");
    }

    /**
     * The suffix is appended to baseDir; an empty suffix checks baseDir itself.
     */
    private void ensureDirectory(String show) {
        if (!FileUtils.fileExists(this.context,
                this.baseDir + show)) {
            FileUtils.createDirectory(this.context,
                    this.baseDir + show);
        }
    }

}
