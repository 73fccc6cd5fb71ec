/*
 * Lazy holder: the JVM creates the instance, thread-safely, the first time this class is used.
 */
package com.baidu.appx.a;

/**
 * Holds the single ResourceCache, made when it is first asked for.
 */
class ResourceCacheHolder
{
    static final ResourceCache instance = new ResourceCache();
}
