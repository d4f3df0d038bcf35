/*
 * Wraps the app's cache folder, taken from the Context once at construction, and lists the bare
 * names of the files it holds.
 */
package com.braritra.radio;

import android.content.Context;

import java.io.File;

/**
 * The folder that holds the downloaded episode files: the app's cache folder.
 */
public class FileCache {
    private File cacheDir;

    public FileCache(Context context) {
        this.cacheDir = context.getCacheDir();
    }

    /**
     * The names of the files in the folder, or null when it cannot be listed.
     */
    public String[] getListFile() {
        return this.cacheDir.list();
    }
}
