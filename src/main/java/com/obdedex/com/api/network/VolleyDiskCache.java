/*
 * Volley disk cache whose get catches any Throwable from reading an entry, prints it and returns
 * null, so the lookup is treated as a cache miss.
 */
package com.obdedex.com.api.network;

import com.android.volley.Cache;
import com.android.volley.toolbox.DiskBasedCache;

import java.io.File;

public class VolleyDiskCache extends DiskBasedCache {
    public VolleyDiskCache(File rootDirectory, int maxCacheSizeInBytes) {
        super(rootDirectory, maxCacheSizeInBytes);
    }

    public VolleyDiskCache(File rootDirectory) {
        super(rootDirectory);
    }

    @Override
    public synchronized Cache.Entry get(String key) {
        try{
            return super.get(key);
        }catch (Throwable e){
            e.printStackTrace();
        }
        return null;
    }
}
