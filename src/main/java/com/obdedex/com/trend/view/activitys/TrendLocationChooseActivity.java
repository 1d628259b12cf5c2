/*
 * Lets the user pick a place for a trend post from points of interest near the current position.
 * onCreate shows a progress dialog and reads any previously chosen place name. It then creates the
 * geocoder, sets up the list and its header, and asks the LocationPresenter for a position. When
 * the presenter calls showLocation, the position is reverse-geocoded, and the result fills the
 * list with the earlier name marked as selected. Tapping the header, a list row or the search bar
 * opens the next screen and closes this one.
 */
package com.obdedex.com.trend.view.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.obdedex.com.R;
import com.obdedex.com.api.adapter.GsonProvider;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.location.LocationPresenter;
import com.obdedex.com.location.LocationSearch;
import com.obdedex.com.location.PosInfo;
import com.obdedex.com.trend.adapter.LocationChooseAdapter;

public class TrendLocationChooseActivity extends BaseActivity2 implements LocationPresenter.LocationResultView {
    static final String TAG = "TrendLocation";
    /**
     * Carries the name of the place already chosen, if any.
     */
    public static final String EXTRA_LOCATION = "location";
    @BindView(R.id.list_location)
    ListView mListLocation;
    @BindView(R.id.layout_search)
    RelativeLayout layoutSearch;
    private ProgressDialog loadingDialog;
    private LocationPresenter presenter;
    private GeoCoder geoCoder;
    private LocationChooseAdapter poiAdapter;
    private View headerView;

    public static void start(Activity activity, String locationName) {
        Intent intent = new Intent(activity, TrendLocationChooseActivity.class);
        intent.putExtra(TrendLocationChooseActivity.EXTRA_LOCATION, locationName);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_choose);
        ButterKnife.bind(this);
        loadingDialog = new ProgressDialog(this);
        loadingDialog.show();
        // Must be read before showLoading, because setupListViews checks locationName when
        // preparing the header.
        locationName = getIntent().getStringExtra(EXTRA_LOCATION);
        showLoading();
    }

    /**
     * The geocoder has to exist before the presenter is asked for a position, since showLocation
     * uses it.
     */
    private void showLoading() {
        geoCoder = GeoCoder.newInstance();
        setupListViews();
        initPresenter();
        requestLocation();
    }

    /**
     * Set by showLocation. It stays null until a position arrives, so the header and search clicks
     * may pass no coordinates.
     */
    private LatLng currentLatLng;
    private String locationName;

    private void setupListViews() {
        headerView = LayoutInflater.from(this).inflate(R.layout.view_location_list_head, mListLocation, false);
        // The header sends a PosInfo holding only coordinates. These are left unset if no position
        // has arrived yet.
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PosInfo posInfo = new PosInfo();
                if (currentLatLng != null) {
                    posInfo.lat = currentLatLng.latitude;
                    posInfo.lng = currentLatLng.longitude;
                }
                TrendPostActivity.startWithLocation(TrendLocationChooseActivity.this, posInfo);
                finish();
            }
        });
        // The header's selected mark is hidden when a place was already chosen, since that place
        // is marked in the list instead.
        if (locationName != null) {
            headerView.findViewById(R.id.icon_location_selected).setVisibility(View.GONE);
        }
        //如果有列表头,需要更新此地址
        mListLocation.addHeaderView(headerView);
        mListLocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header occupies list position 0, so row positions are shifted down by one to
                // index the adapter. Position 1 maps to adapter item 0.
                PosInfo posInfo = poiAdapter.getPosInfo(position - 1);
                TrendPostActivity.startWithLocation(TrendLocationChooseActivity.this, posInfo);
                finish();
            }
        });
        layoutSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current coordinates and the chosen name on to the search screen.
                SearchLocationActivity.start(TrendLocationChooseActivity.this, currentLatLng, locationName);
                finish();
            }
        });
    }

    private void initPresenter() {
        presenter = new LocationPresenter(this, this);
    }

    private void requestLocation() {
        presenter.findLocation();
    }

    /**
     * Releases the geocoder created in showLoading.
     */
    @Override
    protected void onDestroy() {
        if (geoCoder != null) {
            geoCoder.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void showLocation(PosInfo posInfo) {
        // A new listener is set on each call, replacing the previous one before the reverse
        // geocode request starts.
        currentLatLng = new LatLng(posInfo.lat, posInfo.lng);
        ReverseGeoCodeOption option = new ReverseGeoCodeOption();
        option.location(currentLatLng);
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                Log.i(TAG, "onGetPoiResult:" + GsonProvider.getGson().toJson(reverseGeoCodeResult.getPoiList()));
                // Converts the POI list from the geocode result into the adapter's entries. The
                // progress dialog is dismissed only after the list is set.
                poiAdapter = new LocationChooseAdapter(TrendLocationChooseActivity.this, LocationSearch.convertPoiInfo(reverseGeoCodeResult.getPoiList(), null));
                poiAdapter.setSelectedKey(locationName);
                mListLocation.setAdapter(poiAdapter);
                loadingDialog.dismiss();
            }
        });
        geoCoder.reverseGeoCode(option);
    }

    @Override
    public void showLocationError(String msg) {

    }

    @Override
    public void onGpsStateChange(boolean isEnabled) {

    }

    public void onBackButtonClicked(View v) {
        finish();
    }
}
