/*
 * A minimal base type, so AdCache depends only on a click URL.
 */
package com.baidu.appx.c;

/**
 * An ad as AdCache sees it: something with a click target.
 */
public abstract class AdItem
{
    public abstract String getClickUrl();
}
