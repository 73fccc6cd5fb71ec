/*
 * Pairs one ad list with a counter that AdLoader.onItemLoaded raises as each item finishes.
 */
package com.baidu.appx.a;

import java.util.ArrayList;

class AdBatch
{
    public ArrayList ads = null;
    public int loadedCount = 0;

    public AdBatch(ArrayList paramArrayList)
    {
        this.ads = paramArrayList;
    }
}
