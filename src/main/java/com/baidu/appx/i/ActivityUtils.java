/*
 * A helper for code that must not show UI on a missing or closing activity.
 */
package com.baidu.appx.i;

import android.app.Activity;

public class ActivityUtils
{
    /** True for no activity too: there is nothing to show on. */
    public static boolean isFinishing(Activity paramActivity)
    {
        return (paramActivity == null) || paramActivity.isFinishing();
    }
}
