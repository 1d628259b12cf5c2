package com.obdedex.com.api.gson;

import com.google.gson.Gson;
import com.obdedex.com.api.adapter.GsonProvider;

/**
 * The name older callers use for the app's one Gson, the one {@link GsonProvider} builds.
 */
public class GsonUtil {

    public static Gson getDefault() {
        return GsonProvider.getGson();
    }
}
