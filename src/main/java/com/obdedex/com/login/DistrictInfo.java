/*
 * Loads the login.json asset with Gson into an array of districts, each holding a label and a list
 * of countries with a name and a code.
 */
package com.obdedex.com.login;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DistrictInfo {

	private InputStream mIn;
	private District[] mData;

	public DistrictInfo(){
		
	}

	public District[] getDistrictInfo(Context context) throws Exception{
		
		AssetManager asset = context.getAssets();
		try {
			InputStream open = asset.open("login.json");
			Gson gson = new Gson();
			mData = gson.fromJson(new InputStreamReader(open), District[].class);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// On an IOException the trace is printed and the previous result is returned, which is
		// null on an instance's first call.
		return mData;
	}
	
	public static class District{
		public String diff;
		public Country[] countrys;
		
		@Override
		public String toString() {
			return diff;
		}
	}
	
	public static class Country{
		public String name;
		public String code;
	}
}
