/*
 * Shows a three-wheel province, city and region picker whose root list is read from the citys.json
 * asset with Gson into a tree of CityData nodes. WheelPickerDialog fills the center and right
 * wheels from each node's sub array as selections change, so this class only supplies the root
 * list and the child lookup. getLocation joins the selected names with hyphens, and setLocation
 * splits such a string and moves each wheel to the matching name.
 */
package com.obdedex.com.account.dialog;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.obdedex.com.R;
import com.obdedex.com.common.widget.spinnerwheel.adapters.ArrayWheelAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LocationDialog extends WheelPickerDialog<LocationDialog.CityData> {

	public LocationDialog(Context context) {
		super(context);

        // The left button cancels without notifying anyone; the right button dismisses first and
        // then calls the done listener with which set to 1.
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(mOnDoneClicked != null) {
                    mOnDoneClicked.onClick(LocationDialog.this, 1);
                }
            }
        });
        // Fills only the left wheel; the other wheels stay empty until a left selection fills
        // them.
        loadData();
	}

	@Override
	protected CityData[] getSubData(CityData data) {
		// A null parent gives null, which makes updateList clear the wheel.
		return data == null ? null : data.sub;
	}

    public String getProvince() {
        CityData province = getCurrentData(mLeftView);
        return province == null ? null : province.toString();
    }

    public String getCity() {
        CityData city = getCurrentData(mCenterView);
        return city == null ? null : city.name;
    }

    public String getRegion() {
        CityData region = getCurrentData(mRightView);
        return region == null ? null : region.name;
    }

    /**
     * Stops at the first level that is empty or still shows the fixed label, so province P, city C
     * and an empty region give "P-C", and an unset province gives null.
     */
    public String getLocation() {
        String province = getProvince();
        if (TextUtils.isEmpty(province) || "请选择".equals(province)) {
            return null;
        }
        String city = getCity();
        String region = getRegion();
        StringBuilder location = new StringBuilder(province);
        if(TextUtils.isEmpty(city) || "请选择".equals(city)){
            return location.toString();
        }
        location.append('-').append(city);
        if(TextUtils.isEmpty(region) || "请选择".equals(region)) {
            return location.toString();
        }
        location.append('-').append(region);
        return location.toString();
    }

    public void setLocation(String location) {
        if (TextUtils.isEmpty(location)) {
            return;
        }
        // 分割
        String[] s = location.split("\\-");
        // The hyphen is escaped for the regex; an input made only of hyphens splits to an empty
        // array.
        if (s.length == 0) {
            return;
        }
        // 设置省/直辖市
        setProvince(s[0]);
        // City and region are applied only after the level above, since each lower wheel's list is
        // rebuilt from the selection above it.
        if(s.length > 1) {
            setCity(s[1]);
        }
        if(s.length > 2) {
            setRegion(s[2]);
        }
    }

    @Override
    public void loadData() {

		AssetManager am = getContext().getAssets();

		try {
			// On IOException the stack trace is printed and the left wheel keeps no adapter, so
			// the getters return null.
			InputStream is = am.open("citys.json");
			Gson gson = new Gson();
			CityData[] data = gson.fromJson(new InputStreamReader(is), CityData[].class);
            ArrayWheelAdapter<CityData> adapter = new ArrayWheelAdapter<CityData>(getContext(), data);
            adapter.setItemResource(R.layout.view_city_item);
			mLeftView.setViewAdapter(adapter);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private String mProvince;
	private String mCity;
	private String mRegion;

    /**
     * Linear search for the first exact name match; with no adapter, a null name or no match, the
     * wheel stays where it was, though the name is still kept in mProvince.
     */
    public void setProvince(String province) {
        mProvince = province;
        if (mLeftView != null && mLeftView.getViewAdapter() != null) {
            ArrayWheelAdapter<CityData> adapter = (ArrayWheelAdapter<CityData>) mLeftView.getViewAdapter();
            CityData[] data = adapter.getItems();
            if (mProvince != null && data != null) {
                for (int i = 0; i < data.length; i++) {
                    CityData item = data[i];
                    if (TextUtils.equals(item.name, mProvince)) {
                        mLeftView.setCurrentItem(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Searches the center wheel's current list, so it only finds cities under the province now
     * selected.
     */
    public void setCity(String city) {
        mCity = city;
        if (mCenterView != null && mCenterView.getViewAdapter() != null) {
            ArrayWheelAdapter<CityData> adapter = (ArrayWheelAdapter<CityData>) mCenterView.getViewAdapter();
            CityData[] data = adapter.getItems();
            if (mCity != null && data != null) {
                for (int i = 0; i < data.length; i++) {
                    CityData item = data[i];
                    if (TextUtils.equals(item.name, mCity)) {
                        mCenterView.setCurrentItem(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Searches the right wheel, so it only finds regions under the selected city.
     */
    public void setRegion(String region) {
        mRegion = region;
        if (mRightView != null && mRightView.getViewAdapter() != null) {
            ArrayWheelAdapter<CityData> adapter = (ArrayWheelAdapter<CityData>) mRightView.getViewAdapter();
            CityData[] data = adapter.getItems();
            if (mRegion != null && data != null) {
                for (int i = 0; i < data.length; i++) {
                    CityData item = data[i];
                    if (TextUtils.equals(item.name, mRegion)) {
                        mRightView.setCurrentItem(i);
                        break;
                    }
                }
            }
        }
    }

	/**
	 * One node of the location tree; a null sub leaves the next wheel empty.
	 */
	public static class CityData {

		/**
		 * 类型
		 */
		public int type;

		/**
		 * 名字
		 */
		public String name;

		/**
		 * 子城市
		 */
		public CityData[] sub;

		/**
		 * Returns the bare name, which getProvince relies on.
		 */
		@Override
		public String toString() {
			return name;
		}
	}

}
