/*
 * Finds the appx folder on external storage; AdCache stores downloads under it.
 */
package com.baidu.appx.i;

import android.os.Environment;

import java.io.File;

public class StorageUtils
{
    /**
     * The library's folder on external storage, made when missing; null when the storage is not
     * mounted.
     */
    public static String getStorageRoot()
    {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            return null;
        File root = new File(Environment.getExternalStorageDirectory(), "appx");
        // The result of mkdirs is not checked; an existing folder is fine.
        root.mkdirs();
        return root.getPath();
    }
}
