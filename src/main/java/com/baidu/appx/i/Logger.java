/*
 * Sends every library message to logcat at info level under a single tag.
 */
package com.baidu.appx.i;

import android.util.Log;

public class Logger
{
    public static void log(String message)
    {
        Log.i("appx", message);
    }
}
