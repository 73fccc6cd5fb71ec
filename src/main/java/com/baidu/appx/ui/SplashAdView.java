/*
 * Builds the splash layout in code from an AdLoader that already holds loaded ads. The first ad's
 * cached image fills the frame, with two 32 dp icons in its corners. The constructor also reports
 * a show event for that ad through the loader, so building the view counts as a showing even
 * before it is attached.
 */
package com.baidu.appx.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.appx.a.AdLoader;
import com.baidu.appx.a.ImageLoader;
import com.baidu.appx.a.ResourceCache;
import com.baidu.appx.b.AdInfo;

import java.io.File;

/**
 * The first loaded splash ad: its image, the library's close icon (top right) and corner icon
 * (bottom left). A tap on the image opens the click URL; close finishes the activity showing it.
 */
public class SplashAdView extends FrameLayout
{
    /** The event that tells the server an ad was shown. */
    public static final int EVENT_SHOW = 1;

    public SplashAdView(AdLoader paramAdLoader)
    {
        super(paramAdLoader.activity);
        // Requires at least one loaded ad.
        final AdInfo ad = (AdInfo) paramAdLoader.loadedAds.get(0);
        ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Reads the file ImageLoader stored. With no storage, or when decodeFile returns null for
        // a missing or unreadable file, the image stays blank.
        File file = ImageLoader.cachedFile(ad.getImageUrl());
        if (file != null)
            image.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
        image.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Starts the viewer from this view's context, which is the loader's activity.
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getClickUrl())));
            }
        });
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Converts 32 dp to pixels; for example, density 3.0 gives 96 px.
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        ImageView close = icon(ResourceCache.getInstance().getCloseIconPath());
        // Close finishes the activity taken from the root view's context, which ends the splash.
        close.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((Activity) getRootView().getContext()).finish();
            }
        });
        addView(close, new LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT));
        addView(icon(ResourceCache.getInstance().getCornerIconPath()),
                new LayoutParams(size, size, Gravity.BOTTOM | Gravity.LEFT));
        paramAdLoader.reportAdEvent(ad, EVENT_SHOW);
    }

    /** A stored icon file, or else the drawable of that name. */
    private ImageView icon(String path)
    {
        ImageView view = new ImageView(getContext());
        // Tries the path as a stored file first. Otherwise it is taken as a drawable name in the
        // app's package; an unknown name gives identifier 0, and the view shows nothing.
        if (new File(path).isFile())
            view.setImageBitmap(BitmapFactory.decodeFile(path));
        else
            view.setImageResource(getResources().getIdentifier(path, "drawable", getContext().getPackageName()));
        return view;
    }
}
