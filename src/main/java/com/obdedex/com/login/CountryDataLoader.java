/*
 * Reads the "login.json" asset with Gson into an array of country groups. Each group has a heading
 * name (JSON key "diff") and its entries (key "countrys", each with "name" and "code"). If opening
 * the asset throws an IOException, the stack trace is printed and loadCountries returns the
 * previously loaded array, which is null on the first call. Other parsing exceptions reach the
 * caller.
 */
package com.obdedex.com.login;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CountryDataLoader {
    private CountryGroup[] countries;
    private InputStream inputStream;

    public CountryGroup[] loadCountries(Context context) throws Exception {
        AssetManager am = context.getAssets();
        try {
            InputStream stream = am.open("login.json");
            Gson gson = new Gson();
            countries = gson.fromJson(new InputStreamReader(stream), CountryGroup[].class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return countries;
    }

    public static class CountryGroup {
        @SerializedName("diff")
        public String groupName;
        @SerializedName("countrys")
        public CountryEntry[] countries;

        @Override
        public String toString() {
            return groupName;
        }
    }

    public static class CountryEntry {
        @SerializedName("name")
        public String name;
        @SerializedName("code")
        public String code;
    }
}
