/*
 * Hands a view to a new activity through a static field, because a view cannot be put into an
 * Intent. show stores the view and starts the activity; onCreate takes it once and clears it. An
 * activity created with no pending view, such as a recreated one, finishes at once.
 */
package com.baidu.appx.uikit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * A full screen activity that shows the view handed to show().
 */
public class BDActivity extends Activity
{
    private static View pendingView;

    public static void show(Activity paramActivity, View paramView)
    {
        pendingView = paramView;
        paramActivity.startActivity(new Intent(paramActivity, BDActivity.class));
    }

    @Override
    protected void onCreate(Bundle paramBundle)
    {
        super.onCreate(paramBundle);
        if (pendingView == null)
        {
            finish();
            return;
        }
        setContentView(pendingView);
        // Cleared so the view is used only once and no longer held by the static field.
        pendingView = null;
    }
}
