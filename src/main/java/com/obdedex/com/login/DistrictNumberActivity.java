/*
 * Shows the country list from CountryDataLoader in a ListView through DistrictAdapter. The picked
 * code goes back to the caller as an EventBus CountryCodeEvent instead of an activity result.
 * Tapping a heading row does nothing. Tapping a country posts its bare code, with no "+", and
 * closes the screen. ButterKnife binds the views in onCreate before showLoading uses them.
 */
package com.obdedex.com.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obdedex.com.R;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.login.model.District;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

public class DistrictNumberActivity extends BaseActivity2 {

    @BindView(R.id.image_back)
    ImageView imageBack;
    @BindView(R.id.list_login_pre)
    ListView listLoginPre;
    private CountryDataLoader dataLoader;

    private CountryDataLoader.CountryGroup[] districts;
    private HashMap<String, String> countryCodes;
    private DistrictAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_district_number);
        ButterKnife.bind(this);
        // Has to run after ButterKnife.bind, because it uses listLoginPre and imageBack.
        showLoading();

    }

    private void showLoading() {
        dataLoader = new CountryDataLoader();
        // loadCountries handles IOException itself, so this catch sees only other failures, such
        // as a Gson parse error. Whatever districts holds afterwards is still given to the
        // adapter.
        try {
            districts = dataLoader.loadCountries(this);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("BaseActivity", "initData: 获取数据出错");
        }
        adapter = new DistrictAdapter(districts, this);
        listLoginPre.setAdapter(adapter);
        listLoginPre.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                District district = adapter.getDistrict(position);
                if (!TextUtils.isEmpty(district.getCode())) {
                    // Delivered to subscribers registered on the default bus, such as
                    // BindNuberActivity.onEvent. The screen then closes, returning to the caller.
                    EventBus.getDefault().post(new CountryCodeEvent(district.getCode()));
                    finish();
                }
            }
        });
        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (adapter != null) {
            adapter.clear();
            adapter = null;
        }
    }

    public static class CountryCodeEvent {
        private String countryCode;

        /**
         * The constructor is package-private, so only classes in this package can create the
         * event.
         */
        CountryCodeEvent(String countryCode) {
            this.countryCode = countryCode;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }
    }

    /**
     * Starts the picker with no extras. Callers get the choice only through the event.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, DistrictNumberActivity.class);
        context.startActivity(intent);
    }

}
