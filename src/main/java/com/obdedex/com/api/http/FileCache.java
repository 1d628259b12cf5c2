/*
 * Volley disk cache whose reads print anything thrown, errors included, and return null, the same
 * result as a cache miss.
 */
package com.obdedex.com.api.http;

import com.android.volley.Cache;
import com.android.volley.toolbox.DiskBasedCache;

import java.io.File;

public class FileCache extends DiskBasedCache {
    public FileCache(File file, int i) {
        super(file, i);
    }

    public FileCache(File file) {
        super(file);
    }

    @Override
    public synchronized Cache.Entry get(String key) {
        try {
            return super.get(key);
        }catch (Throwable e){
            e.printStackTrace();
            return null;
        }
    }
}
