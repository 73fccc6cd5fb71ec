package com.baidu.appx.a;

import com.baidu.appx.b.AdInfo;

import java.util.ArrayList;

public abstract interface AdLoaderListener
{
    public abstract void didUploadAdEventId(String paramString, int paramInt);

    /**
     * The flag is false for the check on raw JSON and true for the check after assets load.
     */
    public abstract boolean isValidAdInfo(AdInfo paramAdInfo, boolean paramBoolean);

    public abstract void multipleAdDidLoad(ArrayList paramArrayList, boolean paramBoolean);
}
